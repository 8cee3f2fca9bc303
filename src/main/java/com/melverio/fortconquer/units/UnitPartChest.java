package com.melverio.fortconquer.units;

public class UnitPartChest extends UnitPart {

	protected UnitPart mChest, mTail, mLeftWing, mRightWing;
	protected UnitPartAttackEffect mBloodEffect;

	public UnitPartChest(int race, boolean leftSide) {
		throw new UnsupportedOperationException();
	}
}
