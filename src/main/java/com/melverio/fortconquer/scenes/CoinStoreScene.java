/*
 * Every pack gets a panel of its own, laid out in two columns, and its Buy button carries the
 * billing code at the same index in MainActivity.PACK_CODES. The totals line is rebuilt from
 * Player each time the scene is entered and after each Buy tap. The scene draws only from atlases
 * held in UICommonTextureMgr.
 */
package com.melverio.fortconquer.scenes;

import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.MainActivity;
import com.melverio.fortconquer.ShopItem;
import com.melverio.fortconquer.units.Player;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

/**
 * The store that sells coin and crystal packs: each pack's Buy asks the billing service for it
 * through onBuyClicked, whose answer grants it or not. Back returns to the scene it came from.
 */
public class CoinStoreScene extends SmartScene {

	/**
	 * The mr fields are regions of tUICommon made in initTextureRegions, and the ms fields are
	 * entities built from them in createBGAndSprites, so the regions must exist before the
	 * entities are built.
	 */
	private PlistTextureRegion mrPanel;
	private PlistComposedTextureRegion mrBtnBuy;
	private PlistComposedTextureRegion mrBtnBack;
	private SmartEntity msPacks;
	/**
	 * One button per shop item, at the same index as its panel and its pack code.
	 */
	private ComposedAnimatedButton[] msBtnBuy;
	private ComposedAnimatedButton msBtnBack;
	private ChangeableText msTotals;

	/** Switches scenes, so it runs on the update thread. */
	private final Runnable mBackTask = new Runnable() {
		public void run() {
			back();
		}
	};

	public CoinStoreScene(FortConquerActivity theGameActivity) {
		super(theGameActivity);
		// A pressed button keeps the touch until it is released.
		setTouchAreaBindingEnabled(true);
	}

	@Override
	protected void createBGAndSprites() {
		setBackground(UICommonTextureMgr.sBackground);
		// The last argument is the most characters the totals text can ever hold.
		msTotals = new ChangeableText(40, 30, UICommonTextureMgr.fTotalCoin, "", 32);
		msBtnBack = new ComposedAnimatedButton(20, 412, mrBtnBack, mBackTask);
		// Two columns of panels, one pack each: icon, amount, price and its Buy button.
		msPacks = new SmartEntity(0, 0);
		ShopItem[] items = mGameActivity.getShopItems();
		msBtnBuy = new ComposedAnimatedButton[items.length];
		for (int i = 0; i < items.length; i++) {
			// PACK_CODES is read by the same index as getShopItems, so it needs at least as many
			// entries. Copying the code into a final local lets each Runnable keep its own pack's
			// code.
			final int code = MainActivity.PACK_CODES[i];
			// The column is i % 2 and the row is i / 2. For example, i = 3 puts the panel at x =
			// 30 + 380 = 410 and y = 100 + 90 = 190.
			Sprite panel = new Sprite(30 + i % 2 * 380, 100 + i / 2 * 90, mrPanel);
			panel.attachChild(new Sprite(15, 17, items[i].isCrystal() ? UICommonTextureMgr.rIconCrystal : UICommonTextureMgr.rIconCoin));
			panel.attachChild(new Text(50, 18, UICommonTextureMgr.fTotalCoin, String.valueOf(items[i].getAmount())));
			panel.attachChild(new Text(140, 18, UICommonTextureMgr.fTotalCoin, items[i].getPriceLabel()));
			// Each button gets its own copy of the region, so pressing one button does not switch
			// the tile of every Buy button.
			msBtnBuy[i] = new ComposedAnimatedButton(245, 6, mrBtnBuy.deepCopy(), new Runnable() {
				public void run() {
					mGameActivity.onBuyClicked(code);
					// The totals are rebuilt right after the purchase call returns.
					updateTotals();
				}
			});
			panel.attachChild(msBtnBuy[i]);
			msPacks.attachChild(panel);
		}
	}

	private void updateTotals() {
		msTotals.setText(getString("store_totals", Player.getCoins(), Player.getCrystals()));
	}

	@Override
	public void afterSwitchIn(SmartScene from) {
		// Refreshing on every entry shows coins or crystals that changed in other scenes.
		updateTotals();
	}

	@Override
	protected void attachEverything() {
		attachChild(msTotals);
		attachChild(msPacks);
		attachChild(msBtnBack);
	}

	@Override
	protected void initTextureRegions() {
		PlistTexture t = UICommonTextureMgr.tUICommon;
		mrPanel = PlistTextureRegionFactory.createFromAsset(t, "panel.png");
		mrBtnBuy = PlistTextureRegionFactory.createComposedFromAsset(t, "btn_buy_up.png", "btn_buy_down.png");
		mrBtnBack = PlistTextureRegionFactory.createComposedFromAsset(t, "btn_back_up.png", "btn_back_down.png");
	}

	@Override
	protected void initTextures() {
		// Both atlases belong to UICommonTextureMgr, so UICommonTextureMgr.init must have run
		// before this.
		mTexturesAL = new ArrayList();
		mTexturesAL.add(UICommonTextureMgr.tBackground);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
	}

	@Override
	protected void registerTouchAreas() {
		// Every Buy button is registered before Back.
		for (int i = 0; i < msBtnBuy.length; i++) {
			registerTouchArea(msBtnBuy[i]);
		}
		registerTouchArea(msBtnBack);
	}

	@Override
	protected void registerHandlers() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a Back key press starts the return. Returning true consumes every other key and key
		// release as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mGameActivity.runOnUpdateThread(mBackTask);
		}
		return true;
	}

	@Override
	public boolean IsTexturesLoaded() {
		// Readiness is judged from the background atlas alone.
		return UICommonTextureMgr.tBackground.isLoadedToHardware();
	}
}
