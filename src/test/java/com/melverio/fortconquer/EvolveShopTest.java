package com.melverio.fortconquer;

import static org.junit.Assert.*;

import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.Unit;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Evolve and the shop, reached from the troop selection: evolving three cards into one, buying,
 * selling, refreshing the goods, leaving both scenes, and the tutorial's steps through them.
 */
@RunWith(RobolectricTestRunner.class)
public class EvolveShopTest {

	/** Screen centres of the troop selection's Evolve and Market buttons. */
	private static final float[] EVOLVE = { 555, 283 }, MARKET = { 630, 160 };
	/** Screen centres of the evolve scene's Evolve and Super evolve buttons. */
	private static final float[] EVO = { 703, 436 }, SUPER_EVO = { 507, 436 };

	/** Starts as a player done with the tutorial who owns extra whole cards of the given races, on the troop selection. */
	private static MainActivity troopSelection(int... races) {
		MainActivity activity = GameHost.start();
		Guide.jump(13);
		for (int race : races) {
			activity.mPlayer.getAllCards().add(Card.genCardForNewbie(race));
		}
		GameHost.tap(400, 320);
		GameHost.step(2);
		assertSame(activity.mUnitSelectScene, FortConquerActivity.sCurrentScene);
		return activity;
	}

	/** The troop selection's Evolve, then the first three cards of camp 0 as head, chest and limbs. */
	private static MainActivity pickThreeOfCamp0() {
		MainActivity activity = troopSelection(1);
		GameHost.tap(EVOLVE[0], EVOLVE[1]);
		GameHost.step(2);
		assertSame(activity.mUnitEvolveScene, FortConquerActivity.sCurrentScene);
		pickFirstThree();
		GameHost.step(10);
		return activity;
	}

	/** Taps the first three cards of the open camp: head, chest and limbs. */
	private static void pickFirstThree() {
		for (int i = 0; i < 3; i++) {
			GameHost.tap(185 + 165 * i, 217);
		}
	}

	/** Head, chest and limbs races of a saved card ("id,head,chest,limbs,..."). */
	private static String races(String saved) {
		String[] v = saved.split(",");
		return v[1] + "," + v[2] + "," + v[3];
	}

	private static Card last(List cards) {
		return (Card) cards.get(cards.size() - 1);
	}

	@Test
	public void evolveMakesOneCardOfThreeForFreeAndBackLeaves() {
		MainActivity activity = pickThreeOfCamp0();
		List cards = activity.mPlayer.getAllCards();
		// Newbie cards are whole units of one race: races 0, 2 and the added 1, in the grid's order.
		GameHost.tap(EVO[0], EVO[1]);
		assertEquals(3, cards.size());
		assertEquals("0,2,1", races(last(cards).toString()));
		assertEquals(1000, Player.getCoins());
		assertEquals(3, CCPrefs.getCardNum(activity));
		assertEquals(last(cards).toString(), CCPrefs.getCard(activity, 2));

		// A tap dismisses the new card's show; Back leaves for the troop selection.
		GameHost.step(10);
		GameHost.tap(400, 240);
		GameHost.back();
		GameHost.step(1);
		assertSame(activity.mUnitSelectScene, FortConquerActivity.sCurrentScene);
	}

	@Test
	public void backDuringTheNewCardShowLeavesNoOverlayOnTheNextEntry() {
		MainActivity activity = pickThreeOfCamp0();
		List cards = activity.mPlayer.getAllCards();
		GameHost.tap(EVO[0], EVO[1]);
		GameHost.back();
		GameHost.step(1);
		cards.add(Card.genCardForNewbie(0));
		cards.add(Card.genCardForNewbie(0));
		GameHost.tap(EVOLVE[0], EVOLVE[1]);
		GameHost.step(2);
		// The first tap already picks a card: three cards of camp 0 evolve into one.
		pickFirstThree();
		GameHost.tap(EVO[0], EVO[1]);
		assertEquals(3, cards.size());
	}

	@Test
	public void superEvolvePaysCrystalsAndIsRefusedWhenShort() {
		MainActivity activity = pickThreeOfCamp0();
		List cards = activity.mPlayer.getAllCards();
		// Stage 1: a dragon card's base value is 20, so min(150, round(30 * 0.75)) = 23, halved off camp 2.
		int price = 23 / 2;
		Player.changeCrystals(price - 1);
		GameHost.tap(SUPER_EVO[0], SUPER_EVO[1]);
		GameHost.step(1);
		assertSame(activity.mCoinStoreScene, FortConquerActivity.sCurrentScene);
		assertEquals(5, cards.size());
		assertEquals(price - 1, Player.getCrystals());

		GameHost.back();
		GameHost.step(1);
		assertSame(activity.mUnitEvolveScene, FortConquerActivity.sCurrentScene);
		pickFirstThree();
		Player.changeCrystals(1);
		GameHost.tap(SUPER_EVO[0], SUPER_EVO[1]);
		assertEquals(3, cards.size());
		assertEquals(0, Player.getCrystals());
		assertEquals(0, CCPrefs.getSafeInt(activity, CCPrefs.TOTAL_CRYSTAL));

		// Back from the evolve scene goes on to the troop selection, not back to the coin store.
		GameHost.step(10);
		GameHost.tap(400, 240);
		GameHost.back();
		GameHost.step(1);
		assertSame(activity.mUnitSelectScene, FortConquerActivity.sCurrentScene);
	}

	@Test
	public void superEvolveOfDragonsCostsTheWholePrice() {
		MainActivity activity = troopSelection(16, 17, 18);
		GameHost.tap(EVOLVE[0], EVOLVE[1]);
		GameHost.step(2);
		GameHost.tap(57, 288);
		pickFirstThree();
		Player.changeCrystals(23);
		GameHost.tap(SUPER_EVO[0], SUPER_EVO[1]);
		assertEquals(0, Player.getCrystals());
		assertEquals("16,17,18", races(last(activity.mPlayer.getAllCards()).toString()));
	}

	/** The quality Unit.setNewUnitProps gives a card of the given race, health and dps. */
	private static int quality(int race, float hp, float dps) {
		Unit unit = new Unit(race, race, race, true);
		unit.setKeyValues(hp, dps, unit.getSpeed());
		return Card.getQualifyViaLevelDelta(unit.calcLevelFromAttr() - Card.getCardStandardLevel());
	}

	@Test
	public void averageCardsOfCamps0And1RateBronzeAtStage1() {
		GameHost.start();
		// The mean health and dps of random goods at stage 1: camp 0 353 and 31, camp 1 533 and 41.
		assertEquals(0, quality(0, 353, 31));
		assertEquals(0, quality(8, 533, 41));
	}

	/**
	 * Opens the shop from the troop selection's Market button. No lucky dragon this time: slots 1
	 * and 2 are empty, so the goods show pack, dragon, then cards bought with coins.
	 */
	private static MainActivity shop(int... races) {
		MainActivity activity = troopSelection(races);
		Player.sAllGoods[1] = Player.sAllGoods[2] = null;
		GameHost.tap(MARKET[0], MARKET[1]);
		GameHost.step(2);
		assertSame(activity.mShopScene, FortConquerActivity.sCurrentScene);
		return activity;
	}

	/** Taps the good of a goods slot (empty slots close up; four show), then the dialog's OK. */
	private static void buy(int slot) {
		int shown = 0;
		for (int i = 0; i < slot; i++) {
			shown += Player.sAllGoods[i] != null ? 1 : 0;
		}
		GameHost.tap(182 + 165 * shown, 250);
		GameHost.tap(310, 335);
	}

	@Test
	public void buyPaysCoinsOrCrystalsAndIsRefusedWhenShort() {
		MainActivity activity = shop();
		List cards = activity.mPlayer.getAllCards();
		Card good = Player.sAllGoods[4];
		assertFalse(good.useCrystalToBuy());
		Player.changeCoins(good.getValue() - 1 - Player.getCoins());
		buy(4);
		assertEquals(4, cards.size());
		assertSame(good, Player.sAllGoods[4]);
		assertEquals(good.getValue() - 1, Player.getCoins());

		Player.changeCoins(1);
		buy(4);
		assertEquals(0, Player.getCoins());
		assertEquals(good, last(cards));
		assertNull(Player.sAllGoods[4]);
		assertNull(CCPrefs.getGood(activity, 4));
		assertEquals(5, CCPrefs.getCardNum(activity));
		assertEquals(good.toString(), CCPrefs.getCard(activity, 4));

		// The dragon card is paid in crystals.
		Card dragon = Player.sAllGoods[3];
		assertTrue(dragon.useCrystalToBuy());
		Player.changeCrystals(dragon.getValue());
		buy(3);
		assertEquals(0, Player.getCrystals());
		assertEquals(dragon, last(cards));
		assertEquals(6, CCPrefs.getCardNum(activity));
	}

	@Test
	public void buyIsRefusedWhenTheBagIsFull() {
		// 36 cards with these 32.
		MainActivity activity = shop(new int[32]);
		List cards = activity.mPlayer.getAllCards();
		Player.changeCoins(100000);
		Player.changeCrystals(1000);
		// The troop pack brings 8 cards: refused above 32.
		buy(0);
		assertEquals(36, cards.size());
		assertEquals(1000, Player.getCrystals());
		assertNotNull(Player.sAllGoods[0]);
		for (int i = 4; i < 8; i++) {
			buy(i);
		}
		assertEquals(40, cards.size());
		int coins = Player.getCoins();
		buy(8);
		assertEquals(40, cards.size());
		assertEquals(coins, Player.getCoins());
		assertNotNull(Player.sAllGoods[8]);
	}

	@Test
	public void sellPaysTheCardsPriceAndDropsItFromTheChosen() {
		MainActivity activity = shop();
		List cards = activity.mPlayer.getAllCards();
		// The sell list shows the best price first.
		Card best = (Card) cards.get(0);
		for (Object card : cards) {
			best = ((Card) card).getRecycleValue() > best.getRecycleValue() ? (Card) card : best;
		}
		activity.mPlayer.getChosenCards().add(best.deepCopyWithoutScale());
		GameHost.tap(57, 218);
		GameHost.tap(182, 250);
		GameHost.tap(310, 335);
		assertEquals(3, cards.size());
		assertFalse(cards.contains(best));
		assertTrue(activity.mPlayer.getChosenCards().isEmpty());
		assertEquals(1000 + best.getRecycleValue(), Player.getCoins());
		assertEquals(3, CCPrefs.getCardNum(activity));
	}

	@Test
	public void sellIsRefusedForTheLastCard() {
		MainActivity activity = shop();
		List cards = activity.mPlayer.getAllCards();
		cards.subList(1, cards.size()).clear();
		GameHost.tap(57, 218);
		GameHost.tap(182, 250);
		GameHost.tap(310, 335);
		assertEquals(1, cards.size());
		assertEquals(1000, Player.getCoins());
	}

	@Test
	public void refreshBuysNewGoodsForCrystalsAndBackReturnsToTroopSelection() {
		MainActivity activity = shop();
		Card old = Player.sAllGoods[3];
		// Stage 1: 4 times the base crystal, 1.
		Player.changeCrystals(3);
		GameHost.tap(680, 442);
		GameHost.step(1);
		assertSame(activity.mCoinStoreScene, FortConquerActivity.sCurrentScene);
		assertSame(old, Player.sAllGoods[3]);
		GameHost.back();
		GameHost.step(1);
		assertSame(activity.mShopScene, FortConquerActivity.sCurrentScene);

		Player.changeCrystals(1);
		GameHost.tap(680, 442);
		assertEquals(0, Player.getCrystals());
		assertNotEquals(old, Player.sAllGoods[3]);
		assertEquals(Player.sAllGoods[3].toString(), CCPrefs.getGood(activity, 3));

		GameHost.back();
		GameHost.step(1);
		assertSame(activity.mUnitSelectScene, FortConquerActivity.sCurrentScene);
	}

	@Test
	public void tutorialTakesThePlayerThroughShopAndEvolve() {
		MainActivity activity = GameHost.start();
		// After the first won battle.
		Guide.jump(5);
		Guide.saveProgress();
		GameHost.tap(400, 320);
		GameHost.step(2);
		assertEquals(6, Guide.getCurrentStep());
		// Goods are random: the first card bought with coins is made a plain bronze griffin of camp 1.
		Card good = Player.sAllGoods[4] = new Card(new Unit(12, 12, 12, true));

		GameHost.tap(MARKET[0], MARKET[1]);
		GameHost.step(2);
		assertEquals(7, Guide.getCurrentStep());
		// The arrow marks a camp 1 card the player can pay for.
		GameHost.tap(Guide.instance.sArrowV.getX() + Guide.instance.sArrowV.getWidth() / 2, 250);
		assertEquals(8, Guide.getCurrentStep());
		GameHost.tap(310, 335);
		assertEquals(9, Guide.getCurrentStep());
		assertEquals(good, last(activity.mPlayer.getAllCards()));

		GameHost.back();
		GameHost.step(1);
		assertSame(activity.mUnitSelectScene, FortConquerActivity.sCurrentScene);
		assertEquals(9, Guide.getCurrentStep());
		GameHost.tap(EVOLVE[0], EVOLVE[1]);
		GameHost.step(2);
		assertEquals(10, Guide.getCurrentStep());
		// Camp 1 is open: the two starter cards of camp 1 and the one bought.
		pickFirstThree();
		assertEquals(11, Guide.getCurrentStep());
		GameHost.tap(EVO[0], EVO[1]);
		assertEquals(3, activity.mPlayer.getAllCards().size());
		assertTrue(Guide.isHide());
		assertEquals(11, CCPrefs.getInt(activity, "guide_step", 0));

		GameHost.step(10);
		GameHost.tap(400, 240);
		GameHost.back();
		GameHost.step(1);
		assertSame(activity.mUnitSelectScene, FortConquerActivity.sCurrentScene);
	}
}
