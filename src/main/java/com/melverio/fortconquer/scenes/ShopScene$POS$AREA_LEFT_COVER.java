/*
 * Rectangle of the cover sprite drawn over the card area's left edge.
 */
package com.melverio.fortconquer.scenes;

public interface ShopScene$POS$AREA_LEFT_COVER {
		int X = 0;
		int Y = 86;
		int W = 90;
		int H = 340;
	}
