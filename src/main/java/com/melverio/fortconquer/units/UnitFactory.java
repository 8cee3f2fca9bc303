package com.melverio.fortconquer.units;

public class UnitFactory {

	/** Builds the card of a new unit from the head, chest and limbs of three cards. */
	public static Card evolveCards(Card head, Card chest, Card limbs, boolean superEvolve) {
		Unit unit = new Unit(head.getUnit().mUnitPartHead.mRace, chest.getUnit().getChestRace(),
				limbs.getUnit().getLimbRace(), true);
		unit.setNewUnitProps(unit.mUnitPartHead, unit.mUnitPartChest, unit.mUnitPartLimbs, true, superEvolve);
		return new Card(unit);
	}
}
