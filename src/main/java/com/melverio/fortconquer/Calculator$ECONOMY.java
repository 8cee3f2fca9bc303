package com.melverio.fortconquer;

/**
 * Upgrade cost constants; Calculator shows how levels map onto them.
 */
public interface Calculator$ECONOMY {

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
