/* Stand-in for the AndEngine GLES1 engine: runs its modifiers side by side until the longest ends (written for this project, not the real engine). */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class ParallelEntityModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final IEntityModifier[] mModifiers;

	/** Uses the given instances; the duration is the longest of theirs. */
	public ParallelEntityModifier(final IEntityModifier... pModifiers) {
		super(max(pModifiers));
		mModifiers = pModifiers;
	}

	private static float max(final IEntityModifier[] pModifiers) {
		float duration = 0;
		for (IEntityModifier modifier : pModifiers) {
			duration = Math.max(duration, modifier.getDuration());
		}
		return duration;
	}

	@Override
	public ParallelEntityModifier deepCopy() {
		return new ParallelEntityModifier(SequenceEntityModifier.copy(mModifiers));
	}

	@Override
	public void reset() {
		super.reset();
		for (IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
	}

	@Override
	protected void onManagedInitialize(final IEntity pItem) {
	}

	/** Once the whole duration is used, any that are still running finish now. */
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		final float time = getSecondsElapsed() >= mDuration ? Float.POSITIVE_INFINITY : pSecondsElapsed;
		boolean finished = true;
		for (IEntityModifier modifier : mModifiers) {
			if (!modifier.isFinished()) {
				modifier.onUpdate(time, pItem);
			}
			finished &= modifier.isFinished();
		}
		mFinished = finished;
	}
}
