/* Stand-in for the AndEngine GLES1 engine: a text whose string can be replaced; draws nothing (written for this project, not the real engine). */
package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;

public class ChangeableText extends Text {
	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText) {
		super(pX, pY, pFont, pText);
	}

	/** pCharactersMaximum only sized the real engine's vertex buffer. */
	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText, final int pCharactersMaximum) {
		super(pX, pY, pFont, pText);
	}

	/** The size follows the new text. */
	public void setText(final String pText) {
		super.setSize(width(mFont, pText), height(mFont, pText));
	}
}
