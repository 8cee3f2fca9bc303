/*
 * Runs a list of modifiers one after another on the same entity. Each update goes only to the
 * current one, and the index moves on once that one reports finished, so the next modifier begins
 * on the following frame. The sequence is finished when the index passes the end, which for an
 * empty list is immediately.
 */
package com.melverio.andplugin.modifier;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.IModifier.IModifierListener;

public class SeqModifier  implements IEntityModifier {

    private List subModifiers;

    private int currentIndex = 0;
    private float secondsElapsed = 0;

    public SeqModifier(List modifiers) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list change
        // the sequence.
        subModifiers = modifiers;
    }

    public SeqModifier(IEntityModifier... modifiers) {

		subModifiers = new ArrayList();
		for(int i=0; i<modifiers.length; i++) {
			subModifiers.add(modifiers[i]);
		}
    }

    public boolean isFinished(){
        return currentIndex >= subModifiers.size();
    }

    public IEntityModifier deepCopy() {
        return null ;
    }


    public void addModifierListener(IModifierListener iModifierListener) {

    }

    public float getDuration() {
        return 0;
    }

    public float getSecondsElapsed() {
        return secondsElapsed;
    }

    public boolean isRemoveWhenFinished() {
        return true;
    }

    public float onUpdate(float pSecondsElapsed, IEntity pItem) {

        float result = 0;
        if(isFinished()) result = 0;
        else {
            // Elements are cast here, so an entry that is not an IEntityModifier throws
            // ClassCastException.
            result = ((IEntityModifier)subModifiers.get(currentIndex)).onUpdate(pSecondsElapsed, pItem);
            if(((IEntityModifier)subModifiers.get(currentIndex)).isFinished()){
                currentIndex ++;
            }
            secondsElapsed += pSecondsElapsed;
            
        }

        return result;

    }

    public boolean removeModifierListener(IModifierListener iModifierListener) {
        return true;
    }

    public void reset() {
        currentIndex = 0;
        secondsElapsed = 0;
        // Every child is rewound so that a rerun starts all of them fresh.
        for(int i=0; i<subModifiers.size(); i++) {
            ((IEntityModifier)subModifiers.get(i)).reset();
        }
    }

    public void setRemoveWhenFinished(boolean pRemoveWhenFinished) {

    }
}
