/*
 * Rectangle of the cover sprite drawn over the card area's right edge.
 */
package com.melverio.fortconquer.scenes;

public interface ShopScene$POS$AREA_RIGHT_COVER {
		int X = 775;
		int Y = 86;
		int W = 25;
		int H = 340;
	}
