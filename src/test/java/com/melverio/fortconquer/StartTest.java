/*
 * Each test starts the game through GameHost, taps fixed screen points, then checks the shown
 * scene, the saved preferences and the static player state. Tests that use start mark today's
 * login gift as given, so coins begin at 1000 and crystals at 0. Tests that use launch leave it
 * unmarked, so the gift is granted.
 */
package com.melverio.fortconquer;

import static org.junit.Assert.*;

import android.os.SystemClock;

import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start and what it reaches: logo, start menu and its switches, Play, the daily gift, Back,
 * and progress kept across starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * One day in milliseconds, 86,400,000, used to set the clock to whole days.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void logoLeadsToStartMenu() {
		MainActivity activity = GameHost.start();
		assertSame(FortConquerActivity.mStartMenuScene, FortConquerActivity.sCurrentScene);
		assertSame(FortConquerActivity.mStartMenuScene, activity.getEngine().getScene());
	}

	@Test
	public void musicSwitchIsSavedAndApplied() {
		MainActivity activity = GameHost.start();
		// The first tap turns music off and the second turns it back on, in both the saved
		// preference and the sound player.
		GameHost.tap(708, 44);
		assertFalse(CCPrefs.isMusicEnabled(activity));
		assertFalse(FortConquerActivity.sSoundPlayer.isMusicEnabled());
		GameHost.tap(708, 44);
		assertTrue(CCPrefs.isMusicEnabled(activity));
		assertTrue(FortConquerActivity.sSoundPlayer.isMusicEnabled());
	}

	@Test
	public void soundSwitchIsSavedAndApplied() {
		MainActivity activity = GameHost.start();
		GameHost.tap(768, 44);
		assertFalse(CCPrefs.isSoundEnabled(activity));
		assertFalse(FortConquerActivity.sSoundPlayer.isSoundEnabled());
	}

	@Test
	public void playLeadsNewPlayerToTroopSelectionWithTutorial() {
		MainActivity activity = GameHost.start();
		// Play sits at (400, 320); two update steps let the scene change finish.
		GameHost.tap(400, 320);
		GameHost.step(2);
		assertSame(activity.mUnitSelectScene, FortConquerActivity.sCurrentScene);
		assertTrue(Guide.isConcerned());
		assertEquals(1, Guide.getCurrentStep());
		assertFalse(Guide.isHide());
	}

	@Test
	public void firstStartOfTheDayGrantsTheLoginGiftOnce() {
		MainActivity activity = GameHost.launch();
		// No purchase: billing answers unpaid, yet the gift is given, and the player is no buyer.
		assertEquals(1100, Player.getCoins());
		assertEquals(1, Player.getCrystals());
		assertEquals(0, CCPrefs.getSafeInt(activity, CCPrefs.BOUGHT_COIN));

		GameHost.stop();
		// The same day again: the saved login mark stops a second gift.
		GameHost.launch();
		assertEquals(1100, Player.getCoins());
		assertEquals(1, Player.getCrystals());
	}

	@Test
	public void loginGiftComesAgainOnTheSameDayOfALaterMonth() {
		// The clock here starts at 1 January 1970, 8:00 GMT+8: first 5 January, then 5 February.
		SystemClock.setCurrentTimeMillis(4 * DAY);
		GameHost.launch();
		assertEquals(1100, Player.getCoins());
		GameHost.stop();
		SystemClock.setCurrentTimeMillis(35 * DAY);
		GameHost.launch();
		// A later day grants the gift again on top of the kept 1100 coins.
		assertEquals(1200, Player.getCoins());
	}

	@Test
	public void backOnStartMenuEndsTheGame() {
		MainActivity activity = GameHost.start();
		GameHost.back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void progressIsRestoredAtNextStart() {
		MainActivity activity = GameHost.start();
		ArrayList cards = activity.mPlayer.getAllCards();
		assertEquals(4, cards.size());
		Player.changeCoins(234);
		Player.changeCrystals(7);
		// Passing levels up to 4 of chapter 0 makes stage 5 current at the next start.
		CCPrefs.setLevelPassed(activity, 0, 4);
		activity.mPlayer.getChosenCards().add((Card) cards.get(1));
		activity.mPlayer.saveChosenCard();
		// Music is switched off here and checked after the restart.
		GameHost.tap(708, 44);
		String cardsBefore = cards.toString();
		String goodsBefore = java.util.Arrays.toString(Player.sAllGoods);
		GameHost.stop();

		activity = GameHost.start();
		// The 1000 starting coins plus 234, with no gift, since start marks today.
		assertEquals(1234, Player.getCoins());
		assertEquals(7, Player.getCrystals());
		assertEquals(5, FortConquerActivity.sCurrentStage);
		assertEquals(cardsBefore, activity.mPlayer.getAllCards().toString());
		// Element 1 of the split card list is the card chosen above; replace strips a trailing
		// bracket.
		assertEquals(cardsBefore.split(", ")[1].replace("]", ""), activity.mPlayer.getChosenCards().get(0).toString());
		assertEquals(goodsBefore, java.util.Arrays.toString(Player.sAllGoods));
		assertFalse(FortConquerActivity.sSoundPlayer.isMusicEnabled());
	}
}
