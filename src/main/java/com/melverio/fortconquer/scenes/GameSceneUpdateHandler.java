/*
 * Per-frame battle logic registered by GameScene: it updates every lane and triggers drag hints
 * during the guide. While the game runs it also moves the radar view, detects a win or a loss and
 * shows fort damage. It reads and writes GameScene's static mState and fields directly, and a win
 * or loss moves mState away from GAME_RUNNING, so those checks don't repeat.
 */
package com.melverio.fortconquer.scenes;

import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.FlurryLogHelper;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.stages.StageData;
import com.melverio.fortconquer.stages.StageDataConstants;
import com.melverio.fortconquer.units.Fort;
import com.melverio.fortconquer.units.Lane;
import com.melverio.fortconquer.units.Player;

import org.anddev.andengine.engine.handler.IUpdateHandler;

class GameSceneUpdateHandler implements IUpdateHandler {
	
	final GameScene scene;
	
	GameSceneUpdateHandler(GameScene scene) {
		this.scene = scene;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {

		for (int i = 0; i < Lane.sLaneNumber; i++) {
			// Each lane with units asks for a drag hint while guide step 3 is hidden;
			// playDragGuide checks again under a lock.
			if(Guide.getCurrentStep() == 3 && Guide.isHide() 
					&& scene.mLanes[i].hasUnit()) {
				scene.playDragGuide(i);
			}
			scene.mLanes[i].onUpdata();
		}

		if (GameScene.mState == GameScene.GameSceneState.GAME_RUNNING) {

			// The radar view follows the camera at a fifth of its travel: centre 400 gives x 289,
			// 800 gives 369.
			if (!scene.isInAnimated)
				scene.mRadarViewSprite.setPosition(
						(scene.mCamera.getCenterX() - 400f) / 5f + 289f, 4);

			 // Neither a win nor a loss counts in the first 10 s of battle.
			 if (StageData.getTotalTime() > 10
			 && scene.mEnemy.lost()) {
				 FortConquerActivity.sSoundPlayer.pauseBGMusic();
				 FortConquerActivity.sSoundPlayer.stopAllSounds();
				 FortConquerActivity.sSoundPlayer.playSound(2);
				 
				 GameScene.mState = GameScene.GameSceneState.GAME_PASS;
				 scene.clearTouchAreas();
				 scene.clearUserUnit();
				 
				 int minicoin = Player.getLastStageCoins();
				 Player.sLastStageReward[0] = minicoin;
				 // Reward slots: 0 coins before this win, 1 health bonus, 2 base win coins, 3 and
				 // 6 the coin and crystal totals read back from Player, 4 extra crystals, 5 base
				 // crystals.
				 int incrCoin = (int) (StageDataConstants
							.getCoinIncrSpeed(FortConquerActivity.sCurrentStage) * 80);
				 Player.sLastStageReward[2] = incrCoin;
				 
				 Fort fort = scene.mGameActivity.mPlayer.getFort();
				 float percent = fort.getHealth()/fort.getInitHealth();
				 // Health bonus: incrCoin times the player's fort health share, so 100 at 80%
				 // gives 80.
				 int coin = (int) (incrCoin  * percent );
				 Player.sLastStageReward[1] = coin;
				  
				 Player.updateLastStageCoins(incrCoin + coin);
				 Player.changeCoins(minicoin + incrCoin + coin);
				 Player.sLastStageReward[3] = Player.getLastStageCoins();
				 int baseCrystal = GameScene.getBaseCrystal(FortConquerActivity.sCurrentStage);
				 Player.sLastStageReward[5] = baseCrystal;
				 if(percent >= 0.5f) {
					 // Extra crystals from half health up: (share - 0.5) / 0.5 of the base, plus
					 // 1, capped at the base; a base of 3 gives 2 at 80% and 3 at full health.
					 int extraCrystal = (int)((percent - 0.5f) / 0.5f * baseCrystal) + 1;
					 extraCrystal = Math.min(extraCrystal, baseCrystal);
					 Player.sLastStageReward[4] = extraCrystal;
					 baseCrystal += extraCrystal;
				 }
				 Player.setLastStageCrystals(baseCrystal);
				 Player.changeCrystals(baseCrystal);
				 Player.sLastStageReward[6] = Player.getLastStageCrystals();
				 
				 // The stage counters move on before the dialog, so the logged and reported stage
				 // is sCurrentStage - 1.
				 scene.mGameActivity.mStageData.mStage++;
				 CCPrefs.setLevelPassed(scene.mGameActivity, 0, FortConquerActivity.sCurrentStage);
				 FortConquerActivity.sCurrentStage++;
				 
				 Player.updatePlayerExp(Player.EXP_STAGE_WIN);

				// After each tenth stage (10 to 11, 20 to 21) the shop goods are cleared.
				if ((scene.mGameActivity.mStageData.mStage - 1) % 10 == 0) {
					scene.mGameActivity.mShopScene.clearGoods();
					if (FortConquerActivity.sCurrentStage > 10)
						CCPrefs.setNewChecked(scene.mGameActivity, false);
				}

				 scene.playDialog(true);

				 // log
				 FlurryLogHelper.log("Stage Passed", "Stage",
				 FortConquerActivity.sCurrentStage - 1);
				 AppContext.getActivity().onBuyClicked(
						 (int) ((FortConquerActivity.sCurrentStage - 1) * 100) + 81);
			 } else if (StageData.getTotalTime() > 10 && scene.mGameActivity.mPlayer
					.lost() && scene.mGameActivity
					.getEngine().getScene() == FortConquerActivity.mGameScene) {
				 // A loss only pauses, freezes the mine and opens purchase flow 3 here; leaving
				 // GAME_RUNNING keeps it from firing again.
				 GameScene.mState = GameScene.GameSceneState.GAME_PAUSE;
				 scene.mMineSprite.setIgnoreUpdate(true);
				 scene.clearTouchAreas();
				 
					AppContext.getActivity().onBuyClicked(3);

			 }
			Fort fort = scene.mEnemy.getFort();
			// Below half health each fort switches to tile 1 and gets its four smog sprites,
			// attached once and animating at 40, 50, 60 and 70 ms a frame.
			if (fort.getHealth() < fort.getInitHealth() * 0.5F) {

				scene.mFortSprites[2].setCurrentTileIndex(1);
				scene.mFortSprites[3].setCurrentTileIndex(1);
				 if(!scene.mSmogSprites[4].hasParent()) {
					 for(int i = 0; i < 4; ++i) {
						GameScene.mEffectLayer
								.attachChild(scene.mSmogSprites[i+4]);
						 scene.mSmogSprites[i+4].animate(i*10 + 40);
					 }
				 }
			}
			if (scene.mGameActivity.mPlayer.getFort().getHealth()
					< scene.mGameActivity.mPlayer.getFort().getInitHealth() * 0.5F) {

				scene.mFortSprites[0].setCurrentTileIndex(1);
				scene.mFortSprites[1].setCurrentTileIndex(1);
				 if(!scene.mSmogSprites[0].hasParent()) {
					 for(int i = 0; i < 4; ++i) {
						GameScene.mEffectLayer.attachChild(scene.mSmogSprites[i]);
						 scene.mSmogSprites[i].animate(i*10 + 40);
					 }
				 }
			}
		}
	}

	@Override
	public void reset() {
	}

}
