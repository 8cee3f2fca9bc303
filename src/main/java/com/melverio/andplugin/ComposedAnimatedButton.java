package com.melverio.andplugin;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene.IOnAreaTouchListener;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * A ComposedAnimatedSprite used as a button: tile 1 shows while pressed, and a release inside
 * runs the click task or listener.
 */
public class ComposedAnimatedButton extends ComposedAnimatedSprite implements ButtonSprite
{
	private Runnable mClickTask;
	private OnClickListener mOnClickListener;
	private IOnAreaTouchListener mOnAreaTouchListener;
	private boolean mEnableAnimated = true;
	private int mAreaExtend = 0;
	private int mOffTileIndex = 0;
	private boolean mPressed = false;

	public ComposedAnimatedButton(float pX, float pY, PlistComposedTextureRegion pTextureRegion)
	{
		super(pX, pY, pTextureRegion);
	}

	public ComposedAnimatedButton(float pX, float pY, PlistComposedTextureRegion pTextureRegion, Runnable pClickTask)
	{
		super(pX, pY, pTextureRegion);
		this.mClickTask = pClickTask;
	}

	public ComposedAnimatedButton(float pX, float pY, PlistComposedTextureRegion pTextureRegion, OnClickListener pOnClickListener)
	{
		super(pX, pY, pTextureRegion);
		this.mOnClickListener = pOnClickListener;
	}

	public ComposedAnimatedButton(float pX, float pY, PlistComposedTextureRegion pTextureRegion, IOnAreaTouchListener pOnAreaTouchListener)
	{
		super(pX, pY, pTextureRegion);
		this.mOnAreaTouchListener = pOnAreaTouchListener;
	}

	public void setClickTask(Runnable pClickTask)
	{
		this.mClickTask = pClickTask;
	}

	/**
	 * Whether pressing shows tile 1 and releasing the off tile; when false the tile is left alone.
	 */
	public void setEnableAnimated(boolean pEnableAnimated)
	{
		this.mEnableAnimated = pEnableAnimated;
	}

	/**
	 * Grows the hit box by this many pixels on every side.
	 */
	public void setAreaExtend(int pAreaExtend)
	{
		this.mAreaExtend = pAreaExtend;
	}

	public void setOffTileIndex(int pOffTileIndex)
	{
		this.mOffTileIndex = pOffTileIndex;
	}

	public void onPressDown()
	{
		if (this.mEnableAnimated) this.setCurrentTileIndex(1);
	}

	public void onPressUp()
	{
		if (this.mEnableAnimated) this.setCurrentTileIndex(this.mOffTileIndex);
	}

	@Override
	public boolean contains(float pX, float pY)
	{
		if (super.contains(pX, pY)) return true;
		// The untrimmed frame grown by the extend, placed through the parents' positions; scale
		// and rotation are not applied to it.
		for (IEntity e = this; e != null; e = e.getParent()) { pX -= e.getX(); pY -= e.getY(); }
		return pX >= -mAreaExtend && pY >= -mAreaExtend && pX <= getWidth() + mAreaExtend && pY <= getHeight() + mAreaExtend;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		final boolean inside = this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		if (pSceneTouchEvent.isActionDown()) {
			this.mPressed = true;
			this.onPressDown();
		} else if (this.mPressed && (pSceneTouchEvent.isActionUp() || !inside)) {
			// Leaving the area releases the button without a click; only a release inside clicks.
			this.mPressed = false;
			this.onPressUp();
			if (inside && this.mClickTask != null) this.mClickTask.run();
			if (inside && this.mOnClickListener != null) this.mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		// The area listener gets every touch and picks the action itself (ArenaScene acts on the press).
		if (this.mOnAreaTouchListener != null) {
			return this.mOnAreaTouchListener.onAreaTouched(pSceneTouchEvent, this, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		return true;
	}
}
