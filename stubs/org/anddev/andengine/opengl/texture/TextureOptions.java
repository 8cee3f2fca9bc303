/* Stand-in for the AndEngine GLES1 engine: texture filtering constants, which have no effect because nothing is drawn (written for this project, not the real engine). */
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions();
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();

	private TextureOptions() {
	}
}
