/* Stand-in for the AndEngine GLES1 engine: alpha from 0 to 1 (written for this project, not the real engine). */
package org.anddev.andengine.entity.modifier;

public class FadeInModifier extends AlphaModifier {
	public FadeInModifier(final float pDuration, final IEntityModifierListener pListener) {
		super(pDuration, 0, 1, pListener);
	}
}
