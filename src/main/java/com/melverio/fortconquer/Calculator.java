package com.melverio.fortconquer;

import com.melverio.fortconquer.units.Card;

public final class Calculator {

	/**
	 * CATAPULT_BASE plus CATAPULT_PER per level above 1: level 1 costs 1000, level 2 costs 2500.
	 */
	public static int catapultUpgrade(int level) {
		return level * Calculator$ECONOMY.CATAPULT_PER
				+ Calculator$ECONOMY.CATAPULT_BASE - Calculator$ECONOMY.CATAPULT_PER;
	}

	public static int evolveCoin(Card c1, Card c2, Card c3) {
		int it = 0;
		return it;
	}

	public static float[] fixCardPos(float x, float y, Card card) {
		float[] pos = new float[2];
		float scale = card.getUnit().getScaleRate();
		pos[0] = x + scale * Calculator$POS$CARD.X_SHIFT[card.getUnit().getChestRace()];
		pos[1] = y + scale * Calculator$POS$CARD.Y_SHIFT[card.getUnit().getLimbRace()];
		return pos;
	}

	/**
	 * Level 1 costs 1000, level 3 costs 1400.
	 */
	public static int fortUpgrade(int level) {
		return level * Calculator$ECONOMY.FORT_PER + Calculator$ECONOMY.FORT_BASE - Calculator$ECONOMY.FORT_PER;
	}

	public static int mineralsUpgrade(int level) {
		// Level 1 gives 10, level 38 gives 158, level 39 and up give 160.
		int point = (level - 1) * Calculator$ECONOMY.MINERAL_LV_INCR + Calculator$ECONOMY.MINERAL_LV_CRYSTAL;		
		if(point<Calculator$ECONOMY.MINERAL_LV_MAX)
			return point;		
		return Calculator$ECONOMY.MINERAL_LV_MAX;
	}

	private Calculator() {
	}

}
