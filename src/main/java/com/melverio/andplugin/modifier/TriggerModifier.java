/*
 * Polls a condition on every update and, the first time it holds, runs a task once and marks
 * itself finished. The entity it is attached to is not touched.
 */
package com.melverio.andplugin.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class TriggerModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {

    /**
     * Only its isTriggered() result is used.
     */
    protected final TriggerCondition cond;
    
    private final Runnable task;

	public TriggerModifier(final float pDuration, TriggerCondition cond, final Runnable task) {
		super(pDuration);
        this.cond = cond;
        this.task = task;
        mFinished = false;
	}

	protected TriggerModifier(final TriggerModifier pModifier) {
		super(pModifier);

        this.cond = pModifier.cond;
        this.task = pModifier.task;
        mFinished = false;
	}

	@Override
	public IEntityModifier deepCopy() {
		return null;
	}

	@Override
	protected void onManagedInitialize(final IEntity pItem) {
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {

		// The mFinished check keeps the task from running a second time if an update arrives after
		// the trigger.
		if(cond.isTriggered() && !mFinished) {
            task.run();
            mFinished = true;
        }
	}

    @Override
    public void reset()
    {
        super.reset();
    }


}
