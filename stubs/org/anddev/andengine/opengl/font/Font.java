/* Stand-in for the AndEngine GLES1 engine: a font that only measures text with an android Paint; it renders no glyphs (written for this project, not the real engine). */
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class Font {
	private final Paint mPaint = new Paint();

	/** The atlas and color only matter for drawing, so they are ignored. */
	public Font(final BitmapTextureAtlas pBitmapTextureAtlas, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		this.mPaint.setTypeface(pTypeface);
		this.mPaint.setTextSize(pSize);
		this.mPaint.setAntiAlias(pAntiAlias);
	}

	public int getStringWidth(final String pText) {
		return (int) Math.ceil(this.mPaint.measureText(pText));
	}

	public int getLineHeight() {
		final Paint.FontMetrics metrics = this.mPaint.getFontMetrics();
		// Robolectric's default graphics give no metrics; the text size then stands for the line.
		return (int) Math.ceil(Math.max(metrics.descent - metrics.ascent, this.mPaint.getTextSize()));
	}
}
