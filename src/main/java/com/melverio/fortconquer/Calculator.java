/*
 * Holds pure static formulas for upgrade costs and mineral gain, plus per-race pixel offsets used
 * to position card sprites. The ECONOMY constants feed the formulas. fixCardPos scales an X offset
 * chosen by the card unit's chest race and a Y offset chosen by its limb race. The class cannot be
 * instantiated.
 */
package com.melverio.fortconquer;

import com.melverio.fortconquer.units.Card;

public final class Calculator {

	public interface ECONOMY {

		//catapult
		int CATAPULT_BASE = 1000;
		int CATAPULT_PER = 1500;
		
		//mineral
		int MINERAL_BASE = 1800;
		int MINERAL_PER = 700;
		int MINERAL_LV_CRYSTAL = 10;
		int MINERAL_LV_MAX = 160;
		int MINERAL_LV_INCR = 4;


		//card pack
		int[] UNLOCK_PACK = {4000, 20000, 100000};

		int FORT_BASE = 1000;
		int FORT_PER = 200;

	}

	/**
	 * Has no members of its own; card offsets live in CARD.
	 */
	public interface POS {
		public interface CARD {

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
	}

	/**
	 * Cost grows linearly from CATAPULT_BASE: 1000 + (level - 1) * 1500, so level 1 costs 1000 and
	 * level 3 costs 4000.
	 */
	public static int catapultUpgrade(int level) {
		return level * ECONOMY.CATAPULT_PER
				+ ECONOMY.CATAPULT_BASE - ECONOMY.CATAPULT_PER;
	}

	public static int evolveCoin(Card head, Card chest, Card limbs) {
		return 0;
	}

	/**
	 * Races index arrays of 20 entries, so a race outside 0 to 19 throws
	 * ArrayIndexOutOfBoundsException, and races with no entry shift by 0. Example: chest race 8 at
	 * scale 0.5 moves x by -20.
	 */
	public static float[] fixCardPos(float x, float y, Card card) {
		float[] pos = new float[2];
		float scale = card.getUnit().getScaleRate();
		pos[0] = x + scale * POS.CARD.X_SHIFT[card.getUnit().getChestRace()];
		pos[1] = y + scale * POS.CARD.Y_SHIFT[card.getUnit().getLimbRace()];
		return pos;
	}

	/**
	 * Same linear shape as catapultUpgrade: 1000 + (level - 1) * 200, so level 5 gives 1800.
	 */
	public static int fortUpgrade(int level) {
		return level * ECONOMY.FORT_PER + ECONOMY.FORT_BASE - ECONOMY.FORT_PER;
	}

	/**
	 * Gives 10 at level 1 and rises by 4 per level, capped at 160: level 38 gives 158, and level
	 * 39 would give 162 but returns 160.
	 */
	public static int mineralsUpgrade(int level) {
		int point = (level - 1) * ECONOMY.MINERAL_LV_INCR + ECONOMY.MINERAL_LV_CRYSTAL;		
		if(point<ECONOMY.MINERAL_LV_MAX)
			return point;		
		return ECONOMY.MINERAL_LV_MAX;
	}

	private Calculator() {
	}

}
