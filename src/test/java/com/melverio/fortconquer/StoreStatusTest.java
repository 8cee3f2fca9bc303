package com.melverio.fortconquer;

import static org.junit.Assert.*;

import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.scenes.GameScene.GameSceneState;
import com.melverio.fortconquer.scenes.StatusScene;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The coin store, the upgrades and the status scene with its stamina and its arena entry, each
 * reached as the program joins it, and Back from each.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreStatusTest {

	/** Screen centres of the troop selection's Upgrade and Market buttons and the shop's Refresh. */
	private static final float[] UPGRADE = { 705, 283 }, MARKET = { 630, 160 }, REFRESH = { 680, 442 };
	/** Screen centres of the Back button (all three scenes) and the status scene's arena button. */
	private static final float[] BACK = { 75, 436 }, ARENA = { 400, 368 };

	/** The coin store's Buy of pack i. */
	private static void buyPack(int i) {
		GameHost.tap(330 + i % 2 * 380, 130 + i / 2 * 90);
	}

	/** The upgrade scene's Buy of row 0 (fort) or 1 (mineral rate). */
	private static void buyUpgrade(int row) {
		GameHost.tap(555, 170 + row * 90);
	}

	private static void tap(float[] at) {
		GameHost.tap(at[0], at[1]);
		GameHost.step(2);
	}

	/** Starts as a player done with the tutorial, one card chosen, on the troop selection. */
	private static MainActivity troopSelection() {
		MainActivity activity = GameHost.start();
		Guide.jump(13);
		activity.mPlayer.getChosenCards().add((Card) activity.mPlayer.getAllCards().get(0));
		tap(new float[] { 400, 320 });
		assertSame(activity.mUnitSelectScene, FortConquerActivity.sCurrentScene);
		return activity;
	}

	/** The upgrade scene, from the troop selection's Upgrade. */
	private static MainActivity upgradeScene() {
		MainActivity activity = troopSelection();
		tap(UPGRADE);
		assertSame(activity.mUpgradeScene, FortConquerActivity.sCurrentScene);
		return activity;
	}

	/** The status scene as the stage result opens it, here without the battle before it. */
	private static MainActivity statusScene() {
		MainActivity activity = troopSelection();
		FortConquerActivity.mStatusScene.setupScene();
		GameHost.step(1);
		return activity;
	}

	/** Stamina as if it had been emptied the given time ago. */
	private static void spendAllStamina(long msAgo) {
		Player.updatePlayerStamina(-Player.getPlayerStamina());
		CCPrefs.saveLong(GameHost.activity(), CCPrefs.TIME_STAMP, System.currentTimeMillis() - msAgo);
	}

	@Test
	public void coinStoreSellsThePacksThroughBillingAndBackReturns() {
		MainActivity activity = troopSelection();
		tap(MARKET);
		// Refreshing the goods short of crystals opens the coin store.
		tap(REFRESH);
		assertSame(activity.mCoinStoreScene, FortConquerActivity.sCurrentScene);

		buyPack(0);
		assertEquals(1000, Player.getCoins());

		GameHost.setPaid(true);
		for (int i = 0; i < MainActivity.PACK_CODES.length; i++) {
			buyPack(i);
		}
		// Each listed pack grants what storeBuyCoin gives its code.
		assertEquals(1000 + 5000 + 500 + 3 * 3000, Player.getCoins());
		assertEquals(50 + 5 + 30 + 25 + 25, Player.getCrystals());
		assertEquals(6, CCPrefs.getSafeInt(activity, CCPrefs.BOUGHT_COIN));

		GameHost.back();
		GameHost.step(2);
		assertSame(activity.mShopScene, FortConquerActivity.sCurrentScene);
	}

	@Test
	public void upgradesArePaidRefusedWhenShortAndBackReturns() {
		MainActivity activity = upgradeScene();
		// The fort's first upgrade takes all 1000 starting coins; the second is refused.
		buyUpgrade(0);
		assertEquals(2, activity.mPlayer.getFortLevel());
		assertEquals(0, Player.getCoins());
		buyUpgrade(0);
		assertEquals(2, activity.mPlayer.getFortLevel());
		assertEquals(2, CCPrefs.getSafeInt(activity, CCPrefs.FORT_LEVEL));

		// The mineral rate is paid in crystals: refused with none, then 10 crystals buy level 2.
		buyUpgrade(1);
		assertEquals(1, activity.mPlayer.getMineralsLevel());
		Player.changeCrystals(10);
		buyUpgrade(1);
		assertEquals(2, activity.mPlayer.getMineralsLevel());
		assertEquals(70, activity.mPlayer.getMineralsPerMin());
		assertEquals(0, Player.getCrystals());
		assertEquals(0, Player.getCoins());

		tap(BACK);
		assertSame(activity.mUnitSelectScene, FortConquerActivity.sCurrentScene);
	}

	@Test
	public void statusAfterStage6WinWhileTutorialRunsAndBackLeadsToTroopSelection() {
		CCPrefs.setLevelPassed(GameHost.start(), 0, 5);
		GameHost.stop();
		MainActivity activity = GameHost.startBattle();
		GameHost.step(1);
		FortConquerActivity.mGameScene.mEnemy.getFort().setHealth(0);
		for (int i = 0; i < 200 && GameScene.mState == GameSceneState.GAME_RUNNING; i++) {
			GameHost.step(1);
		}
		GameHost.step(50);
		assertFalse(Guide.hasGuideDone());
		tap(new float[] { 500, 355 });
		assertSame(FortConquerActivity.mStatusScene, FortConquerActivity.sCurrentScene);

		GameHost.back();
		GameHost.step(2);
		assertSame(activity.mUnitSelectScene, FortConquerActivity.sCurrentScene);
	}

	@Test
	public void staminaComesBackOverTimeOnFocusChange() {
		statusScene();
		spendAllStamina(10 * StatusScene.STAMINA_RESTORE_MS + 1000);
		GameHost.sController.windowFocusChanged(false);
		assertEquals(10, Player.getPlayerStamina());
		// The time restored is used up: gaining focus at once restores nothing more.
		GameHost.sController.windowFocusChanged(true);
		GameHost.step(1);
		assertEquals(10, Player.getPlayerStamina());
		assertEquals(10, CCPrefs.getSafeInt(GameHost.activity(), CCPrefs.PLAYER_STAMINA));
	}

	@Test
	public void staminaRestoreStopsAtFullAndSavesNoTimeWhileFull() {
		statusScene();
		spendAllStamina(24 * 3600 * 1000L);
		FortConquerActivity.mStatusScene.handleEnergyRestore();
		assertEquals(Player.getPlayerFullStamina(), Player.getPlayerStamina());
		// Stamina spent right after a long full spell is not given back at once.
		Player.payArenaStam();
		FortConquerActivity.mStatusScene.handleEnergyRestore();
		assertEquals(Player.getPlayerFullStamina() - Player.getStamCost(), Player.getPlayerStamina());
	}

	@Test
	public void focusChangeBeforeTheStatusSceneIsBuiltIsSafe() {
		MainActivity activity = GameHost.start();
		// As while initializeGame runs: the scene exists but has not been built.
		FortConquerActivity.mStatusScene = new StatusScene(activity);
		spendAllStamina(3 * StatusScene.STAMINA_RESTORE_MS);
		GameHost.sController.windowFocusChanged(false);
		GameHost.sController.windowFocusChanged(true);
		GameHost.step(1);
		assertEquals(3, Player.getPlayerStamina());
	}

	@Test
	public void arenaEntryIsRefusedWhileStaminaIsShort() {
		statusScene();
		spendAllStamina(0);
		Player.updatePlayerStamina(Player.getStamCost() - 1);
		tap(ARENA);
		assertSame(FortConquerActivity.mStatusScene, FortConquerActivity.sCurrentScene);
		assertEquals(Player.getStamCost() - 1, Player.getPlayerStamina());

		Player.updatePlayerStamina(1);
		tap(ARENA);
		assertSame(FortConquerActivity.mArenaScene, FortConquerActivity.sCurrentScene);
	}

	@Test
	public void upgradeCostsFollowTheLevelAndTheHighestMineralLevelIsNotCharged() {
		MainActivity activity = GameHost.start();
		CCPrefs.setSafeInt(activity, CCPrefs.FORT_LEVEL, 3);
		CCPrefs.setSafeInt(activity, CCPrefs.MINERAL_LEVEL, 60);
		GameHost.stop();
		activity = upgradeScene();
		// Fort level 3 costs 1000 + 2 * 200 coins.
		Player.changeCoins(400);
		buyUpgrade(0);
		assertEquals(4, activity.mPlayer.getFortLevel());
		assertEquals(0, Player.getCoins());
		Player.changeCrystals(500);
		buyUpgrade(1);
		assertEquals(60, activity.mPlayer.getMineralsLevel());
		assertEquals(500, Player.getCrystals());
	}
}
