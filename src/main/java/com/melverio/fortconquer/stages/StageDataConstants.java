package com.melverio.fortconquer.stages;

/**
 * Unit balance per race and the growth curves over the stages.
 */
public class StageDataConstants {

	/**
	 * Per race: 0 health, 1 dps, 2 unused, 3 speed, 4 attack range, 5 attack mode, 6 extra attack
	 * frames, 7 attack sound id.
	 */
	public static final float[][] UNIT_BASE_PROPS = {
			{ 200, 18, 0, 26, 2, 0, 6, 4 }, // Human
			{ 260, 20, 0, 24, 2, 0, 8, 5 }, // Orc
			{ 140, 16, 0, 30, 6, 1, 6, 6 }, // Elf
			{ 300, 24, 0, 22, 2, 0, 10, 7 }, // Gorilla
			{ 120, 14, 0, 34, 2, 0, 4, 4 }, // Goblin
			{ 300, 22, 0, 20, 3, 0, 12, 5 }, // Troll
			{ 150, 18, 0, 26, 5, 1, 8, 6 }, // Skeleton
			{ 180, 20, 0, 30, 3, 0, 6, 7 }, // Lizard
			{ 220, 22, 0, 36, 2, 0, 4, 8 }, // Wolf
			{ 340, 26, 0, 24, 2, 0, 10, 9 }, // Bear
			{ 280, 22, 0, 30, 2, 0, 6, 13 }, // Boar
			{ 300, 28, 0, 34, 2, 0, 6, 8 }, // Tiger
			{ 260, 24, 0, 38, 4, 1, 6, 9 }, // Griffin
			{ 400, 26, 0, 24, 2, 0, 10, 13 }, // Rhino
			{ 320, 30, 0, 32, 2, 0, 6, 8 }, // Lion
			{ 460, 28, 0, 20, 3, 0, 12, 9 }, // Elephant
			{ 700, 50, 0, 28, 4, 0, 6, 20 }, // FireDragon
			{ 800, 44, 0, 26, 4, 0, 6, 20 }, // IceDragon
			{ 650, 56, 0, 32, 4, 0, 4, 20 }, // StormDragon
			{ 900, 54, 0, 24, 4, 0, 8, 20 } }; // DarkDragon

	/** Per camp: [0] health, [1] dps, averaged over the camp's races. */
	public static final float[] UNIT_PROPS_AVARAGE_BIPED = average(0, 8),
			UNIT_PROPS_AVARAGE_QUADRUPED = average(8, 16), UNIT_PROPS_AVARAGE_DRAGON = average(16, 20);

	/**
	 * Average of 5 attack + 0.2 health, of the quadrupeds (camp 1, the stronger of camps 0 and 1, so
	 * that an average card of either camp rates bronze), and of the dragons.
	 */
	public static final float UNIT_POWER_AVERAGE = 5 * UNIT_PROPS_AVARAGE_QUADRUPED[1] + 0.2f * UNIT_PROPS_AVARAGE_QUADRUPED[0],
			UNIT_POWER_AVERAGE_DRAGON = 5 * UNIT_PROPS_AVARAGE_DRAGON[1] + 0.2f * UNIT_PROPS_AVARAGE_DRAGON[0];

	private static float[] average(int from, int to) {
		float[] avg = new float[2];
		for (int i = from; i < to; i++) {
			avg[0] += UNIT_BASE_PROPS[i][0] / (to - from);
			avg[1] += UNIT_BASE_PROPS[i][1] / (to - from);
		}
		return avg;
	}

	/** 1 at level 1, plus 0.08 per level: 5 at level 51. */
	public static float getIncrFactorFromLevel(int level) {
		return 1 + (level - 1) * 0.08f;
	}

	/** The inverse of getIncrFactorFromLevel, at least 1. */
	public static int getLevelFromIncrFactor(float factor) {
		return Math.max(1, Math.round((factor - 1) / 0.08f) + 1);
	}

	/** Growth of an evolved card per donor part: a tenth of the stage's factor. */
	public static float getCureentIncrSpeed(int stage) {
		return getIncrFactorFromLevel(stage) * 0.1f;
	}

	/** Coin multiplier: 1 at stage 1, plus 0.05 per stage. */
	public static float getCoinIncrSpeed(int stage) {
		return 1 + (Math.max(stage, 1) - 1) * 0.05f;
	}
}
