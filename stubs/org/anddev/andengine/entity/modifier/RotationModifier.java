/* Stand-in for the AndEngine GLES1 engine: changes the rotation (written for this project, not the real engine). */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;

public class RotationModifier extends SpanModifier {
	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation) {
		super(pDuration, null, pFromRotation, pToRotation);
	}

	private RotationModifier(final RotationModifier pModifier) {
		super(pModifier);
	}

	@Override
	public RotationModifier deepCopy() {
		return new RotationModifier(this);
	}

	@Override
	void apply(final Entity pEntity, final float[] pValues, final float pStep) {
		pEntity.setRotation(pValues[0]);
	}
}
