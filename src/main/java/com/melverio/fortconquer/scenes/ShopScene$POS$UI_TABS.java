/*
 * Tab button positions indexed by tab: 0 is buy, 1 is sell.
 */
package com.melverio.fortconquer.scenes;

public interface ShopScene$POS$UI_TABS {
		int[] X = {25, 25};
		int[] Y = {115, 185};
	}
