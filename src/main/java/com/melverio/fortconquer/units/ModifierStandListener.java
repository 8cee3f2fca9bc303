/*
 * Calls stand() on its part when a motion it is attached to finishes, so the part leaves its
 * walking, attacking or celebrating state and settles into a standing one.
 */
package com.melverio.fortconquer.units;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.util.modifier.IModifier;

class ModifierStandListener implements IEntityModifierListener {
    final UnitPart unitPart;
    
    ModifierStandListener(UnitPart part){
		unitPart = part;
	}
    
    @Override
	public void onModifierStarted(IModifier pModifier, IEntity pItem) {

	}

	@Override
	public void onModifierFinished(IModifier pModifier, IEntity pItem) {
		unitPart.stand();
	}
}
