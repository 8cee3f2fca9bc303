/* Stand-in for the AndEngine GLES1 engine: changes the scale about a given centre (written for this project, not the real engine). */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;

public class ScaleAtModifier extends SpanModifier {
	public ScaleAtModifier(final float pDuration, final float pFromScale, final float pToScale, final float pScaleCenterX, final float pScaleCenterY, final IEntityModifierListener pListener) {
		this(pDuration, pFromScale, pToScale, pFromScale, pToScale, pScaleCenterX, pScaleCenterY, pListener);
	}

	public ScaleAtModifier(final float pDuration, final float pFromScaleX, final float pToScaleX, final float pFromScaleY, final float pToScaleY, final float pScaleCenterX, final float pScaleCenterY, final IEntityModifierListener pListener) {
		super(pDuration, pListener, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY, pScaleCenterX, pScaleCenterX, pScaleCenterY, pScaleCenterY);
	}

	private ScaleAtModifier(final ScaleAtModifier pModifier) {
		super(pModifier);
	}

	@Override
	public ScaleAtModifier deepCopy() {
		return new ScaleAtModifier(this);
	}

	@Override
	void apply(final Entity pEntity, final float[] pValues, final float pStep) {
		pEntity.setScaleCenter(pValues[2], pValues[3]);
		pEntity.setScale(pValues[0], pValues[1]);
	}
}
