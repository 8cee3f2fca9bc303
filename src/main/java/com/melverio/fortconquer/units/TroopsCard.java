package com.melverio.fortconquer.units;

/**
 * A shop good without a unit: buying it yields eight cards.
 */
public class TroopsCard extends Card {

	public TroopsCard() {
		throw new UnsupportedOperationException();
	}
}
