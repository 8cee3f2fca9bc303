/* Stand-in for the AndEngine GLES1 engine: a text shape sized from its font; draws nothing (written for this project, not the real engine). */
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.font.Font;

public class Text extends Shape {
	final Font mFont;

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		super(pX, pY, width(pFont, pText), height(pFont, pText));
		mFont = pFont;
	}

	/** Width of the widest line. */
	static float width(final Font pFont, final String pText) {
		int width = 0;
		for (String line : pText.split("\n", -1)) {
			width = Math.max(width, pFont.getStringWidth(line));
		}
		return width;
	}

	static float height(final Font pFont, final String pText) {
		return pText.split("\n", -1).length * pFont.getLineHeight();
	}
}
