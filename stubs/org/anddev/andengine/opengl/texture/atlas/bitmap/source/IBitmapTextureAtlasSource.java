/* Stand-in for the AndEngine GLES1 engine: a source of bitmap pixels placed in an atlas (written for this project, not the real engine). */
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

public interface IBitmapTextureAtlasSource {
	public IBitmapTextureAtlasSource deepCopy();

	public int getWidth();

	public int getHeight();

	public int getTexturePositionX();

	public int getTexturePositionY();

	public void setTexturePositionX(int pTexturePositionX);

	public void setTexturePositionY(int pTexturePositionY);

	public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig);
}
