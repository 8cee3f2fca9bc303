/* Stand-in for the AndEngine GLES1 engine: a modifier that runs for a fixed duration (written for this project, not the real engine). */
package org.anddev.andengine.util.modifier;

import java.util.ArrayList;

/**
 * Each onUpdate call advances the elapsed time by at most what remains of the duration and hands
 * that amount to onManagedUpdate. The first call after construction or reset runs
 * onManagedInitialize and the start listeners. Reaching the duration finishes the modifier and
 * notifies its finish listeners. Listeners are called from a copy of the list, so a listener may
 * remove itself.
 */
public abstract class BaseDurationModifier<T> implements IModifier<T> {
	protected float mDuration;
	protected boolean mFinished;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mRemoveWhenFinished = true;
	private final ArrayList<IModifierListener<T>> mListeners = new ArrayList<IModifierListener<T>>();

	public BaseDurationModifier(final float pDuration) {
		mDuration = pDuration;
	}

	public BaseDurationModifier(final float pDuration, final IModifierListener<T> pListener) {
		mDuration = pDuration;
		if (pListener != null) {
			mListeners.add(pListener);
		}
	}

	/** Same duration, fresh state, no listeners. */
	protected BaseDurationModifier(final BaseDurationModifier<T> pModifier) {
		this(pModifier.mDuration);
	}

	public float getSecondsElapsed() { return mSecondsElapsed; }
	public float getDuration() { return mDuration; }
	public boolean isFinished() { return mFinished; }
	public boolean isRemoveWhenFinished() { return mRemoveWhenFinished; }
	public void setRemoveWhenFinished(final boolean pRemoveWhenFinished) { mRemoveWhenFinished = pRemoveWhenFinished; }
	public void addModifierListener(final IModifierListener<T> pListener) { mListeners.add(pListener); }
	public boolean removeModifierListener(final IModifierListener<T> pListener) { return mListeners.remove(pListener); }

	public void reset() {
		mSecondsElapsed = 0;
		mFinished = false;
		mStarted = false;
	}

	/** First call initializes and notifies the start; elapsed time is clamped to the duration; the end notifies once. */
	public float onUpdate(final float pSecondsElapsed, final T pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			onManagedInitialize(pItem);
			for (IModifierListener<T> listener : new ArrayList<IModifierListener<T>>(mListeners)) {
				listener.onModifierStarted(this, pItem);
			}
		}
		float used = pSecondsElapsed;
		if (used >= mDuration - mSecondsElapsed) {
			used = mDuration - mSecondsElapsed;
			mSecondsElapsed = mDuration;
		} else {
			mSecondsElapsed += used;
		}
		onManagedUpdate(used, pItem);
		if (mSecondsElapsed >= mDuration) {
			mFinished = true;
		}
		if (mFinished) {
			onModifierFinished(pItem);
		}
		return used;
	}

	protected void onModifierFinished(final T pItem) {
		for (IModifierListener<T> listener : new ArrayList<IModifierListener<T>>(mListeners)) {
			listener.onModifierFinished(this, pItem);
		}
	}

	protected abstract void onManagedInitialize(T pItem);

	protected abstract void onManagedUpdate(float pSecondsElapsed, T pItem);
}
