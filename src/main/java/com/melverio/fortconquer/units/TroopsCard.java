package com.melverio.fortconquer.units;

import com.melverio.fortconquer.AppContext;

import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * A shop good without a unit: buying it yields eight cards. Its face is ShopScene.mrTroopPack,
 * made when first shown, since the shop builds that region only when it is set up.
 */
public class TroopsCard extends Card {

	private Sprite mPack;

	@Override
	public Unit getUnit() {
		return null;
	}

	@Override
	BaseSprite face() {
		if (mPack == null) {
			mPack = new Sprite(0, 0, AppContext.getActivity().mShopScene.mrTroopPack);
		}
		return mPack;
	}

	/** Eight cards, one of them a dragon: twice a dragon card's price, in crystals. */
	@Override
	public int getValue() {
		return calcDragonBaseValue() * 2;
	}

	@Override
	public boolean useCrystalToBuy() {
		return true;
	}

	@Override
	public String toString() {
		return id + ",T";
	}
}
