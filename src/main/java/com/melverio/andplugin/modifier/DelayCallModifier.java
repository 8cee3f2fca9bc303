/*
 * Waits out its duration without touching the entity, then runs the stored task once, when the
 * base class reports the modifier finished.
 */
package com.melverio.andplugin.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class DelayCallModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {

    private final Runnable runnable;

	public DelayCallModifier(final float pDuration, final Runnable task) {
		super(pDuration);
        mFinished = false;
        runnable = task;
	}

	protected DelayCallModifier(final DelayCallModifier pModifier) {
		super(pModifier);

        runnable = pModifier.runnable;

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

	}

    @Override
	protected void onModifierFinished(IEntity pItem) {

		// A null task is allowed and simply skipped; the base class's finish handling still runs
		// afterwards.
		if ( runnable != null ) {
			runnable.run();
		}

		super.onModifierFinished(pItem);
	}
}
