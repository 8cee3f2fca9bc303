/*
 * Entity whose attachChild methods first ask canAttachChild, which subclasses can override, and
 * then detach the child from any current parent before adding it. As a touch area it reports no
 * hit and handles no touch unless overridden.
 */
package com.melverio.fortconquer.scenes;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene.ITouchArea;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * 
 * can detach from other's parent
 * 
 */
public class SmartEntity extends Entity implements ITouchArea{

	public SmartEntity(){
		super(0.0f, 0.0f);
	}
	
	public SmartEntity(final float theX, final float theY) {
		super(theX, theY);
	}
	
	@Override
	public synchronized void attachChild(IEntity entity) {
		// A refused child is left where it was, not detached.
		if(!canAttachChild(entity)) return;
		entity.detachSelf();
		super.attachChild(entity);
	}

	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}

	@Override
	public synchronized boolean attachChild(IEntity pEntity, int pZIndex) {
		if(!canAttachChild(pEntity)) return false;
		pEntity.detachSelf();
		return super.attachChild(pEntity, pZIndex);
	}
	
	public boolean contains(float pX, float pY){
		return false;
	}

	/**
	 * Both attachChild methods ask this first and attach nothing when it says no.
	 */
	public boolean canAttachChild(IEntity entity){
		return true;
	}
}
