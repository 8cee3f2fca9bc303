/* Stand-in for the AndEngine GLES1 engine: moves between two points (written for this project, not the real engine). */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;

public class MoveModifier extends SpanModifier {
	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY) {
		super(pDuration, null, pFromX, pToX, pFromY, pToY);
	}

	private MoveModifier(final MoveModifier pModifier) {
		super(pModifier);
	}

	@Override
	public MoveModifier deepCopy() {
		return new MoveModifier(this);
	}

	@Override
	void apply(final Entity pEntity, final float[] pValues, final float pStep) {
		pEntity.setPosition(pValues[0], pValues[1]);
	}
}
