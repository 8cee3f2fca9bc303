/* Stand-in for the AndEngine GLES1 engine: repeats a modifier a number of times, or forever (written for this project, not the real engine). */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class LoopEntityModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final IEntityModifier mModifier;
	private final int mLoopCount;
	private int mLoop;

	public LoopEntityModifier(final IEntityModifier pModifier) {
		this(pModifier, -1);
	}

	/** A negative pLoopCount loops forever. Uses the given instance. */
	public LoopEntityModifier(final IEntityModifier pModifier, final int pLoopCount) {
		super(pLoopCount < 0 ? Float.POSITIVE_INFINITY : pModifier.getDuration() * pLoopCount);
		mModifier = pModifier;
		mLoopCount = pLoopCount;
	}

	@Override
	public LoopEntityModifier deepCopy() {
		return new LoopEntityModifier(mModifier.deepCopy(), mLoopCount);
	}

	@Override
	public void reset() {
		super.reset();
		mLoop = 0;
		mModifier.reset();
	}

	@Override
	protected void onManagedInitialize(final IEntity pItem) {
	}

	/** Time left over at the end of a pass starts the next. */
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		float rest = getSecondsElapsed() >= mDuration ? Float.POSITIVE_INFINITY : pSecondsElapsed;
		float used;
		do {
			used = mModifier.onUpdate(rest, pItem);
			rest -= used;
			if (!mModifier.isFinished()) {
				return;
			}
			if (mLoopCount >= 0 && ++mLoop >= mLoopCount) {
				mFinished = true;
				return;
			}
			mModifier.reset();
		} while (rest > 0 && used > 0);
	}
}
