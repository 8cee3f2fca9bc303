package com.melverio.fortconquer.units;

public class UnitFactory {

	/** Builds the card of a new unit from the head, chest and limbs of three cards. */
	public static Card evolveCards(Card head, Card chest, Card limbs, boolean superEvolve) {
		throw new UnsupportedOperationException();
	}
}
