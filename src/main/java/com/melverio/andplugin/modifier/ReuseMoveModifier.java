/*
 * Moves an entity at a constant speed to a target and derives its own travel time from the
 * distance when it starts. It can be pointed at a new target and run again through reset(x, y).
 */
package com.melverio.andplugin.modifier;

import android.util.FloatMath;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class ReuseMoveModifier extends BaseDurationModifier<IEntity> implements
		IEntityModifier {

	private float fromX;
	private float fromY;
	private float toX;
	private float toY;

	/**
	 * Travel time for the current run, separate from the base class's fixed MAX_DURATION.
	 */
	private float duration;

	private float speed;
	public static final float MAX_DURATION = 15f;

	public ReuseMoveModifier(float x, float y, float speed) {
		super(MAX_DURATION);
		toX = x;
		toY = y;
		this.speed = speed;
	}

	private ReuseMoveModifier(ReuseMoveModifier modifier) {
		super(modifier);
		toX = modifier.toX;
		toY = modifier.toY;
		this.speed = modifier.speed;
	}

	@Override
	public IEntityModifier deepCopy() {
		return null;
	}

	@Override
	protected void onManagedInitialize(IEntity pItem) {

		fromX = pItem.getX();
		fromY = pItem.getY();
		float dstDistance = FloatMath.sqrt((float) (Math.pow(toX - fromX, 2) + Math
				.pow(toY - fromY, 2)));
		// E.g. distance 300 at speed 100 gives 3 s, so after 1.5 s the entity is halfway.
		duration = dstDistance / speed;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
		if (getSecondsElapsed() > duration) {
			pItem.setPosition(toX, toY);
			mFinished = true;
		} else {
			pItem
					.setPosition(fromX + (toX - fromX) * getSecondsElapsed()
							/ duration, fromY + (toY - fromY)
							* getSecondsElapsed() / duration);
		}
	}

	public void reset(float x, float y) {
		toX = x;
		toY = y;
		// Resetting the base makes the next run initialize again, so it starts from the entity's
		// current position.
		super.reset();
	}

}
