/* Stand-in for the AndEngine GLES1 engine: the root entity, with touch areas and touch listeners; draws nothing (written for this project, not the real engine). */
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private IOnSceneTouchListener mOnSceneTouchListener;
	private IOnAreaTouchListener mOnAreaTouchListener;
	private boolean mFrontToBack;
	private boolean mTouchAreaBinding;
	private boolean mSceneTouchBinding;
	private ITouchArea mBoundTouchArea;
	private boolean mSceneTouchBound;

	public Scene() {
		super(0, 0);
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		mTouchAreas.add(pTouchArea);
	}

	/** By identity: the game's cards override equals. */
	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		for (int i = 0; i < mTouchAreas.size(); i++) {
			if (mTouchAreas.get(i) == pTouchArea) {
				mTouchAreas.remove(i);
				return true;
			}
		}
		return false;
	}

	public void clearTouchAreas() { mTouchAreas.clear(); }
	public void setOnSceneTouchListener(final IOnSceneTouchListener pListener) { mOnSceneTouchListener = pListener; }
	public void setOnAreaTouchListener(final IOnAreaTouchListener pListener) { mOnAreaTouchListener = pListener; }
	/** The last registered area is tried first. */
	public void setOnAreaTouchTraversalFrontToBack() { mFrontToBack = true; }
	public void setTouchAreaBindingEnabled(final boolean pEnabled) { mTouchAreaBinding = pEnabled; }
	public void setOnSceneTouchListenerBindingEnabled(final boolean pEnabled) { mSceneTouchBinding = pEnabled; }

	/** Nothing is drawn. */
	public void setBackground(final SpriteBackground pBackground) {
	}

	/** There are no child scenes in this stand-in. */
	public void clearChildScene() {
	}

	/**
	 * Touch in scene coordinates. A touch bound at its down goes to its area (or to the scene
	 * listener) first. Otherwise each area containing the point gets it with local coordinates, then
	 * the area listener; the first true ends it. The scene listener gets what no area handled.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final int action = pSceneTouchEvent.getAction();
		final ITouchArea bound = mBoundTouchArea;
		final boolean sceneBound = mSceneTouchBound;
		if (action == TouchEvent.ACTION_DOWN || action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) {
			mBoundTouchArea = null;
			mSceneTouchBound = false;
		}
		if (action != TouchEvent.ACTION_DOWN) {
			if (bound != null && touchArea(bound, pSceneTouchEvent)) {
				return true;
			}
			if (sceneBound && mOnSceneTouchListener != null) {
				return mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
			}
		}
		final ITouchArea[] areas = mTouchAreas.toArray(new ITouchArea[0]);
		for (int i = 0; i < areas.length; i++) {
			final ITouchArea area = areas[mFrontToBack ? areas.length - 1 - i : i];
			if (area.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && touchArea(area, pSceneTouchEvent)) {
				if (mTouchAreaBinding && action == TouchEvent.ACTION_DOWN) {
					mBoundTouchArea = area;
				}
				return true;
			}
		}
		if (mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent)) {
			mSceneTouchBound = mSceneTouchBinding && action == TouchEvent.ACTION_DOWN;
			return true;
		}
		return false;
	}

	/** Local coordinates are the touch point in the area's own space (touch minus its top-left when untransformed). */
	private boolean touchArea(final ITouchArea pArea, final TouchEvent pEvent) {
		final float[] local = pArea instanceof IEntity ? sceneToLocal((IEntity) pArea, pEvent.getX(), pEvent.getY()) : new float[] { pEvent.getX(), pEvent.getY() };
		return pArea.onAreaTouched(pEvent, local[0], local[1])
				|| mOnAreaTouchListener != null && mOnAreaTouchListener.onAreaTouched(pEvent, pArea, local[0], local[1]);
	}

	public interface ITouchArea {
		boolean contains(float pX, float pY);
		boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	public interface IOnSceneTouchListener {
		boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}

	public interface IOnAreaTouchListener {
		boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}
}
