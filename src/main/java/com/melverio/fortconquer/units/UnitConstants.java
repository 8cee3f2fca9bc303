package com.melverio.fortconquer.units;

/**
 * Race and part tables of the units. Their values must match the shipped assets.
 */
public class UnitConstants {

	/** First race id of each camp. */
	public static final int[] CAMP_RACE_START = { 0, 8, 16 };

	/** Per camp: the race names, used as asset folder and file prefixes. */
	public static final String[][] sCampRaceNames = {
			{ "Human", "Orc", "Elf", "Gorilla", "Goblin", "Troll", "Skeleton", "Lizard" },
			{ "Wolf", "Bear", "Boar", "Tiger", "Griffin", "Rhino", "Lion", "Elephant" },
			{ "FireDragon", "IceDragon", "StormDragon", "DarkDragon" } };

	/** Per camp: the part names, indexed by part id. */
	public static final String[][] sCampPartNames = {
			{ "head", "mouth", "chest", "tail", "lf_leg_1", "lf_leg_2", "rf_leg_1", "rf_leg_2", "lb_leg_1",
					"lb_leg_2", "lb_foot", "rb_leg_1", "rb_leg_2", "rb_foot", "shadow", "attack_1", "attack_2_2",
					"attack_2_3", "blood", "ghost", "die_effect", "die_blood", "weapon" },
			{ "head", "mouth", "chest", "tail", "lf_leg_1", "lf_leg_2", "rf_leg_1", "rf_leg_2", "lb_leg_1",
					"lb_leg_2", "lb_foot", "rb_leg_1", "rb_leg_2", "rb_foot", "shadow", "attack_1", "attack_2_2",
					"attack_2_3", "blood", "ghost", "die_effect", "die_blood", "lf_foot", "rf_foot", "wing_l",
					"wing_r", "nose" },
			{ "head", "mouth", "chest", "tail", "lf_leg_1", "lf_leg_2", "rf_leg_1", "rf_leg_2", "lb_leg_1",
					"lb_leg_2", "lb_foot", "rb_leg_1", "rb_leg_2", "rb_foot", "shadow", "attack_1", "attack_2_2",
					"attack_2_3", "blood", "ghost", "die_effect", "die_blood", "lf_foot", "rf_foot", "wing_l",
					"wing_r", "nose", "neck0", "neck1", "neck2", "neck3", "neck4" } };

	/** Per biped race: 0 no tail, 2 animated tail. */
	public static final int[] sBipudTailType = { 0, 0, 0, 0, 2, 0, 0, 2 };

	/** Races without a mouth; sorted, because it is binary-searched. */
	public static final int[] UNIT_RACE_NO_MOUTH = { 2, 6, 9, 17 };

	public static final String[] sBipedNames = sCampRaceNames[0], sQuadNames = sCampRaceNames[1];

	/** Display only; index 0 also serves the fort (race 100, part 100). */
	public static final String[] sBipedPartNames = sCampPartNames[0], sQuadPartNames = sCampPartNames[1];

	/** Rows of {head, chest, limbs} races for elite enemies. */
	public static final int[][] ENEMY_FORMULA = { { 0, 1, 2 }, { 3, 3, 3 }, { 8, 9, 10 }, { 12, 12, 12 },
			{ 4, 5, 7 }, { 13, 14, 11 } };
}
