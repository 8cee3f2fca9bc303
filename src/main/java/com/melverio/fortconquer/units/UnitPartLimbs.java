package com.melverio.fortconquer.units;

public class UnitPartLimbs extends UnitPart {

	protected UnitPart mLFLeg_1, mLFLeg_2, mLFFoot, mLBLeg_1, mLBLeg_2, mLBFoot;
	protected UnitPart mRBLeg_1, mRBLeg_2, mRBFoot, mRFLeg_1, mRFLeg_2, mRFFoot;
	protected UnitPart mWeapon;

	public UnitPartLimbs(int race, boolean leftSide, Unit parent) {
		throw new UnsupportedOperationException();
	}

	public UnitPartLimbs(int race, boolean leftSide) {
		throw new UnsupportedOperationException();
	}
}
