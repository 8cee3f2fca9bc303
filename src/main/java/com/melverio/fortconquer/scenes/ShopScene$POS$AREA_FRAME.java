/*
 * Screen position of the shop's framed card area; X and Y place the left frame piece.
 */
package com.melverio.fortconquer.scenes;

public interface ShopScene$POS$AREA_FRAME {
		int X = 70;
		int Y = 87;
		int W = 722;
	}
