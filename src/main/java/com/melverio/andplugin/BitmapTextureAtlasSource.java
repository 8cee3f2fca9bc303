/*
 * Texture atlas source that serves a bitmap decoded from an in-memory encoded image byte array and
 * always sits at atlas position 0,0.
 */
package com.melverio.andplugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class BitmapTextureAtlasSource  implements IBitmapTextureAtlasSource{
	
	protected byte[] oriData = null;
	protected Bitmap bitmap = null;
	
	public BitmapTextureAtlasSource(byte[] data) {
		this.oriData = data;
	}


	@Override
	public IBitmapTextureAtlasSource deepCopy() {
		// The copy shares the same byte array and decodes its own bitmap when first asked.
		return new BitmapTextureAtlasSource(this.oriData);
	}

	@Override
	public int getHeight() {
		// Asking for the width or height decodes the image if needed, so the size is known before
		// any load.
		return this.onLoadBitmap(null).getHeight();
	}

	@Override
	public int getTexturePositionX() {
		return 0;
	}

	@Override
	public int getTexturePositionY() {
		return 0;
	}

	@Override
	public int getWidth() {
		return this.onLoadBitmap(null).getWidth();
	}

	@Override
	public Bitmap onLoadBitmap(Bitmap.Config bitmapConfig) {
		// The config argument is ignored. The image is decoded again only when no bitmap is held
		// or the held one was recycled.
		if(this.bitmap == null || this.bitmap.isRecycled()){
			this.bitmap = BitmapFactory.decodeByteArray(this.oriData, 0, this.oriData.length);
		}
		return this.bitmap;
	}

	/**
	 * The position setters do nothing, so the getters keep reporting 0.
	 */
	@Override
	public void setTexturePositionX(int pTexturePositionX) {
	}

	@Override
	public void setTexturePositionY(int pTexturePositionY) {
	}
	
}
