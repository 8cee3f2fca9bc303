package com.melverio.fortconquer.units;

/**
 * The limbs composite. Children are created in part id order (4..13, then 22 and 23), so child 3
 * is part 7, the host of race 3's weapon (part 22). Bipeds have no front feet.
 */
public class UnitPartLimbs extends UnitPart {

	protected UnitPart mLFLeg_1, mLFLeg_2, mLFFoot, mLBLeg_1, mLBLeg_2, mLBFoot;
	protected UnitPart mRBLeg_1, mRBLeg_2, mRBFoot, mRFLeg_1, mRFLeg_2, mRFFoot;
	protected UnitPart mWeapon;

	public UnitPartLimbs(int race, boolean leftSide, Unit parent) {
		UnitPartHead.initComposite(this, race, leftSide, parent);
		mLFLeg_1 = UnitPartHead.addPart(this, 4);
		mLFLeg_2 = UnitPartHead.addPart(this, 5);
		mRFLeg_1 = UnitPartHead.addPart(this, 6);
		mRFLeg_2 = UnitPartHead.addPart(this, 7);
		mLBLeg_1 = UnitPartHead.addPart(this, 8);
		mLBLeg_2 = UnitPartHead.addPart(this, 9);
		mLBFoot = UnitPartHead.addPart(this, 10);
		mRBLeg_1 = UnitPartHead.addPart(this, 11);
		mRBLeg_2 = UnitPartHead.addPart(this, 12);
		mRBFoot = UnitPartHead.addPart(this, 13);
		if (getCamp() == 0) {
			mWeapon = UnitPartHead.addPart(this, 22);
		} else {
			mLFFoot = UnitPartHead.addPart(this, 22);
			mRFFoot = UnitPartHead.addPart(this, 23);
		}
		initDefaultValues();
	}

	public UnitPartLimbs(int race, boolean leftSide) {
		this(race, leftSide, null);
	}
}
