package com.melverio.fortconquer.stages;

/**
 * Unit balance per race and the growth curves over the stages. The values are filled in by a
 * later issue.
 */
public class StageDataConstants {

	/**
	 * Per race: 0 health, 1 dps, 2 unused, 3 speed, 4 attack range, 5 attack mode, 6 extra attack
	 * frames, 7 attack sound id.
	 */
	public static float[][] UNIT_BASE_PROPS;

	/** Per camp: [0] health, [1] dps. */
	public static float[] UNIT_PROPS_AVARAGE_BIPED, UNIT_PROPS_AVARAGE_QUADRUPED, UNIT_PROPS_AVARAGE_DRAGON;

	/** Average of 5 attack + 0.2 health. */
	public static float UNIT_POWER_AVERAGE, UNIT_POWER_AVERAGE_DRAGON;

	public static float getIncrFactorFromLevel(int level) {
		throw new UnsupportedOperationException();
	}

	/** The inverse of getIncrFactorFromLevel. */
	public static int getLevelFromIncrFactor(float factor) {
		throw new UnsupportedOperationException();
	}

	public static float getCureentIncrSpeed(int stage) {
		throw new UnsupportedOperationException();
	}

	public static float getCoinIncrSpeed(int stage) {
		throw new UnsupportedOperationException();
	}
}
