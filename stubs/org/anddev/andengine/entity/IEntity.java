/* Stand-in for the AndEngine GLES1 engine: the entity interface (written for this project, not the real engine). */
package org.anddev.andengine.entity;

import org.anddev.andengine.entity.modifier.IEntityModifier;

public interface IEntity {
	float getX();
	float getY();
	void setPosition(float pX, float pY);
	boolean isVisible();
	void setVisible(boolean pVisible);
	float getAlpha();
	void setAlpha(float pAlpha);
	void setColor(float pRed, float pGreen, float pBlue);
	float getScaleX();
	float getScaleY();
	float getScaleCenterX();
	void registerEntityModifier(IEntityModifier pModifier);
	void attachChild(IEntity pEntity);
	boolean detachSelf();
	void detachChildren();
	IEntity getParent();
}
