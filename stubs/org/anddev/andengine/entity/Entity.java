/* Stand-in for the AndEngine GLES1 engine: a node of the entity tree with transform, colour, modifiers and update handlers; draws nothing (written for this project, not the real engine). */
package org.anddev.andengine.entity;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public class Entity implements IEntity {
	private float mX;
	private float mY;
	private final float mInitialX;
	private final float mInitialY;
	private float mRotation;
	private float mScaleX = 1;
	private float mScaleY = 1;
	protected float mScaleCenterX;
	protected float mScaleCenterY;
	protected float mRotationCenterX;
	protected float mRotationCenterY;
	private float mRed = 1;
	private float mGreen = 1;
	private float mBlue = 1;
	private float mAlpha = 1;
	private boolean mVisible = true;
	private boolean mIgnoreUpdate;
	private Entity mParent;
	private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();

	public Entity(final float pX, final float pY) {
		mX = mInitialX = pX;
		mY = mInitialY = pY;
	}

	public float getX() { return mX; }
	public float getY() { return mY; }
	public float getInitialX() { return mInitialX; }
	public float getInitialY() { return mInitialY; }

	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public void setPosition(final IEntity pOtherEntity) {
		setPosition(pOtherEntity.getX(), pOtherEntity.getY());
	}

	public float getRotation() { return mRotation; }
	public void setRotation(final float pRotation) { mRotation = pRotation; }
	public float getScaleX() { return mScaleX; }
	public float getScaleY() { return mScaleY; }
	public void setScale(final float pScale) { mScaleX = mScaleY = pScale; }

	public void setScale(final float pScaleX, final float pScaleY) {
		mScaleX = pScaleX;
		mScaleY = pScaleY;
	}

	public void setScaleX(final float pScaleX) { mScaleX = pScaleX; }
	public void setScaleY(final float pScaleY) { mScaleY = pScaleY; }
	public float getScaleCenterX() { return mScaleCenterX; }
	public float getScaleCenterY() { return mScaleCenterY; }
	public void setScaleCenterX(final float pX) { mScaleCenterX = pX; }
	public void setScaleCenterY(final float pY) { mScaleCenterY = pY; }

	public void setScaleCenter(final float pX, final float pY) {
		mScaleCenterX = pX;
		mScaleCenterY = pY;
	}

	public float getRotationCenterX() { return mRotationCenterX; }
	public float getRotationCenterY() { return mRotationCenterY; }
	public void setRotationCenterX(final float pX) { mRotationCenterX = pX; }
	public void setRotationCenterY(final float pY) { mRotationCenterY = pY; }

	public void setRotationCenter(final float pX, final float pY) {
		mRotationCenterX = pX;
		mRotationCenterY = pY;
	}

	public float getAlpha() { return mAlpha; }
	public void setAlpha(final float pAlpha) { mAlpha = pAlpha; }
	public float getBlue() { return mBlue; }

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		setColor(pRed, pGreen, pBlue);
		mAlpha = pAlpha;
	}

	public boolean isVisible() { return mVisible; }
	public void setVisible(final boolean pVisible) { mVisible = pVisible; }
	public void setIgnoreUpdate(final boolean pIgnoreUpdate) { mIgnoreUpdate = pIgnoreUpdate; }

	/* Tree. */

	public IEntity getParent() { return mParent; }
	public boolean hasParent() { return mParent != null; }
	public int getChildCount() { return mChildren.size(); }
	public IEntity getChild(final int pIndex) { return mChildren.get(pIndex); }
	public IEntity getLastChild() { return mChildren.isEmpty() ? null : mChildren.get(mChildren.size() - 1); }

	/** No entity carries a tag here (there is no setTag), so nothing matches. */
	public IEntity getChildByTag(final int pTag) { return null; }

	public void attachChild(final IEntity pEntity) {
		attachChild(pEntity, mChildren.size());
	}

	public boolean attachChild(final IEntity pEntity, final int pIndex) {
		final Entity child = (Entity) pEntity;
		if (child.mParent != null) {
			throw new IllegalStateException("The entity already has a parent.");
		}
		mChildren.add(pIndex, child);
		child.mParent = this;
		child.onAttached();
		return true;
	}

	public void setChildIndex(final IEntity pEntity, final int pIndex) {
		final int index = indexOf(pEntity);
		if (index >= 0) {
			mChildren.add(pIndex, mChildren.remove(index));
		}
	}

	/** By identity: the game's cards override equals. */
	private int indexOf(final IEntity pEntity) {
		for (int i = 0; i < mChildren.size(); i++) {
			if (mChildren.get(i) == pEntity) {
				return i;
			}
		}
		return -1;
	}

	public boolean detachSelf() {
		return mParent != null && mParent.detachChild(this);
	}

	public boolean detachChild(final IEntity pEntity) {
		final int index = indexOf(pEntity);
		if (index < 0) {
			return false;
		}
		mChildren.remove(index);
		((Entity) pEntity).mParent = null;
		((Entity) pEntity).onDetached();
		return true;
	}

	public void detachChildren() {
		final IEntity[] children = mChildren.toArray(new IEntity[0]);
		mChildren.clear();
		for (IEntity child : children) {
			((Entity) child).mParent = null;
			((Entity) child).onDetached();
		}
	}

	public void onAttached() {
	}

	public void onDetached() {
	}

	/* Modifiers and update handlers. Duplicates are kept; the lists may change from callbacks during a tick. */

	public void registerEntityModifier(final IEntityModifier pModifier) { mEntityModifiers.add(pModifier); }
	public boolean unregisterEntityModifier(final IEntityModifier pModifier) { return mEntityModifiers.remove(pModifier); }
	public void clearEntityModifiers() { mEntityModifiers.clear(); }
	public void registerUpdateHandler(final IUpdateHandler pHandler) { mUpdateHandlers.add(pHandler); }
	public boolean unregisterUpdateHandler(final IUpdateHandler pHandler) { return mUpdateHandlers.remove(pHandler); }
	public void clearUpdateHandlers() { mUpdateHandlers.clear(); }

	/** The per-frame tick. */
	public void onUpdate(final float pSecondsElapsed) {
		if (!mIgnoreUpdate) {
			onManagedUpdate(pSecondsElapsed);
		}
	}

	protected void onManagedUpdate(final float pSecondsElapsed) {
		// Update handlers run before entity modifiers here, whereas AndEngine's Entity updates its
		// modifiers first, so a handler sees values from before this tick's modifier step.
		for (IUpdateHandler handler : mUpdateHandlers.toArray(new IUpdateHandler[0])) {
			handler.onUpdate(pSecondsElapsed);
		}
		for (IEntityModifier modifier : mEntityModifiers.toArray(new IEntityModifier[0])) {
			if (mEntityModifiers.contains(modifier)) {
				modifier.onUpdate(pSecondsElapsed, this);
				if (modifier.isFinished() && modifier.isRemoveWhenFinished()) {
					mEntityModifiers.remove(modifier);
				}
			}
		}
		for (IEntity child : mChildren.toArray(new IEntity[0])) {
			if (((Entity) child).mParent == this) {
				((Entity) child).onUpdate(pSecondsElapsed);
			}
		}
	}

	/**
	 * Maps a scene point into pEntity's local space by undoing, from the root down, each entity's
	 * position, then its rotation about the rotation centre, then its scale about the scale centre.
	 */
	protected static float[] sceneToLocal(final IEntity pEntity, final float pX, final float pY) {
		final Entity e = (Entity) pEntity;
		final float[] p = e.mParent == null ? new float[] { pX, pY } : sceneToLocal(e.mParent, pX, pY);
		double x = p[0] - e.getX(), y = p[1] - e.getY();
		if (e.getRotation() != 0) {
			final double a = Math.toRadians(e.getRotation()), cos = Math.cos(a), sin = Math.sin(a);
			final double dx = x - e.getRotationCenterX(), dy = y - e.getRotationCenterY();
			x = e.getRotationCenterX() + dx * cos + dy * sin;
			y = e.getRotationCenterY() - dx * sin + dy * cos;
		}
		x = e.getScaleCenterX() + (x - e.getScaleCenterX()) / e.getScaleX();
		y = e.getScaleCenterY() + (y - e.getScaleCenterY()) / e.getScaleY();
		return new float[] { (float) x, (float) y };
	}
}
