/* Stand-in for the AndEngine GLES1 engine: rotates by an angle from the current rotation (written for this project, not the real engine). */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;

public class RotationByModifier extends SpanModifier {
	public RotationByModifier(final float pDuration, final float pRotation) {
		super(pDuration, null, 0, pRotation);
	}

	private RotationByModifier(final RotationByModifier pModifier) {
		super(pModifier);
	}

	@Override
	public RotationByModifier deepCopy() {
		return new RotationByModifier(this);
	}

	@Override
	void apply(final Entity pEntity, final float[] pValues, final float pStep) {
		pEntity.setRotation(pEntity.getRotation() + mSpan[1] * pStep);
	}
}
