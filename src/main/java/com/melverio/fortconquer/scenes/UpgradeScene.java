/*
 * Runs the upgrade screen, which has two rows (index 0 for the fort, index 1 for the minerals).
 * Each row has a panel with a level label, a currency icon, a cost text and a buy button. There is
 * also a back button. Each buy task checks the level cap first and then asks Player to deduct the
 * cost. It upgrades only when the deduction succeeds, and every outcome ends in showTip, which
 * rewrites the tip and refreshes all totals, labels and costs. createBGAndSprites reads the
 * regions set by initTextureRegions, so it depends on those being set first.
 */
package com.melverio.fortconquer.scenes;

import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.units.Player;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

/**
 * Upgrades the fort, paid in coins, and the mineral rate, paid in crystals, at the costs of
 * Calculator. An upgrade the player cannot pay, or one past the highest level, is refused with a
 * tip. Back returns to the troop selection.
 */
public class UpgradeScene extends SmartScene {

	/** Player.upgradeMineralsLevel stops at this level. */
	private static final int MAX_MINERALS_LEVEL = 60;
	/** Player.upgradeFort stops at this level. */
	private static final int MAX_FORT_LEVEL = 999;

	private PlistTextureRegion mrPanel;
	private PlistComposedTextureRegion mrBtnBuy;
	private PlistComposedTextureRegion mrBtnBack;

	private ChangeableText msTotals;
	private ChangeableText msTip;
	private ChangeableText[] msLabel = new ChangeableText[2];
	private ChangeableText[] msCost = new ChangeableText[2];
	private Sprite[] msPanel = new Sprite[2];
	private ComposedAnimatedButton[] msBtnBuy = new ComposedAnimatedButton[2];
	private ComposedAnimatedButton msBtnBack;

	/**
	 * The back button and the hardware back key both run this task.
	 */
	private final Runnable mBackTask = new Runnable() {
		public void run() {
			back();
		}
	};

	public UpgradeScene(FortConquerActivity theGameActivity) {
		super(theGameActivity);
		// With binding on, move and up events keep going to the area that got the down event, so a
		// press that slides off a button stays with it.
		setTouchAreaBindingEnabled(true);
	}

	private final Runnable mTaskFort = new Runnable() {
		public void run() {
			Player player = mGameActivity.mPlayer;
			// The cap is checked before any payment, so a maxed fort is never charged.
			if (player.getFortLevel() >= MAX_FORT_LEVEL) {
				showTip("upgrade_max");
			} else if (Player.changeCoins(-player.getFortUpgradeMoney())) {
				player.upgradeFort();
				showTip(null);
			} else {
				showTip("lack_coins");
			}
		}
	};

	private final Runnable mTaskMinerals = new Runnable() {
		public void run() {
			Player player = mGameActivity.mPlayer;
			if (player.getMineralsLevel() >= MAX_MINERALS_LEVEL) {
				showTip("upgrade_max");
			} else if (Player.changeCrystals(-player.getMineralsUpgradeMoney())) {
				player.upgradeMineralsLevel();
				showTip(null);
			} else {
				showTip("lack_crystals");
			}
		}
	};

	/**
	 * Shows the tip of the given string key, or none for null, with the new totals and costs.
	 */
	private void showTip(String key) {
		// An empty string clears the tip after a successful purchase or on entering the scene.
		msTip.setText(key == null ? "" : getString(key));
		updateTexts();
	}

	private void updateTexts() {
		Player player = mGameActivity.mPlayer;
		// Totals come from static Player getters, while levels and costs come from the activity's
		// player instance.
		msTotals.setText(getString("store_totals", Player.getCoins(), Player.getCrystals()));
		msLabel[0].setText(getString("upgrade_fort", player.getFortLevel(), player.getCurLvFortHealth()));
		msLabel[1].setText(getString("upgrade_mine", player.getMineralsLevel(), player.getMineralsPerMin()));
		// Cost texts were created with room for 6 characters, so a cost must stay within six
		// digits.
		msCost[0].setText(String.valueOf(player.getFortUpgradeMoney()));
		msCost[1].setText(String.valueOf(player.getMineralsUpgradeMoney()));
	}

	@Override
	public void afterSwitchIn(SmartScene from) {
		showTip(null);
	}

	@Override
	protected void createBGAndSprites() {
		setBackground(UICommonTextureMgr.sBackground);
		msTotals = new ChangeableText(40, 30, UICommonTextureMgr.fTotalCoin, "", 32);
		msTip = new ChangeableText(120, 320, UICommonTextureMgr.fTotalCoin, "", 32);
		msBtnBack = new ComposedAnimatedButton(20, 412, mrBtnBack, mBackTask);
		for (int i = 0; i < 2; i++) {
			// Rows are 90 px apart, with panels at y 140 and 230. The buttons sit 6 px lower, at
			// 146 and 236.
			msPanel[i] = new Sprite(120, 140 + i * 90, mrPanel);
			msLabel[i] = new ChangeableText(15, 18, UICommonTextureMgr.fTotalCoin, "", 24);
			// These positions are relative to the panel, because label, icon and cost are attached
			// as its children.
			msCost[i] = new ChangeableText(280, 18, UICommonTextureMgr.fTotalCoin, "", 6);
			msPanel[i].attachChild(msLabel[i]);
			msPanel[i].attachChild(new Sprite(250, 17, i == 0 ? UICommonTextureMgr.rIconCoin : UICommonTextureMgr.rIconCrystal));
			msPanel[i].attachChild(msCost[i]);
			// Each button gets its own copy of the buy region rather than sharing mrBtnBuy.
			msBtnBuy[i] = new ComposedAnimatedButton(500, 146 + i * 90, mrBtnBuy.deepCopy(), i == 0 ? mTaskFort : mTaskMinerals);
		}
	}

	@Override
	protected void attachEverything() {
		// Attach order sets draw order: texts, then each panel with its button, and the back
		// button last.
		attachChild(msTotals);
		attachChild(msTip);
		for (int i = 0; i < 2; i++) {
			attachChild(msPanel[i]);
			attachChild(msBtnBuy[i]);
		}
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
		mTexturesAL = new ArrayList();
		mTexturesAL.add(UICommonTextureMgr.tBackground);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
	}

	@Override
	protected void registerTouchAreas() {
		registerTouchArea(msBtnBuy[0]);
		registerTouchArea(msBtnBuy[1]);
		registerTouchArea(msBtnBack);
	}

	@Override
	protected void registerHandlers() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down action of back triggers the task. Because true is returned for every key,
		// the scene consumes all key events.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mGameActivity.runOnUpdateThread(mBackTask);
		}
		return true;
	}

	@Override
	public boolean IsTexturesLoaded() {
		// Only the UI sheet is checked; the background texture is not.
		return UICommonTextureMgr.tUICommon.isLoadedToHardware();
	}
}
