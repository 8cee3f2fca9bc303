package com.melverio.fortconquer.component;

import com.melverio.fortconquer.scenes.SmartEntity;
import com.melverio.fortconquer.scenes.SmartScene;

/**
 * The coin and crystal totals shown at the top of the menu scenes.
 */
public class CoinBarEntity extends SmartEntity {

	/**
	 * @param style
	 *            0 shop, 1 evolve, 2 unit select
	 */
	public CoinBarEntity(SmartScene owner, int style) {
		throw new UnsupportedOperationException();
	}

	public void updateText() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Refreshes whichever bar is showing.
	 */
	public static void updateCurText() {
		throw new UnsupportedOperationException();
	}
}
