/* Stand-in for the AndEngine GLES1 engine: changes the colour (written for this project, not the real engine). */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;

public class ColorModifier extends SpanModifier {
	public ColorModifier(final float pDuration, final float pFromRed, final float pToRed, final float pFromGreen, final float pToGreen, final float pFromBlue, final float pToBlue) {
		super(pDuration, null, pFromRed, pToRed, pFromGreen, pToGreen, pFromBlue, pToBlue);
	}

	private ColorModifier(final ColorModifier pModifier) {
		super(pModifier);
	}

	@Override
	public ColorModifier deepCopy() {
		return new ColorModifier(this);
	}

	@Override
	void apply(final Entity pEntity, final float[] pValues, final float pStep) {
		pEntity.setColor(pValues[0], pValues[1], pValues[2]);
	}
}
