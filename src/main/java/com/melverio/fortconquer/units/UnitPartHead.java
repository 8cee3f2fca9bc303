package com.melverio.fortconquer.units;

import java.util.ArrayList;

/**
 * The head composite: head (first child), mouth, nose, dragon neck and the attack effects.
 */
public class UnitPartHead extends UnitPart {

	protected UnitPart mHead, mMouth, mNose;
	protected UnitPart[] mNeck;
	protected UnitPartAttackEffect mAttackEffect_1, mAttackEffect_2_2, mAttackEffect_2_3;

	public UnitPartHead(int race, boolean leftSide) {
		initComposite(this, race, leftSide, null);
		mHead = addPart(this, 0);
		mMouth = addPart(this, 1);
		mNose = addPart(this, 26);
		if (getCamp() == 2) {
			mNeck = new UnitPart[5];
			for (int i = 0; i < 5; i++) {
				mNeck[i] = addPart(this, 27 + i);
			}
		}
		// Only dragons and race 3 have attack_1; dragons have no attack_2_x.
		if (getCamp() == 2 || race == 3) {
			mAttackEffect_1 = (UnitPartAttackEffect) addPart(this, 15);
		}
		if (getCamp() != 2) {
			mAttackEffect_2_2 = (UnitPartAttackEffect) addPart(this, 16);
			mAttackEffect_2_3 = (UnitPartAttackEffect) addPart(this, 17);
		}
		initDefaultValues();
	}

	/** Sets up a composite part of the given race; it has children but no sprite of its own. */
	static void initComposite(UnitPart composite, int race, boolean leftSide, UnitPart parent) {
		composite.mRace = race;
		composite.mbLeftSide = leftSide;
		composite.mParent = parent;
		composite.mChildParts = new ArrayList();
		composite.mScale = 1.0f;
		composite.mState = UnitState.UNIT_STAND_WALKING;
	}

	/**
	 * Creates the child part of the composite's race if the race has it (null otherwise) and adds
	 * it to the children. Parts 15 to 18 are attack effects.
	 */
	static UnitPart addPart(UnitPart composite, int part) {
		int camp = composite.getCamp();
		if (part >= UnitConstants.sCampPartNames[camp].length || !UnitMotion.unitPartExist(camp,
				composite.mRace - UnitConstants.CAMP_RACE_START[camp], part)) {
			return null;
		}
		UnitPart child = part >= 15 && part <= 18
				? new UnitPartAttackEffect(composite.mRace, part, composite.mbLeftSide, composite)
				: new UnitPart(composite.mRace, part, composite.mbLeftSide, composite);
		composite.mChildParts.add(child);
		composite.mChildNum = composite.mChildParts.size();
		return child;
	}
}
