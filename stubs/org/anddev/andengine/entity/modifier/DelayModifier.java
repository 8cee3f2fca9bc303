/* Stand-in for the AndEngine GLES1 engine: only lets its duration pass (written for this project, not the real engine). */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;

public class DelayModifier extends SpanModifier {
	public DelayModifier(final float pDuration) {
		super(pDuration, null);
	}

	public DelayModifier(final float pDuration, final IEntityModifierListener pListener) {
		super(pDuration, pListener);
	}

	private DelayModifier(final DelayModifier pModifier) {
		super(pModifier);
	}

	@Override
	public DelayModifier deepCopy() {
		return new DelayModifier(this);
	}

	@Override
	void apply(final Entity pEntity, final float[] pValues, final float pStep) {
	}
}
