package com.melverio.fortconquer;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.stages.StageData;
import com.melverio.fortconquer.units.Fort;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.Unit;
import com.melverio.fortconquer.units.UnitPart;

import org.anddev.andengine.engine.camera.Camera;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A stage from the troop selection on: the start, deploying, the fireball, scrolling, minerals
 * and the fight, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {

	@Test
	public void startLeadsToRunningStageWithChosenTroops() {
		MainActivity activity = GameHost.startBattle();
		assertSame(FortConquerActivity.mGameScene, FortConquerActivity.sCurrentScene);
		assertSame(GameScene.GameSceneState.GAME_RUNNING, GameScene.mState);
		assertFalse(activity.mPlayer.getChosenCards().get(0).canMoveEnable);
		assertSame(GameScene.mMainUILayer, activity.mPlayer.getChosenCards().get(0).getParent());
		assertEquals(8, (int) activity.mPlayer.getResource());
		assertEquals(3, Guide.getCurrentStep());
		GameHost.step(20);
		assertEquals(2, StageData.getTotalTime());
	}

	@Test
	public void dragCardOntoLaneDeploysPaidUnitWithCooldown() {
		MainActivity activity = GameHost.startBattle();
		GameScene scene = FortConquerActivity.mGameScene;
		// A new player's cards wake when the first enemy comes and the guide marks its lane.
		assertFalse(drag(270, 440, 150, 200));
		assertEquals(0, scene.mUnitAliveNum[0]);
		stepUntilGuideStep(4);
		int lane = (int) (scene.mLaneHLSprite.getY() - 100) / 58;
		float minerals = activity.mPlayer.getResource();
		assertTrue(drag(270, 440, 150, 129 + lane * 58));
		assertEquals(1, scene.mUnitAliveNum[0]);
		assertEquals(minerals - 10, activity.mPlayer.getResource(), 0.001f);
		assertTrue(Guide.isHide());

		// The card cools down for the unit's CD (9 s); then each unit of the card still alive
		// (the first, unless it fell) adds 1/8 to the price.
		activity.mPlayer.setResource(100);
		GameHost.step(1);
		assertFalse(drag(270, 440, 150, 129));
		GameHost.step(90);
		minerals = activity.mPlayer.getResource();
		int alive = scene.mUnitAliveNum[0];
		assertTrue(drag(270, 440, 150, 129));
		assertEquals(minerals - Math.round(10 * (1 + alive / 8f)), activity.mPlayer.getResource(), 0.001f);
	}

	@Test
	public void deployIsRefusedWhenMineralsAreShort() {
		MainActivity activity = GameHost.startBattle();
		stepUntilGuideStep(4);
		int lane = (int) (FortConquerActivity.mGameScene.mLaneHLSprite.getY() - 100) / 58;
		activity.mPlayer.setResource(9.9f);
		assertFalse(drag(270, 440, 150, 129 + lane * 58));
		assertEquals(9.9f, activity.mPlayer.getResource(), 0.001f);
	}

	@Test
	public void fireballOnLaneIsPaidInCrystals() {
		MainActivity activity = GameHost.startBattle();
		GameScene scene = FortConquerActivity.mGameScene;
		stepUntilGuideStep(4);
		int lane = (int) (scene.mLaneHLSprite.getY() - 100) / 58;
		// The fireballs sweep the player's side of the lane: wait until the enemy gets there.
		Unit enemy = scene.mLanes[lane].getNewestEnemy();
		for (int i = 0; i < 600 && enemy.mPosCol > 25; i++) {
			GameHost.step(1);
		}
		Player.changeCrystals(10);
		GameHost.touch(MotionEvent.ACTION_DOWN, 740, 414);
		GameHost.touch(MotionEvent.ACTION_MOVE, 300, 129 + lane * 58);
		GameHost.touch(MotionEvent.ACTION_UP, 300, 129 + lane * 58);
		assertEquals(6, Player.getCrystals());
		float minerals = activity.mPlayer.getResource();
		GameHost.step(20);
		assertSame(UnitPart.UnitState.UNIT_DEAD, enemy.mState);

		// Its dropped minerals fly to the counter after 0.4 s and count on arrival.
		GameHost.sleep(450);
		GameHost.step(10);
		assertTrue(activity.mPlayer.getResource() > minerals + 3 + 4 - 0.01f);
	}

	@Test
	public void fireballIsRefusedWhenCrystalsAreShort() {
		GameHost.startBattle();
		GameHost.step(10);
		GameHost.touch(MotionEvent.ACTION_DOWN, 740, 414);
		GameHost.step(1);
		assertEquals(0, Player.getCrystals());
		assertSame(GameScene.GameSceneState.GAME_PAUSE, GameScene.mState);
		// The battle stays, paused, and Resume plays on.
		assertSame(FortConquerActivity.mGameScene, FortConquerActivity.sCurrentScene);
		GameHost.tap(490, 265);
		assertSame(GameScene.GameSceneState.GAME_RUNNING, GameScene.mState);
	}

	@Test
	public void horizontalDragScrollsTheBattlefield() {
		GameHost.startBattle();
		Camera camera = GameHost.activity().getCamera();
		assertEquals(400, camera.getCenterX(), 0.01f);
		GameHost.touch(MotionEvent.ACTION_DOWN, 600, 200);
		GameHost.touch(MotionEvent.ACTION_MOVE, 500, 200);
		GameHost.touch(MotionEvent.ACTION_MOVE, 400, 200);
		GameHost.touch(MotionEvent.ACTION_UP, 400, 200);
		GameHost.step(5);
		assertEquals(640, camera.getCenterX(), 0.01f);
		// The view stops at the enemy's end.
		GameHost.touch(MotionEvent.ACTION_DOWN, 700, 200);
		GameHost.touch(MotionEvent.ACTION_MOVE, 100, 200);
		GameHost.touch(MotionEvent.ACTION_UP, 100, 200);
		GameHost.step(5);
		assertEquals(800, camera.getCenterX(), 0.01f);
	}

	@Test
	public void mineralsComeInOverTime() {
		MainActivity activity = GameHost.startBattle();
		float minerals = activity.mPlayer.getResource();
		GameHost.step(100);
		// 60 a minute at mineral level 1.
		assertEquals(minerals + 10, activity.mPlayer.getResource(), 0.01f);
		assertEquals(10, StageData.getTotalTime());
	}

	@Test
	public void unitsWalkAndFightAndFortsTakeDamage() {
		MainActivity activity = GameHost.startBattle();
		GameScene scene = FortConquerActivity.mGameScene;
		stepUntilGuideStep(4);
		int lane = (int) (scene.mLaneHLSprite.getY() - 100) / 58;
		Unit enemy = scene.mLanes[lane].getNewestEnemy();
		assertTrue(drag(270, 440, 150, 129 + lane * 58));
		GameHost.step(20);
		assertTrue(enemy.mPosCol < 99);
		// Only our unit is in its way: the enemy is hurt long before it reaches our fort.
		for (int i = 0; i < 300 && enemy.getHealth() == enemy.getInitHealth(); i++) {
			GameHost.step(1);
		}
		assertTrue(enemy.getHealth() < enemy.getInitHealth());
		assertTrue(enemy.mPosCol > 20);

		// Later enemies get through to our fort.
		Fort fort = activity.mPlayer.getFort();
		for (int i = 0; i < 1200 && fort.getHealth() == fort.getInitHealth(); i++) {
			GameHost.step(1);
		}
		assertTrue(fort.getHealth() < fort.getInitHealth());
	}

	@Test
	public void unitDroppedOffTheMarkedLaneIsDiscardedUnpaid() {
		MainActivity activity = GameHost.startBattle();
		stepUntilGuideStep(4);
		int lane = (int) (FortConquerActivity.mGameScene.mLaneHLSprite.getY() - 100) / 58;
		float minerals = activity.mPlayer.getResource();
		// While the guide shows, only its lane takes the unit; above the lanes none does.
		assertFalse(drag(270, 440, 150, 129 + (lane + 1) % 5 * 58));
		assertFalse(drag(270, 440, 150, 50));
		assertEquals(minerals, activity.mPlayer.getResource(), 0.001f);
		assertTrue(drag(270, 440, 150, 129 + lane * 58));
	}

	@Test
	public void finishedTutorialLeavesCardsWorkingFromTheStart() {
		startBattleAfterTutorial();
		assertEquals(13, Guide.getCurrentStep());
		assertTrue(drag(270, 440, 150, 129));
	}

	@Test
	public void clockAndIncomeHoldWhilePaused() {
		MainActivity activity = GameHost.startBattle();
		GameHost.step(20);
		GameHost.back();
		GameHost.step(1);
		assertSame(GameScene.GameSceneState.GAME_PAUSE, GameScene.mState);
		float minerals = activity.mPlayer.getResource();
		GameHost.step(50);
		assertEquals(2, StageData.getTotalTime());
		assertEquals(minerals, activity.mPlayer.getResource(), 0.001f);
	}

	@Test
	public void cardsStillDeployAfterPauseAndResume() {
		startBattleAfterTutorial();
		GameHost.back();
		GameHost.step(1);
		// Resume: the pause dialog hands the bottom bar to the HUD as a touch area.
		GameHost.tap(490, 265);
		assertSame(GameScene.GameSceneState.GAME_RUNNING, GameScene.mState);
		assertTrue(drag(270, 440, 150, 129));
	}

	@Test
	public void cardDeployedAgainInTheNextBattleWalksAndFights() {
		startBattleAfterTutorial();
		assertTrue(drag(270, 440, 150, 129));
		// Quit and start again: the new stage kills the last one's units, and the card's next
		// deploy re-uses its fallen copy.
		GameHost.back();
		GameHost.step(1);
		GameHost.tap(300, 265);
		GameHost.step(2);
		GameHost.tap(740, 430);
		GameScene scene = FortConquerActivity.mGameScene;
		int lane = -1;
		for (int i = 0; i < 200 && lane < 0; i++) {
			GameHost.step(1);
			for (int l = 0; l < 5 && GameScene.mState == GameScene.GameSceneState.GAME_RUNNING; l++) {
				lane = scene.mLanes[l].getNewestEnemy() != null ? l : lane;
			}
		}
		Unit enemy = scene.mLanes[lane].getNewestEnemy();
		assertTrue(drag(270, 440, 150, 129 + lane * 58));
		for (int i = 0; i < 300 && enemy.getHealth() == enemy.getInitHealth(); i++) {
			GameHost.step(1);
		}
		assertTrue(enemy.getHealth() < enemy.getInitHealth());
		assertTrue(enemy.mPosCol > 20);
	}

	@Test
	public void fallenCopyIsReusedOnlyOnceItsDeathHasPlayed() {
		startBattleAfterTutorial();
		Unit source = GameHost.activity().mPlayer.getChosenCards().get(0).getUnit();
		Unit copy = source.deepCopy();
		copy.attachToScene(GameScene.mMainUILayer);
		copy.dead();
		GameHost.step(1);
		// Its death still plays: the next deploy gets a new unit, and the fallen one comes back later.
		assertNotSame(copy, source.deepCopy());
		GameHost.step(30);
		assertSame(copy, source.deepCopy());
	}

	@Test
	public void backPausesRightAfterAMissedDrop() {
		startBattleAfterTutorial();
		assertFalse(drag(270, 440, 150, 50));
		GameHost.back();
		GameHost.step(1);
		assertSame(GameScene.GameSceneState.GAME_PAUSE, GameScene.mState);
	}

	/** A battle of a player who has finished the tutorial, once the minerals for a unit are in. */
	private static void startBattleAfterTutorial() {
		GameHost.start();
		Guide.jump(13);
		Guide.saveProgress();
		GameHost.stop();
		GameHost.startBattle();
		// No enemy yet: only the minerals for the first unit (10) are awaited.
		GameHost.step(21);
	}

	private static void stepUntilGuideStep(int step) {
		for (int i = 0; i < 100 && Guide.getCurrentStep() < step; i++) {
			GameHost.step(1);
		}
		assertEquals(step, Guide.getCurrentStep());
	}

	/** Drags from one screen point to another; true when a unit of slot 0 went onto a lane. */
	private static boolean drag(float x0, float y0, float x1, float y1) {
		int before = FortConquerActivity.mGameScene.mUnitAliveNum[0];
		GameHost.touch(MotionEvent.ACTION_DOWN, x0, y0);
		GameHost.touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		GameHost.touch(MotionEvent.ACTION_MOVE, x1, y1);
		GameHost.touch(MotionEvent.ACTION_UP, x1, y1);
		return FortConquerActivity.mGameScene.mUnitAliveNum[0] > before;
	}
}
