package com.melverio.fortconquer.kits;

import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTiledTextureRegion;
import com.melverio.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.entity.IEntity;

/**
 * A number drawn with a strip of ten digit tiles, at most maxDigits wide.
 */
public class NumberSprite extends SmartEntity {

	/** The digit strip is the item digitsItem of tex, cut into 10 tiles. */
	public NumberSprite(float x, float y, PlistTexture tex, String digitsItem, int maxDigits, boolean flag) {
		throw new UnsupportedOperationException();
	}

	public NumberSprite(float x, float y, PlistTiledTextureRegion digits, int maxDigits, boolean flag) {
		throw new UnsupportedOperationException();
	}

	public void setNumberDirect(int number) {
		throw new UnsupportedOperationException();
	}

	public void attachToLayer(IEntity layer) {
		throw new UnsupportedOperationException();
	}

	/** The width of the digits shown. */
	public float getWidth() {
		throw new UnsupportedOperationException();
	}

	public float getHeight() {
		throw new UnsupportedOperationException();
	}
}
