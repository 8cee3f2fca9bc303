package com.melverio.fortconquer.kits;

import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.PlistTiledTextureRegion;
import com.melverio.fortconquer.scenes.SmartEntity;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.AnimatedSprite;

/**
 * A number drawn with a strip of ten digit tiles, at most maxDigits wide.
 */
public class NumberSprite extends SmartEntity {

	private final PlistTiledTextureRegion mDigits;
	private final int mMaxDigits;
	/** true: the digits start at x; false: they end at the right edge of the maxDigits field. */
	private final boolean mAlignLeft;
	/** One sprite per digit place, each with its own region copy since the tile lives on the region. */
	private final ArrayList<AnimatedSprite> mDigitSprites = new ArrayList<>();
	private int mShown;

	/** The digit strip is the item digitsItem of tex, cut into 10 tiles. */
	public NumberSprite(float x, float y, PlistTexture tex, String digitsItem, int maxDigits, boolean alignLeft) {
		this(x, y, PlistTextureRegionFactory.createTiledFromAsset(tex, digitsItem, 10, 1), maxDigits, alignLeft);
	}

	public NumberSprite(float x, float y, PlistTiledTextureRegion digits, int maxDigits, boolean alignLeft) {
		super(x, y);
		mDigits = digits;
		mMaxDigits = maxDigits;
		mAlignLeft = alignLeft;
		setNumberDirect(0);
	}

	public void setNumberDirect(int number) {
		String text = Integer.toString(Math.max(number, 0));
		mShown = text.length();
		detachChildren();
		float cell = mDigits.getTileWidth();
		float start = mAlignLeft ? 0 : (mMaxDigits - mShown) * cell;
		for (int i = 0; i < mShown; i++) {
			if (i == mDigitSprites.size()) {
				mDigitSprites.add(new AnimatedSprite(0, 0, mDigits.deepCopy()));
			}
			AnimatedSprite digit = mDigitSprites.get(i);
			digit.setCurrentTileIndex(text.charAt(i) - '0');
			digit.setPosition(start + i * cell, 0);
			attachChild(digit);
		}
	}

	public void attachToLayer(IEntity layer) {
		detachSelf();
		layer.attachChild(this);
	}

	/** The width of the digits shown. */
	public float getWidth() {
		return mShown * mDigits.getTileWidth();
	}

	public float getHeight() {
		return mDigits.getTileHeight();
	}
}
