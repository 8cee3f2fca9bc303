package com.melverio.fortconquer.units;

public class UnitPartHead extends UnitPart {

	protected UnitPart mHead, mMouth, mNose;
	protected UnitPart[] mNeck;
	protected UnitPartAttackEffect mAttackEffect_1, mAttackEffect_2_2, mAttackEffect_2_3;

	public UnitPartHead(int race, boolean leftSide) {
		throw new UnsupportedOperationException();
	}
}
