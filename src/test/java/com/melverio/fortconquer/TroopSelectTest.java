/*
 * Drives the troop selection scene through a Robolectric-run activity. Each test starts the game
 * with GameHost, taps Play at (400, 320) and steps the engine. It then sends taps at fixed screen
 * points and checks the player's chosen cards, bag size, coins, the current scene and the tutorial
 * step. Between a tap and a check that depends on later work, tests step the engine or idle the
 * main looper.
 */
package com.melverio.fortconquer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.scenes.UnitSelectScene;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;

import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The troop selection: choosing troops by touch, pages, unlocking slots, the tutorial's steps
 * there, and Back with the exit question.
 */
@RunWith(RobolectricTestRunner.class)
public class TroopSelectTest {

	/** Starts, taps Play and returns the troop selection. */
	private static UnitSelectScene troops() {
		MainActivity activity = GameHost.start();
		GameHost.tap(400, 320);
		GameHost.step(2);
		return activity.mUnitSelectScene;
	}

	/** Taps grid card i (0..7) of the page shown. */
	private static void tapCard(int i) {
		// Four cards a row, 100 apart from x 103, and two rows 150 apart from y 145: i = 5 gives
		// (203, 295).
		GameHost.tap(103 + 100 * (i % 4), 145 + 150 * (i / 4));
	}

	/** Taps slot i of the chosen troops. */
	private static void tapSlot(int i) {
		// Slots sit in one row at y 437, 75 apart from x 273, so slot 3 is at (498, 437).
		GameHost.tap(273 + 75 * i, 437);
	}

	@Test
	public void troopsAreChosenAndUnchosenByTouch() {
		troops();
		Player player = GameHost.activity().mPlayer;
		tapCard(1);
		tapCard(2);
		assertEquals(2, player.getChosenCards().size());
		// The chosen card must be one of the player's cards.
		assertTrue(player.getAllCards().contains(player.getChosenCards().get(1)));
		// Tapping slot 0 takes its card back out of the chosen troops.
		tapSlot(0);
		assertEquals(1, player.getChosenCards().size());
		// A blank card of the page chooses nothing.
		tapCard(5);
		assertEquals(1, player.getChosenCards().size());
	}

	@Test
	public void arrowsTurnPagesOfCards() {
		MainActivity activity = GameHost.start();
		for (int i = 0; i < 6; i++) {
			activity.mPlayer.getAllCards().add(Card.genRandomCard());
		}
		GameHost.tap(400, 320);
		GameHost.step(2);
		// Ten cards: page 1 holds the last two, the rest is blank.
		GameHost.tap(495, 240);
		tapCard(1);
		assertEquals(1, activity.mPlayer.getChosenCards().size());
		tapCard(2);
		assertEquals(1, activity.mPlayer.getChosenCards().size());
		// Tapping at (35, 240) returns to the first page, where card 2 holds a real card and is
		// chosen.
		GameHost.tap(35, 240);
		tapCard(2);
		assertEquals(2, activity.mPlayer.getChosenCards().size());
	}

	@Test
	public void startWithNoTroopsIsRefusedWithTip() {
		UnitSelectScene scene = troops();
		// (740, 430) is the start button; with no troops the scene stays current.
		GameHost.tap(740, 430);
		GameHost.step(2);
		assertSame(scene, FortConquerActivity.sCurrentScene);
		// The tip is the text attached last to the scene; twenty steps later it is gone.
		assertTrue(scene.getLastChild() instanceof Text);
		GameHost.step(20);
		assertFalse(scene.getLastChild() instanceof Text);
	}

	@Test
	public void upgradeWithNoTroopsTellsToChooseFirst() {
		troops();
		GameHost.tap(705, 283);
		GameHost.step(1);
		// The toast is posted to the main looper, so the looper is idled before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Choose units first", ShadowToast.getTextOfLatestToast());
		assertTrue(Guide.isHide());
	}

	@Test
	public void choosingIsRefusedTwiceForOneCardAndBeyondTheBag() {
		troops();
		Player player = GameHost.activity().mPlayer;
		tapCard(0);
		tapCard(0);
		assertEquals(1, player.getChosenCards().size());
		tapCard(1);
		tapCard(2);
		tapCard(3);
		// Four distinct cards were tapped but only three are kept, matching the starting bag of 3
		// asserted in another test.
		assertEquals(3, player.getChosenCards().size());
	}

	@Test
	public void slotIsUnlockedWithCoinsAndSaved() {
		troops();
		// The player starts with 1000 coins, as the short-of-coins test shows, so 24000 less 4000
		// for this slot leaves 20000.
		Player.changeCoins(23000);
		tapSlot(3);
		// (310, 335) is the unlock dialog's confirm button.
		GameHost.tap(310, 335);
		assertEquals(4, GameHost.activity().mPlayer.getBagNumber());
		assertEquals(20000, Player.getCoins());
		// The next slot costs 20000.
		tapSlot(4);
		GameHost.tap(310, 335);
		assertEquals(5, GameHost.activity().mPlayer.getBagNumber());
		assertEquals(0, Player.getCoins());
		tapCard(0);
		tapCard(1);
		tapCard(2);
		tapCard(3);
		assertEquals(4, GameHost.activity().mPlayer.getChosenCards().size());
		GameHost.stop();
		// A fresh start still has a bag of 5, so the unlock was saved.
		assertEquals(5, GameHost.start().mPlayer.getBagNumber());
	}

	@Test
	public void unlockShortOfCoinsOpensCoinStoreAndStartStillWorks() {
		UnitSelectScene scene = troops();
		tapSlot(3);
		GameHost.tap(310, 335);
		GameHost.step(1);
		assertSame(GameHost.activity().mCoinStoreScene, FortConquerActivity.sCurrentScene);
		// With only the starting 1000 coins the unlock fails: the bag stays at 3, nothing is spent
		// and the coin store opens.
		assertEquals(3, GameHost.activity().mPlayer.getBagNumber());
		assertEquals(1000, Player.getCoins());
		// Back from the store returns to troop selection, where one chosen card is enough to reach
		// the game scene.
		GameHost.back();
		GameHost.step(2);
		assertSame(scene, FortConquerActivity.sCurrentScene);
		tapCard(0);
		GameHost.tap(740, 430);
		GameHost.step(2);
		assertSame(FortConquerActivity.mGameScene, FortConquerActivity.sCurrentScene);
	}

	@Test
	public void cancelAndBackCloseTheUnlockDialogUnpaid() {
		UnitSelectScene scene = troops();
		Player.changeCoins(9000);
		tapSlot(3);
		assertTrue(scene.bIsShowingDialog);
		// The dialog takes every touch while shown.
		tapCard(0);
		assertEquals(0, GameHost.activity().mPlayer.getChosenCards().size());
		// (490, 335) is the cancel button, beside confirm at (310, 335).
		GameHost.tap(490, 335);
		assertFalse(scene.bIsShowingDialog);
		tapSlot(3);
		GameHost.back();
		GameHost.step(1);
		assertFalse(scene.bIsShowingDialog);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// 9000 plus the starting 1000 is still 10000, so neither cancel nor Back charged anything.
		assertEquals(10000, Player.getCoins());
		assertEquals(3, GameHost.activity().mPlayer.getBagNumber());
		tapCard(0);
		assertEquals(1, GameHost.activity().mPlayer.getChosenCards().size());
	}

	@Test
	public void backAsksToExitAndConfirmingEndsTheGame() {
		troops();
		MainActivity activity = GameHost.activity();
		GameHost.back();
		GameHost.step(1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The negative button keeps the activity running; after a second Back, the positive button
		// finishes it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		GameHost.back();
		GameHost.step(1);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tutorialMarksStartAtThreeTroops() {
		troops();
		assertEquals(1, Guide.getCurrentStep());
		tapCard(0);
		tapCard(1);
		assertEquals(1, Guide.getCurrentStep());
		// The step moves from 1 to 2 only when the third troop is chosen.
		tapCard(2);
		assertEquals(2, Guide.getCurrentStep());
		assertFalse(Guide.isHide());
		GameHost.tap(740, 430);
		GameHost.step(1);
		assertSame(FortConquerActivity.mGameScene, FortConquerActivity.sCurrentScene);
	}

	@Test
	public void tutorialEndsOnTroopSelectionAndIsNotShownAgain() {
		MainActivity activity = GameHost.start();
		// Back from the evolution at step 11.
		Guide.jump(11);
		// Saving step 11 makes the next entry to troop selection show the guide, which is at step
		// 13 there.
		Guide.saveProgress();
		GameHost.tap(400, 320);
		GameHost.step(2);
		assertEquals(13, Guide.getCurrentStep());
		assertFalse(Guide.isHide());
		// Tapping (650, 300) dismisses the guide and marks the tutorial completed.
		GameHost.tap(650, 300);
		assertTrue(Guide.isHide());
		assertTrue(activity.isTutorialCompleted());
		GameHost.stop();
		// After a restart the saved completion keeps the guide hidden.
		GameHost.start();
		GameHost.tap(400, 320);
		GameHost.step(2);
		assertTrue(Guide.hasGuideDone());
		assertTrue(Guide.isHide());
	}
}
