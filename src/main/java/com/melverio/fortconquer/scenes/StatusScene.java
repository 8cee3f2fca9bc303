package com.melverio.fortconquer.scenes;

import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.units.Player;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

/**
 * The player's status and the way into the arena: name and level, experience, stamina and the
 * arena record. The arena costs Player.getStamCost stamina, which the arena takes once its enemy
 * is found; it is refused while stamina is short. Back leads to the troop selection.
 */
public class StatusScene extends SmartScene {

	/** One point of stamina comes back per this many milliseconds. */
	public static final long STAMINA_RESTORE_MS = 3 * 60 * 1000;

	private PlistTextureRegion mrPanel;
	private PlistComposedTextureRegion mrBtnArena;
	private PlistComposedTextureRegion mrBtnBack;

	private Sprite[] msPanel = new Sprite[4];
	private ChangeableText[] msRow = new ChangeableText[4];
	private ChangeableText msArenaCost;
	private ChangeableText msTip;
	private ComposedAnimatedButton msBtnArena;
	private ComposedAnimatedButton msBtnBack;

	private final Runnable mUpdateTexts = new Runnable() {
		public void run() {
			msRow[0].setText(getString("status_name", Player.getPlayerName(), Player.getPlayerLevel()));
			msRow[1].setText(getString("status_exp", Player.getPlayerExp(), Player.getNexLvExp()));
			msRow[2].setText(getString("status_stamina", Player.getPlayerStamina(), Player.getPlayerFullStamina()));
			msRow[3].setText(getString("status_record", Player.getArenaWon(), Player.getArenaLost()));
			msArenaCost.setText(getString("status_arena_cost", Player.getStamCost()));
		}
	};

	private final Runnable mTaskArena = new Runnable() {
		public void run() {
			handleEnergyRestore();
			if (Player.getPlayerStamina() < Player.getStamCost()) {
				msTip.setText(getString("lack_stamina"));
			} else {
				FortConquerActivity.mArenaScene.startBattle();
			}
		}
	};

	private final Runnable mBackTask = new Runnable() {
		public void run() {
			mGameActivity.mUnitSelectScene.setupScene();
		}
	};

	public StatusScene(FortConquerActivity theGameActivity) {
		super(theGameActivity);
		setTouchAreaBindingEnabled(true);
	}

	@Override
	public void setupScene() {
		super.setupScene();
		msTip.setText("");
		handleEnergyRestore();
	}

	/**
	 * Restores stamina for the time passed since it was last saved: a point per STAMINA_RESTORE_MS
	 * up to the full stamina. Time short of a point counts toward the next one; points beyond full
	 * are used up, not saved, and a clock set back restores nothing. Focus changes call it at any
	 * time, even before the scene is built, so the texts are refreshed on the update thread once
	 * it is.
	 */
	public synchronized void handleEnergyRestore() {
		long now = System.currentTimeMillis();
		long stamp = Math.min(CCPrefs.getLong(mGameActivity, CCPrefs.TIME_STAMP, now), now);
		long points = (now - stamp) / STAMINA_RESTORE_MS;
		Player.updatePlayerStamina((int) Math.min(points, Player.getPlayerFullStamina()));
		CCPrefs.saveLong(mGameActivity, CCPrefs.TIME_STAMP, stamp + points * STAMINA_RESTORE_MS);
		if (mbInitialized) {
			mGameActivity.runOnUpdateThread(mUpdateTexts);
		}
	}

	@Override
	protected void createBGAndSprites() {
		setBackground(UICommonTextureMgr.sBackground);
		for (int i = 0; i < msRow.length; i++) {
			msPanel[i] = new Sprite(220, 50 + i * 70, mrPanel);
			msRow[i] = new ChangeableText(20, 18, UICommonTextureMgr.fTotalCoin, "", 28);
			msPanel[i].attachChild(msRow[i]);
		}
		msBtnArena = new ComposedAnimatedButton(335, 340, mrBtnArena, mTaskArena);
		msBtnArena.attachChild(new Text(30, 16, UICommonTextureMgr.fTotalCoin, getString("status_arena")));
		msArenaCost = new ChangeableText(480, 356, UICommonTextureMgr.fTotalCoin, "", 24);
		msTip = new ChangeableText(220, 420, UICommonTextureMgr.fTotalCoin, "", 28);
		msBtnBack = new ComposedAnimatedButton(20, 412, mrBtnBack, mBackTask);
	}

	@Override
	protected void attachEverything() {
		for (int i = 0; i < msPanel.length; i++) {
			attachChild(msPanel[i]);
		}
		attachChild(msBtnArena);
		attachChild(msArenaCost);
		attachChild(msTip);
		attachChild(msBtnBack);
	}

	@Override
	protected void initTextureRegions() {
		PlistTexture t = UICommonTextureMgr.tUICommon;
		mrPanel = PlistTextureRegionFactory.createFromAsset(t, "panel.png");
		mrBtnBack = PlistTextureRegionFactory.createComposedFromAsset(t, "btn_back_up.png", "btn_back_down.png");
		mrBtnArena = PlistTextureRegionFactory.createComposedFromAsset(GameDlg.tGameDlg, "btn_up.png", "btn_down.png");
	}

	@Override
	protected void initTextures() {
		mTexturesAL = new ArrayList();
		mTexturesAL.add(UICommonTextureMgr.tBackground);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(GameDlg.tGameDlg);
	}

	@Override
	protected void registerTouchAreas() {
		registerTouchArea(msBtnArena);
		registerTouchArea(msBtnBack);
	}

	@Override
	protected void registerHandlers() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mGameActivity.runOnUpdateThread(mBackTask);
		}
		return true;
	}

	@Override
	public boolean IsTexturesLoaded() {
		return GameDlg.tGameDlg.isLoadedToHardware();
	}
}
