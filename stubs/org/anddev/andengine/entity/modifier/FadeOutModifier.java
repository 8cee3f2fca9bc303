/* Stand-in for the AndEngine GLES1 engine: alpha from 1 to 0 (written for this project, not the real engine). */
package org.anddev.andengine.entity.modifier;

public class FadeOutModifier extends AlphaModifier {
	public FadeOutModifier(final float pDuration, final IEntityModifierListener pListener) {
		super(pDuration, 1, 0, pListener);
	}
}
