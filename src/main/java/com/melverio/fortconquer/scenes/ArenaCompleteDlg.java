package com.melverio.fortconquer.scenes;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.layer.ComfirmDlg;
import com.melverio.fortconquer.units.Player;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

/**
 * The arena's win or loss dialog. Showing it records the result: the won or lost counter, the
 * losses in a row and the experience. Attack fights again; Cancel leaves the arena as Back does.
 */
public class ArenaCompleteDlg extends SmartEntity {

	private final ArenaScene mScene;
	private final ChangeableText mTitle;
	private final ChangeableText mInfo;

	public ArenaCompleteDlg(ArenaScene scene) {
		mScene = scene;
		attachChild(new Sprite(190, 100, PlistTextureRegionFactory.createFromAsset(ComfirmDlg.tDlg, "dlg_bg.png")));
		mTitle = new ChangeableText(0, 140, ArenaScene.mFontWhite, "", 20);
		mInfo = new ChangeableText(0, 210, ArenaScene.mFontGreen, "", 40);
		attachChild(mTitle);
		attachChild(mInfo);
		scene.mRetryButton = new ComposedAnimatedButton(215, 285, PlistTextureRegionFactory.createComposedFromAsset(
				ArenaScene.mArenaTexture, "btn_attack_up.png", "btn_attack_down.png"), new Runnable() {
			public void run() {
				// Another fight costs stamina too; when it is short, the arena is left for the status scene.
				if (Player.getStamCost() <= Player.getPlayerStamina()) {
					mScene.startBattle();
				} else {
					leave();
				}
			}
		});
		scene.mCancelButton = new ComposedAnimatedButton(465, 300, scene.mCancelTR, new Runnable() {
			public void run() {
				leave();
			}
		});
		attachChild(scene.mRetryButton);
		attachChild(scene.mCancelButton);
	}

	private void leave() {
		FortConquerActivity.sSoundPlayer.stopBGMusic();
		mScene.mUnitSelRunnable.run();
	}

	public void show(IEntityModifier after) {
		boolean won = mScene.mCurrentAttackStep == mScene.STEP_WIN;
		int exp = won ? Player.EXP_ARENA_WIN : Player.EXP_ARENA_LOSE;
		if (won) {
			Player.updateArenaWon();
			Player.setArenaLostLasted(0);
		} else {
			Player.updateArenaLost();
			Player.setArenaLostLasted(Player.getArenaLostLasted() + 1);
		}
		Player.updatePlayerExp(exp);

		mTitle.setText(AppContext.getString(won ? "arena_result_won" : "arena_result_lost"));
		mTitle.setPosition(400 - mTitle.getWidth() / 2, mTitle.getY());
		mInfo.setText(AppContext.getString("arena_result_info", exp, Player.getArenaWon(), Player.getArenaLost()));
		mInfo.setPosition(400 - mInfo.getWidth() / 2, mInfo.getY());
		mScene.attachChild(this);
		mScene.registerTouchArea(mScene.mRetryButton);
		mScene.registerTouchArea(mScene.mCancelButton);
		registerEntityModifier(after);
	}

	/**
	 * Takes the dialog down and stops what the last battle left running on its cards and sprites.
	 */
	public void clear() {
		detachSelf();
		mScene.unregisterTouchArea(mScene.mRetryButton);
		mScene.unregisterTouchArea(mScene.mCancelButton);
		mScene.clearModifiers();
	}
}
