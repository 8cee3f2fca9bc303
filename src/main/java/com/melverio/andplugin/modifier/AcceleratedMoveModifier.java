/*
 * Moves an entity in a straight line from where it stands when the modifier starts to a fixed
 * target. It begins at a given speed and changes speed at a constant rate, chosen so the target is
 * reached exactly when the duration ends. Velocity and acceleration are derived once at start, and
 * each update evaluates the closed-form position from total elapsed time.
 */
package com.melverio.andplugin.modifier;

import android.util.FloatMath;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class AcceleratedMoveModifier extends BaseDurationModifier<IEntity> implements
		IEntityModifier {

	private float fromX;
	private float fromY;
	private float toX;
	private float toY;

	private float speed;
	private float VX;
	private float VY;

	private float accelerationX;
	private float accelerationY;

	/**
	 * x and y are the target; the start point is read from the entity only when the modifier
	 * starts.
	 */
	public AcceleratedMoveModifier(float x, float y, float duration,
			float speed) {
		super(duration);
		toX = x;
		toY = y;
		mFinished = false;
		this.speed = speed;
	}

	private AcceleratedMoveModifier(AcceleratedMoveModifier modifier) {
		super(modifier);
		toX = modifier.toX;
		toY = modifier.toY;
		speed = modifier.speed;
		mFinished = false;
	}

	@Override
	public IEntityModifier deepCopy()  {
		return new AcceleratedMoveModifier(this);
	}

	@Override
	protected void onManagedInitialize(IEntity pItem) {
		fromX = pItem.getX();
		fromY = pItem.getY();

		float dstDistance = FloatMath.sqrt((float)(Math.pow(toX - fromX,2)
				+ Math.pow(toY - fromY,2)));

		// constant acceleration that covers the distance exactly within the duration
		float acceleration = 2.0f * (dstDistance - speed * mDuration)
				/ mDuration / mDuration;

		// An entity already at the target has no direction, so it stays where it is.
		if (dstDistance == 0) dstDistance = 1;
		// The scalar acceleration is split along the unit direction; e.g. distance 100, speed 0
		// and duration 10 give 2·100/100 = 2, and 2·10²/2 covers the 100.
		accelerationX = acceleration * (toX - fromX) / dstDistance;
		accelerationY = acceleration * (toY - fromY) / dstDistance;

		VX = speed * (toX - fromX) / dstDistance;
		VY = speed * (toY - fromY) / dstDistance;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {

		pItem.setPosition(fromX + VX * getSecondsElapsed() + accelerationX
				* getSecondsElapsed() * getSecondsElapsed() / 2.0f, fromY + VY
				* getSecondsElapsed() + accelerationY * getSecondsElapsed()
				* getSecondsElapsed() / 2.0f);
	}

	@Override
	protected void onModifierFinished(IEntity pItem) {
		// Snapping here removes rounding left by the last update.
		pItem.setPosition(toX, toY);
	}

}
