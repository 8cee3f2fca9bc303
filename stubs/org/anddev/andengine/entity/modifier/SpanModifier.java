/* Stand-in for the AndEngine GLES1 engine: shared base of the concrete entity modifiers, which move values linearly from/to pairs over the duration (written for this project, not the real engine). */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

abstract class SpanModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
	/** from0, to0, from1, to1, ... */
	final float[] mSpan;

	SpanModifier(final float pDuration, final IEntityModifierListener pListener, final float... pSpan) {
		super(pDuration, pListener);
		mSpan = pSpan;
	}

	SpanModifier(final SpanModifier pModifier) {
		super(pModifier);
		mSpan = pModifier.mSpan;
	}

	@Override
	protected void onManagedInitialize(final IEntity pItem) {
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		final float progress = mDuration == 0 ? 1 : getSecondsElapsed() / mDuration;
		final float[] values = new float[mSpan.length / 2];
		for (int i = 0; i < values.length; i++) {
			values[i] = mSpan[2 * i] + (mSpan[2 * i + 1] - mSpan[2 * i]) * progress;
		}
		apply((Entity) pItem, values, mDuration == 0 ? 1 : pSecondsElapsed / mDuration);
	}

	/** pValues: the current value of each pair; pStep: the share of the duration this update covered. */
	abstract void apply(Entity pEntity, float[] pValues, float pStep);
}
