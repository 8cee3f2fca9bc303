package com.melverio.fortconquer.units;

/**
 * Race and part tables of the units. Their values must match the shipped assets; they are filled
 * in by a later issue.
 */
public class UnitConstants {

	/** First race id of each camp. */
	public static int[] CAMP_RACE_START;

	/** Per camp: the race names, used as asset folder and file prefixes. */
	public static String[][] sCampRaceNames;

	/** Per camp: the part names, indexed by part id. */
	public static String[][] sCampPartNames;

	/** Per biped race: 0 no tail, 2 animated tail. */
	public static int[] sBipudTailType;

	/** Races without a mouth; sorted, because it is binary-searched. */
	public static int[] UNIT_RACE_NO_MOUTH;

	public static String[] sBipedNames, sQuadNames;

	public static String[] sBipedPartNames, sQuadPartNames;

	/** Rows of {head, chest, limbs} races for elite enemies. */
	public static int[][] ENEMY_FORMULA;
}
