package com.melverio.fortconquer;

/**
 * Provides the game's data once the activity is created. The game's tables are Java constants
 * (UnitConstants, StageDataConstants) and there is no outside data source, so there is nothing
 * to load.
 */
public class DataProvider {

	public static void init(FortConquerActivity activity) {
	}
}
