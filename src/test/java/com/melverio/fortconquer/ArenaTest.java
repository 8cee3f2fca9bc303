package com.melverio.fortconquer;

import static org.junit.Assert.*;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.fortconquer.component.LoadingCircle;
import com.melverio.fortconquer.scenes.ArenaCompleteDlg;
import com.melverio.fortconquer.scenes.ArenaScene;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The arena: the search for an enemy, Attack, the result dialog and the record it keeps, and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class ArenaTest {

	/** Starts the launcher with all starter cards chosen, each given the health and attack wanted. */
	private static MainActivity startWith(float stat) {
		MainActivity activity = GameHost.start();
		for (Object card : activity.mPlayer.getAllCards()) {
			Unit unit = ((Card) card).getUnit();
			unit.setKeyValues(stat, stat, unit.getSpeed());
			activity.mPlayer.getChosenCards().add((Card) card);
		}
		return activity;
	}

	/** Opens the status scene and taps its arena button. */
	private static void enter() {
		FortConquerActivity.mStatusScene.setupScene();
		GameHost.step(1);
		GameHost.tap(400, 368);
		GameHost.step(1);
	}

	private static ArenaScene arena() {
		return FortConquerActivity.mArenaScene;
	}

	private static boolean shows(Class<?> type) {
		for (int i = 0; i < arena().getChildCount(); i++) {
			if (type.isInstance(arena().getChild(i)) && arena().getChild(i).isVisible()) {
				return true;
			}
		}
		return false;
	}

	/** Steps through the search (1 to 5 s) until the Attack button shows. */
	private static void search() {
		for (int i = 0; i < 60 && !shows(ComposedAnimatedButton.class); i++) {
			GameHost.step(1);
		}
		assertFalse(shows(LoadingCircle.class));
		assertTrue(shows(ComposedAnimatedButton.class));
	}

	/** Taps Attack and steps until the result dialog shows. */
	private static void fight() {
		GameHost.tap(400, 220);
		for (int i = 0; i < 1200 && !shows(ArenaCompleteDlg.class); i++) {
			GameHost.step(1);
		}
		assertTrue(shows(ArenaCompleteDlg.class));
	}

	@Test
	public void arenaBattleRunsFromTheSearchThroughAttackToTheRecordedResult() {
		MainActivity activity = startWith(300);
		enter();
		assertSame(arena(), FortConquerActivity.sCurrentScene);
		assertTrue(shows(LoadingCircle.class));
		assertEquals(30, Player.getPlayerStamina());

		search();
		assertEquals(20, CCPrefs.getSafeInt(activity, CCPrefs.PLAYER_STAMINA));
		fight();
		int won = CCPrefs.getSafeInt(activity, CCPrefs.ARENA_WON);
		assertEquals(1, won + CCPrefs.getSafeInt(activity, CCPrefs.ARENA_LOST));
		assertEquals(won == 1 ? Player.EXP_ARENA_WIN : Player.EXP_ARENA_LOSE, CCPrefs.getSafeInt(activity, CCPrefs.PLAYER_EXP));
	}

	@Test
	public void backIsIgnoredDuringABattleAndLeavesTheArenaOutsideOne() {
		startWith(300);
		enter();
		search();
		GameHost.tap(400, 220);
		GameHost.step(3);
		GameHost.back();
		GameHost.step(1);
		assertSame(arena(), FortConquerActivity.sCurrentScene);

		fight();
		GameHost.back();
		GameHost.step(1);
		assertSame(FortConquerActivity.mStatusScene, FortConquerActivity.sCurrentScene);
	}

	@Test
	public void winAndLossAreEachRecordedWithTheirExperienceAndEachFightCostsStamina() {
		MainActivity activity = startWith(100000);
		enter();
		search();
		fight();
		assertEquals(1, Player.getArenaWon());
		assertEquals(Player.EXP_ARENA_WIN, Player.getPlayerExp());

		// Attack on the dialog fights again; this time the player's cards are no match.
		for (Object card : activity.mPlayer.getChosenCards()) {
			((Card) card).getUnit().setKeyValues(1, 1, 10);
		}
		GameHost.tap(325, 325);
		GameHost.step(1);
		assertFalse(shows(ArenaCompleteDlg.class));
		search();
		assertEquals(10, CCPrefs.getSafeInt(activity, CCPrefs.PLAYER_STAMINA));
		fight();
		assertEquals(1, CCPrefs.getSafeInt(activity, CCPrefs.ARENA_WON));
		assertEquals(1, CCPrefs.getSafeInt(activity, CCPrefs.ARENA_LOST));
		assertEquals(1, Player.getArenaLostLasted());
		assertEquals(Player.EXP_ARENA_WIN + Player.EXP_ARENA_LOSE, CCPrefs.getSafeInt(activity, CCPrefs.PLAYER_EXP));
	}

	@Test
	public void attackAgainWithoutEnoughStaminaLeavesInsteadOfFightingFree() {
		startWith(100000);
		enter();
		search();
		fight();
		Player.updatePlayerStamina(-Player.getPlayerStamina() + Player.getStamCost() - 1);
		GameHost.tap(325, 325);
		GameHost.step(1);
		assertSame(FortConquerActivity.mStatusScene, FortConquerActivity.sCurrentScene);
		assertEquals(Player.getStamCost() - 1, Player.getPlayerStamina());
	}

	@Test
	public void aRoundAfterBothAttackersFallTogetherStartsOnceAndTakesItsFullTime() {
		MainActivity activity = startWith(300);
		enter();
		search();
		// Every card hits as hard as it can take (camp 2 hits 1.5 times its attack), so each round
		// both attackers fall together and both sides scroll.
		for (int i = 0; i < arena().getChildCount(); i++) {
			if (arena().getChild(i) instanceof Card) {
				Unit unit = ((Card) arena().getChild(i)).getUnit();
				unit.setKeyValues(300, unit.getCamp() == 2 ? 200 : 300, unit.getSpeed());
			}
		}
		Unit first = ((Card) activity.mPlayer.getChosenCards().get(0)).getUnit();
		Unit second = ((Card) activity.mPlayer.getChosenCards().get(1)).getUnit();
		GameHost.tap(400, 220);
		for (int i = 0; i < 100 && first.getHealth() > 0; i++) {
			GameHost.step(1);
		}
		// 1 s of health bars, 0.2 s of scrolling and a 0.65 s attack: a round started twice runs
		// its attack at double speed and lands 0.3 s early.
		GameHost.step(18);
		assertEquals(300, second.getHealth(), 0);
		GameHost.step(2);
		assertEquals(0, second.getHealth(), 0);
	}
}
