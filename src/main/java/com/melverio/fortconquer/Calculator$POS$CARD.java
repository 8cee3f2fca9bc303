package com.melverio.fortconquer;

/**
 * Pixel offsets, scaled by the unit's scale rate in Calculator.fixCardPos. Unset entries stay 0.
 * Both tables have 20 slots, so race indices must be 0 to 19.
 */
public interface Calculator$POS$CARD {

	// x offsets indexed by chest race
	int[] X_SHIFT = buildXShift();
	// y offsets indexed by limb race
	int[] Y_SHIFT = buildYShift();

	static int[] buildXShift() {
		int[] xShift = new int[20];
		xShift[3] = -5;
		xShift[8] = -40;
		xShift[9] = -36;
		xShift[10] = -37;
		xShift[11] = -34;
		xShift[12] = -36;
		xShift[13] = -40;
		xShift[14] = -40;
		xShift[15] = -48;
		xShift[16] = -40;
		xShift[17] = -40;
		xShift[18] = -40;
		xShift[19] = -40;
		return xShift;
	}

	static int[] buildYShift() {
		int[] yShift = new int[20];
		yShift[0] = 12;
		yShift[1] = 20;
		yShift[2] = 18;
		yShift[3] = 20;
		yShift[4] = 15;
		yShift[5] = 20;
		yShift[6] = 16;
		yShift[7] = 20;
		yShift[8] = 8;
		yShift[11] = 4;
		yShift[12] = -12;
		yShift[14] = -3;
		yShift[16] = 40;
		yShift[17] = 40;
		yShift[18] = 40;
		yShift[19] = 40;
		return yShift;
	}
}
