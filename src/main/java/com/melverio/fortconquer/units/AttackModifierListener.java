/*
 * Runs when an attack motion ends on a part: for part type 7 with a parent it first reports the
 * finished attack up the parent chain, then returns the part to standing.
 */
package com.melverio.fortconquer.units;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.util.modifier.IModifier;

class AttackModifierListener implements
IEntityModifierListener {
    final UnitPart unitPart;
	AttackModifierListener(UnitPart part){
		unitPart = part;
	}
	
	@Override
	public void onModifierStarted(IModifier pModifier, IEntity pItem) {
	}

	@Override
	public void onModifierFinished(IModifier pModifier, IEntity pItem) {
		if (unitPart.mPartType == 7 && unitPart.mParent != null) {
			unitPart.mParent.attackDone();
		}
		unitPart.stand();
	}
}
