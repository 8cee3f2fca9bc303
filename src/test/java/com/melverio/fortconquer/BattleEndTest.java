package com.melverio.fortconquer;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.scenes.GamePauseDlg;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.scenes.GameScene.GameSceneState;
import com.melverio.fortconquer.scenes.StageCompleteDlg;
import com.melverio.fortconquer.stages.StageData;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Fort;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The end of a battle: winning, losing and the revive offer, pause, resume and quit, the quick-buy
 * offer on the bottom bar, the free dragon after stage 10, and a first stage that steady play wins.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleEndTest {

	/** Starts the given stage as a player who has passed the ones before it, and runs it. */
	private static MainActivity startStage(int stage) {
		if (stage > 1) {
			CCPrefs.setLevelPassed(GameHost.start(), 0, stage - 1);
			GameHost.stop();
		}
		MainActivity activity = GameHost.startBattle();
		// The clock's first tick: only then do pause and the result checks count it as started.
		GameHost.step(1);
		assertEquals(stage, FortConquerActivity.sCurrentStage);
		assertEquals(GameSceneState.GAME_RUNNING, GameScene.mState);
		return activity;
	}

	/** Taps Start on the troop selection and runs the stage it starts. */
	private static void startFromTroopSelection() {
		GameHost.tap(740, 430);
		for (int i = 0; i < 100 && GameScene.mState != GameSceneState.GAME_RUNNING; i++) {
			GameHost.step(1);
		}
		GameHost.step(1);
		assertEquals(GameSceneState.GAME_RUNNING, GameScene.mState);
	}

	/** Brings the fort down and steps past the first 10 s, when results are judged, and the result show. */
	private static void fall(Fort fort) {
		fort.setHealth(0);
		for (int i = 0; i < 200 && GameScene.mState == GameSceneState.GAME_RUNNING; i++) {
			GameHost.step(1);
		}
		GameHost.step(50);
	}

	private static Fort enemyFort() {
		return FortConquerActivity.mGameScene.mEnemy.getFort();
	}

	private static boolean onHud(Class<?> type) {
		for (int i = 0; i < GameScene.mHUD.getChildCount(); i++) {
			if (type.isInstance(GameScene.mHUD.getChild(i))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void winShowsResultSavesProgressAndNextLeadsToTroopSelection() {
		MainActivity activity = startStage(1);
		fall(enemyFort());
		assertEquals(GameSceneState.GAME_PASS, GameScene.mState);
		assertTrue(onHud(StageCompleteDlg.class));
		assertEquals(2, FortConquerActivity.sCurrentStage);
		assertEquals(1, CCPrefs.getLevelPassed(activity, 0));
		assertEquals(5, CCPrefs.getSafeInt(activity, CCPrefs.PLAYER_EXP));

		GameHost.tap(500, 355);
		GameHost.step(2);
		assertSame(activity.mUnitSelectScene, FortConquerActivity.sCurrentScene);
	}

	@Test
	@Config(instrumentedPackages = "com.melverio.fortconquer.units.Mineral")
	public void steadyPlayWinsTheFirstStageWithinThreeMinutes() {
		// The start seeds the draws, and the clock of the dropped minerals follows the game's, so
		// every run plays alike.
		GameHost.startBattle(3);
		GameScene scene = FortConquerActivity.mGameScene;
		// Every half second, each ready and affordable starter card goes onto the lane whose
		// newest enemy has come furthest.
		for (int i = 0; i < 360 && GameScene.mState == GameSceneState.GAME_RUNNING; i++) {
			GameHost.step(5);
			SystemClock.sleep(500);
			int lane = -1;
			for (int l = 0; l < 5; l++) {
				Unit enemy = scene.mLanes[l].getNewestEnemy();
				if (enemy != null && (lane < 0 || enemy.mPosCol < scene.mLanes[lane].getNewestEnemy().mPosCol)) {
					lane = l;
				}
			}
			for (int card = 0; lane >= 0 && card < 3; card++) {
				GameHost.touch(MotionEvent.ACTION_DOWN, 274 + 75 * card, 440);
				GameHost.touch(MotionEvent.ACTION_MOVE, 150, 129 + lane * 58);
				GameHost.touch(MotionEvent.ACTION_UP, 150, 129 + lane * 58);
			}
		}
		assertEquals(GameSceneState.GAME_PASS, GameScene.mState);
	}

	@Test
	public void winRewardsFollowTheFortsHealth() {
		MainActivity activity = startStage(1);
		Fort fort = activity.mPlayer.getFort();
		fort.setHealth(fort.getInitHealth() / 2);
		fall(enemyFort());
		// Stage 1: the coins picked up (the enemies fall with their fort), 80 base coins and 40 for
		// half health; 1 base crystal and 1 bonus from 50%.
		int coins = 1000 + Player.sLastStageReward[0] + 80 + 40;
		assertEquals(coins, Player.getCoins());
		assertEquals(2, Player.getCrystals());
		assertEquals(coins, CCPrefs.getSafeInt(activity, CCPrefs.TOTAL_COIN));
		assertEquals(2, CCPrefs.getSafeInt(activity, CCPrefs.TOTAL_CRYSTAL));
	}

	@Test
	public void levelUpOnTheWinGrantsItsCrystalsOnce() {
		startStage(1);
		Player.updatePlayerExp(95);
		fall(enemyFort());
		GameHost.step(20);
		// 2 crystals for the full-health win, and 2 for reaching level 2.
		assertEquals(100, Player.getPlayerExp());
		assertEquals(2 + 2, Player.getCrystals());
		assertEquals(4, CCPrefs.getSafeInt(GameHost.activity(), CCPrefs.TOTAL_CRYSTAL));
	}

	@Test
	public void lossAnsweredUnpaidEndsInGameOverWithRetry() {
		MainActivity activity = startStage(1);
		fall(activity.mPlayer.getFort());
		assertEquals(GameSceneState.GAME_FAIL, GameScene.mState);
		assertTrue(onHud(StageCompleteDlg.class));
		assertEquals(1, FortConquerActivity.sCurrentStage);

		GameHost.tap(500, 355);
		GameHost.step(2);
		assertSame(activity.mUnitSelectScene, FortConquerActivity.sCurrentScene);
	}

	@Test
	public void lossPaysForTheDamageDealtAndKeepsProgress() {
		MainActivity activity = startStage(1);
		enemyFort().setHealth(enemyFort().getInitHealth() / 2);
		fall(activity.mPlayer.getFort());
		// Half of the 40 coins a loss at stage 1 can pay; no kills, so no crystals.
		assertEquals(1020, Player.getCoins());
		assertEquals(0, Player.getCrystals());
		assertEquals(1020, CCPrefs.getSafeInt(activity, CCPrefs.TOTAL_COIN));
		assertEquals(0, CCPrefs.getLevelPassed(activity, 0));
		assertEquals(0, Player.getPlayerExp());
	}

	@Test
	public void paidReviveRefillsTheFortAndPlaysOn() {
		MainActivity activity = startStage(1);
		GameHost.setPaid(true);
		Fort fort = activity.mPlayer.getFort();
		fort.setHealth(0);
		for (int i = 0; i < 200 && fort.getHealth() == 0; i++) {
			GameHost.step(1);
		}
		assertEquals(GameSceneState.GAME_RUNNING, GameScene.mState);
		assertEquals(fort.getInitHealth(), fort.getHealth(), 0);
		assertEquals(2000, Player.getCoins());
		assertEquals(20, Player.getCrystals());
		assertFalse(onHud(StageCompleteDlg.class));
	}

	@Test
	public void pauseResumeAndQuit() {
		MainActivity activity = startStage(1);
		GameHost.tap(30, 95);
		GameHost.step(1);
		assertEquals(GameSceneState.GAME_PAUSE, GameScene.mState);
		assertTrue(onHud(GamePauseDlg.class));
		int time = StageData.mTotalTimeSlot;
		GameHost.step(10);
		assertEquals(time, StageData.mTotalTimeSlot);

		GameHost.tap(490, 265);
		assertEquals(GameSceneState.GAME_RUNNING, GameScene.mState);
		assertFalse(onHud(GamePauseDlg.class));

		GameHost.back();
		GameHost.step(1);
		assertEquals(GameSceneState.GAME_PAUSE, GameScene.mState);
		GameHost.tap(300, 265);
		GameHost.step(2);
		assertEquals(GameSceneState.GAME_FAIL, GameScene.mState);
		assertSame(activity.mUnitSelectScene, FortConquerActivity.sCurrentScene);
		// Quitting pays nothing and keeps the stage.
		assertEquals(1000, Player.getCoins());
		assertEquals(1, FortConquerActivity.sCurrentStage);
	}

	@Test
	public void quickBuyOnTheBottomBarFromStage4() {
		startStage(4);
		// The bar takes touches once a pause dialog has closed.
		GameHost.back();
		GameHost.step(1);
		GameHost.tap(490, 265);
		// The card under the bar could be picked up: the taps for the offer leave none held.
		Guide.jump(13);
		GameHost.activity().mPlayer.setResource(100);
		int layerChildren = GameScene.mMainUILayer.getChildCount();
		GameHost.tap(300, 420);
		FortConquerActivity.mGameScene.mUnitAliveNum[0] = 9;
		GameHost.tap(300, 420);
		GameHost.step(1);
		assertEquals(GameSceneState.GAME_RUNNING, GameScene.mState);
		assertEquals(1000, Player.getCoins());
		assertEquals(0, Player.getCrystals());
		assertEquals(layerChildren, GameScene.mMainUILayer.getChildCount());
		GameHost.back();
		GameHost.step(1);
		assertEquals(GameSceneState.GAME_PAUSE, GameScene.mState);
	}

	@Test
	public void quickBuyOnTheLastBarCellFromStage50() {
		startStage(50);
		GameHost.back();
		GameHost.step(1);
		GameHost.tap(490, 265);
		// The strip 297-422 has a cell per card slot: x 415 is in the sixth and last.
		GameHost.tap(415, 420);
		GameHost.step(1);
		assertEquals(GameSceneState.GAME_RUNNING, GameScene.mState);
		assertEquals(1000, Player.getCoins());
	}

	@Test
	public void freeDragonAfterStage10() {
		MainActivity activity = startStage(10);
		int cards = activity.mPlayer.getAllCards().size();
		fall(enemyFort());
		assertEquals(11, FortConquerActivity.sCurrentStage);
		GameHost.tap(500, 355);
		GameHost.step(1);
		assertEquals(cards + 1, activity.mPlayer.getAllCards().size());
		assertEquals(2, ((Card) activity.mPlayer.getAllCards().get(cards)).getUnit().getCamp());
		assertSame(FortConquerActivity.mGameScene, FortConquerActivity.sCurrentScene);

		GameHost.tap(620, 375);
		GameHost.step(2);
		assertSame(activity.mUnitSelectScene, FortConquerActivity.sCurrentScene);
		assertEquals(cards + 1, CCPrefs.getCardNum(activity));
		assertEquals(activity.mPlayer.getAllCards().get(cards).toString(), CCPrefs.getCard(activity, cards));
	}

	@Test
	public void aLaterResultIgnoresTapsWhereTheClosedNewCardOkayWas() {
		// Evolve on the stage 10 result pops the free dragon; its okay opens the evolve scene.
		MainActivity activity = startStage(10);
		fall(enemyFort());
		GameHost.tap(295, 355);
		GameHost.step(1);
		GameHost.tap(620, 375);
		GameHost.step(2);
		assertSame(activity.mUnitEvolveScene, FortConquerActivity.sCurrentScene);
		GameHost.back();
		GameHost.step(1);
		startFromTroopSelection();
		fall(activity.mPlayer.getFort());
		assertEquals(GameSceneState.GAME_FAIL, GameScene.mState);

		// Beside Retry, where the popup's okay was: nothing happens.
		GameHost.tap(650, 380);
		GameHost.step(2);
		assertSame(FortConquerActivity.mGameScene, FortConquerActivity.sCurrentScene);
		assertTrue(onHud(StageCompleteDlg.class));
	}
}
