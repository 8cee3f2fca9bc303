/*
 * Repeats a wrapped modifier by resetting it each time it reports finished, and counts completed
 * passes until a total is reached, or forever when the total is CONTINUOUS. Updates pass straight
 * through to the wrapped modifier and return its result.
 */
package com.melverio.andplugin.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.IModifier.IModifierListener;

public class LoopModifier  implements IEntityModifier {

    public static final int CONTINUOUS = -1;

    private float secondsElapsed = 0;

    private IEntityModifier subModifier;

    private int loopCount = 0;
    private int totalCount = 0;

    public LoopModifier(IEntityModifier subModifier, int totalCount){
        this.subModifier = subModifier;

        this.totalCount = totalCount;
    }

    public boolean isFinished(){
        // With a total of 3, the third completed pass sets loopCount to 3 and stops it; a total of
        // 0 is finished before any update.
        return loopCount >= totalCount && totalCount != CONTINUOUS;
    }

    public IEntityModifier deepCopy() {
        return null ;
    }


    public void addModifierListener(IModifierListener iModifierListener) {

    }

    public float getDuration() {
        return Float.POSITIVE_INFINITY;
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
            result = subModifier.onUpdate(pSecondsElapsed, pItem);
            
            if(subModifier.isFinished()) { subModifier.reset(); loopCount++; }
            
            // Adds the full frame time even if the wrapped modifier used only part of it.
            secondsElapsed += pSecondsElapsed;
            
        }

        return result;

    }

    public boolean removeModifierListener(IModifierListener iModifierListener) {
        return true;
    }

    public void reset() {
        secondsElapsed = 0;
        loopCount = 0;
        subModifier.reset();
    }

    public void setRemoveWhenFinished(boolean pRemoveWhenFinished) {

    }
}
