/* Stand-in for the AndEngine GLES1 engine: runs its modifiers one after another (written for this project, not the real engine). */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class SequenceEntityModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mIndex;

	public SequenceEntityModifier(final IEntityModifier... pModifiers) {
		this((IEntityModifierListener) null, pModifiers);
	}

	/** Uses the given instances; the duration is the sum of theirs. */
	public SequenceEntityModifier(final IEntityModifierListener pListener, final IEntityModifier... pModifiers) {
		super(sum(pModifiers), pListener);
		mModifiers = pModifiers;
	}

	private static float sum(final IEntityModifier[] pModifiers) {
		float duration = 0;
		for (IEntityModifier modifier : pModifiers) {
			duration += modifier.getDuration();
		}
		return duration;
	}

	static IEntityModifier[] copy(final IEntityModifier[] pModifiers) {
		final IEntityModifier[] copies = new IEntityModifier[pModifiers.length];
		for (int i = 0; i < copies.length; i++) {
			copies[i] = pModifiers[i].deepCopy();
		}
		return copies;
	}

	@Override
	public SequenceEntityModifier deepCopy() {
		return new SequenceEntityModifier(copy(mModifiers));
	}

	@Override
	public void reset() {
		super.reset();
		mIndex = 0;
		for (IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
	}

	@Override
	protected void onManagedInitialize(final IEntity pItem) {
	}

	/** Time left over when one ends goes to the next. Once the whole duration is used, the rest finish now. */
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		float rest = getSecondsElapsed() >= mDuration ? Float.POSITIVE_INFINITY : pSecondsElapsed;
		while (mIndex < mModifiers.length) {
			rest -= mModifiers[mIndex].onUpdate(rest, pItem);
			if (!mModifiers[mIndex].isFinished()) {
				return;
			}
			mIndex++;
		}
		mFinished = true;
	}
}
