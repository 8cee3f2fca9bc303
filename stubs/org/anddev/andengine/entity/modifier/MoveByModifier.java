/* Stand-in for the AndEngine GLES1 engine: moves by an offset from wherever the entity is (written for this project, not the real engine). */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;

public class MoveByModifier extends SpanModifier {
	public MoveByModifier(final float pDuration, final float pX, final float pY) {
		super(pDuration, null, 0, pX, 0, pY);
	}

	public MoveByModifier(final float pDuration, final float pX, final float pY, final IEntityModifierListener pListener) {
		super(pDuration, pListener, 0, pX, 0, pY);
	}

	private MoveByModifier(final MoveByModifier pModifier) {
		super(pModifier);
	}

	@Override
	public MoveByModifier deepCopy() {
		return new MoveByModifier(this);
	}

	@Override
	void apply(final Entity pEntity, final float[] pValues, final float pStep) {
		pEntity.setPosition(pEntity.getX() + mSpan[1] * pStep, pEntity.getY() + mSpan[3] * pStep);
	}
}
