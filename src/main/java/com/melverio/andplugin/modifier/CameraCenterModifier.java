/*
 * Pans a camera's center linearly over the duration, from where it is when the modifier starts to
 * a fixed point. The entity the modifier runs on is ignored; only the camera held in the field is
 * changed, and finishing sets the exact target.
 */
package com.melverio.andplugin.modifier;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class CameraCenterModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {

    private final Camera camera;
    private float initX;
    private float initY;

    private final float toX;
    private final float toY;

	public CameraCenterModifier(final float pDuration, final Camera camera, float x, float y) {
		super(pDuration);
        this.camera = camera;
        initX = camera.getCenterX();
        initY = camera.getCenterY();

        toX = x;
        toY = y;
        mFinished = false;
	}

	protected CameraCenterModifier(final CameraCenterModifier pModifier) {
		super(pModifier);

        this.camera = pModifier.camera;
        initX = pModifier.initX;
        initY = pModifier.initY;

        toX = pModifier.toX;
        toY = pModifier.toY;
        mFinished = false;
	}

	@Override
	public IEntityModifier deepCopy() {
		return new CameraCenterModifier(this);
	}

	@Override
	protected void onManagedInitialize(final IEntity pItem) {

        // Re-reading here makes the pan start from the camera's position at start time, not at
        // construction.
        initX = camera.getCenterX();
        initY = camera.getCenterY();
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {

        // Linear interpolation: going from 0 to 100 over 2 s puts the center at 25 after 0.5 s.
        camera.setCenter(initX + (toX - initX) * getSecondsElapsed() / mDuration, initY + (toY - initY) * getSecondsElapsed() / mDuration);
	}


	public void onModifierFinished(final IEntity pItem) {
        camera.setCenter(toX, toY);
	}
}
