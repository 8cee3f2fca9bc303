package com.melverio.fortconquer.units;

/**
 * The chest composite: chest (first child), tail, wings and the blood effect.
 */
public class UnitPartChest extends UnitPart {

	protected UnitPart mChest, mTail, mLeftWing, mRightWing;
	protected UnitPartAttackEffect mBloodEffect;

	public UnitPartChest(int race, boolean leftSide) {
		UnitPartHead.initComposite(this, race, leftSide, null);
		mChest = UnitPartHead.addPart(this, 2);
		mTail = UnitPartHead.addPart(this, 3);
		mLeftWing = UnitPartHead.addPart(this, 24);
		mRightWing = UnitPartHead.addPart(this, 25);
		mBloodEffect = (UnitPartAttackEffect) UnitPartHead.addPart(this, 18);
		initDefaultValues();
	}
}
