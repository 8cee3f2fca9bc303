package com.melverio.fortconquer;

import billing.BillingService;

/**
 * The launcher. It routes the game's onBuyClicked codes: the shop, the coin store, the daily login
 * gift, or a purchase asked of the billing service, whose answer storeBuyCoin then grants or refuses.
 */
public class MainActivity extends FortConquerActivity implements BillingService.Listener {

	@Override
	public void onBuyClicked(int which) {
		switch (which) {
		case 0:
			mShopScene.setupScene();
			break;
		case 11:
		case 12:
			// Leaving a battle ends it, so the battle keeps its pause dialog instead: the player
			// resumes there.
			if (sCurrentScene != mGameScene) {
				mCoinStoreScene.setupScene();
			}
			break;
		case 90:
			// The daily login gift is no purchase: granted here, without billing.
			storeBuyCoin(90, 1);
			break;
		case 1: case 2: case 3: case 4: case 5: case 6: case 1001:
			BillingService.purchase(which, this);
			break;
		default:
			// Stage, help and information codes need no answer.
			break;
		}
	}

	@Override
	public void onPurchaseResult(int code, boolean paid) {
		if (paid) {
			CCPrefs.setSafeInt(this, CCPrefs.BOUGHT_COIN, sBoughtCoin = CCPrefs.getSafeInt(this, CCPrefs.BOUGHT_COIN) + 1);
		}
		storeBuyCoin(code, paid ? 1 : 0);
	}

	/**
	 * Back on the start menu is not consumed, so the activity ends.
	 */
	@Override
	public boolean onBuyBacked() {
		return false;
	}

	/** The purchase codes of the packs that getShopItems lists, in the same order. */
	public static final int[] PACK_CODES = {1, 2, 1001, 4, 5, 6};

	/**
	 * The packs that storeBuyCoin grants, as the coin store lists them.
	 */
	@Override
	public ShopItem[] getShopItems() {
		return new ShopItem[] {
				new ShopItem(5000, "$1.99", false),
				new ShopItem(50, "$1.99", true),
				new ShopItem(500, "$0.99", false),
				new ShopItem(3000, "$2.99", false),
				new ShopItem(3000, "$2.99", false),
				new ShopItem(3000, "$2.99", false) };
	}
}
