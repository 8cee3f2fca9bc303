package com.melverio.fortconquer.component;

import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.scenes.SmartEntity;
import com.melverio.fortconquer.scenes.SmartScene;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;
import com.melverio.fortconquer.units.Player;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

/**
 * The coin and crystal totals shown at the top of the menu scenes.
 */
public class CoinBarEntity extends SmartEntity {

	/** Top-left corner per style; the bar (coin_bar.png) is 240x40. */
	private static final int[][] POS = { { 540, 30 }, { 540, 30 }, { 540, 20 } };
	/** The bar of each style; updateCurText refreshes the one whose scene shows. */
	private static final CoinBarEntity[] sBars = new CoinBarEntity[3];

	private final SmartScene mOwner;
	private final ChangeableText mCoinText;
	private final ChangeableText mCrystalText;

	/**
	 * @param style
	 *            0 shop, 1 evolve, 2 unit select
	 */
	public CoinBarEntity(SmartScene owner, int style) {
		super(POS[style][0], POS[style][1]);
		mOwner = owner;
		sBars[style] = this;
		attachChild(new Sprite(0, 0, PlistTextureRegionFactory.createFromAsset(UICommonTextureMgr.tUICommon, "coin_bar.png")));
		attachChild(new Sprite(8, 7, UICommonTextureMgr.rIconCoin));
		attachChild(new Sprite(128, 7, UICommonTextureMgr.rIconCrystal));
		mCoinText = new ChangeableText(38, 8, UICommonTextureMgr.fTotalCoin, "", 7);
		mCrystalText = new ChangeableText(158, 8, UICommonTextureMgr.fTotalCoin, "", 5);
		attachChild(mCoinText);
		attachChild(mCrystalText);
		updateText();
	}

	public void updateText() {
		mCoinText.setText(String.valueOf(Player.getCoins()));
		mCrystalText.setText(String.valueOf(Player.getCrystals()));
	}

	/**
	 * Refreshes whichever bar is showing.
	 */
	public static void updateCurText() {
		for (CoinBarEntity bar : sBars) {
			if (bar != null && bar.mOwner == FortConquerActivity.sCurrentScene) {
				bar.updateText();
			}
		}
	}
}
