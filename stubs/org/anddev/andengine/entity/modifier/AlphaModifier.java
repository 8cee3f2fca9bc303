/* Stand-in for the AndEngine GLES1 engine: changes the alpha (written for this project, not the real engine). */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;

public class AlphaModifier extends SpanModifier {
	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
		super(pDuration, null, pFromAlpha, pToAlpha);
	}

	AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha, final IEntityModifierListener pListener) {
		super(pDuration, pListener, pFromAlpha, pToAlpha);
	}

	private AlphaModifier(final AlphaModifier pModifier) {
		super(pModifier);
	}

	@Override
	public AlphaModifier deepCopy() {
		return new AlphaModifier(this);
	}

	@Override
	void apply(final Entity pEntity, final float[] pValues, final float pStep) {
		pEntity.setAlpha(pValues[0]);
	}
}
