/* Stand-in for the AndEngine GLES1 engine: a sprite that steps through the tiles of a tiled region on update time; draws nothing (written for this project, not the real engine). */
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public class AnimatedSprite extends BaseSprite {
	private boolean mAnimationRunning;
	private long mFrameDuration;
	private float mFrameElapsed;
	private int mFrame;
	/** Passes still to play, or -1 for forever. */
	private int mPassesLeft;
	private IAnimationListener mAnimationListener;

	/** Sized to one tile. */
	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		this(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
	}

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion, final RectangleVertexBuffer pRectangleVertexBuffer) {
		this(pX, pY, pTiledTextureRegion);
	}

	public AnimatedSprite(final float pX, final float pY, final float pWidth, final float pHeight, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion);
	}

	public AnimatedSprite(final float pX, final float pY, final float pWidth, final float pHeight, final TiledTextureRegion pTiledTextureRegion, final RectangleVertexBuffer pRectangleVertexBuffer) {
		this(pX, pY, pWidth, pHeight, pTiledTextureRegion);
	}

	private TiledTextureRegion getTiledRegion() {
		return (TiledTextureRegion) mTextureRegion;
	}

	public int getCurrentTileIndex() { return getTiledRegion().getCurrentTileIndex(); }
	public void setCurrentTileIndex(final int pTileIndex) { getTiledRegion().setCurrentTileIndex(pTileIndex); }
	public void setCurrentTileIndex(final int pTileColumn, final int pTileRow) { getTiledRegion().setCurrentTileIndex(pTileColumn, pTileRow); }
	public void nextTile() { getTiledRegion().nextTile(); }
	public boolean isAnimationRunning() { return mAnimationRunning; }

	/** Loops forever, one tile every pFrameDurationEach milliseconds. */
	public void animate(final long pFrameDurationEach) {
		animate(pFrameDurationEach, -1, null);
	}

	public void animate(final long pFrameDurationEach, final boolean pLoop) {
		animate(pFrameDurationEach, pLoop, null);
	}

	/** Without pLoop it plays once, then calls the listener. */
	public void animate(final long pFrameDurationEach, final boolean pLoop, final IAnimationListener pAnimationListener) {
		animate(pFrameDurationEach, pLoop ? -1 : 1, pAnimationListener);
	}

	public void animate(final long pFrameDurationEach, final int pLoopCount) {
		animate(pFrameDurationEach, pLoopCount, null);
	}

	/** Plays pLoopCount passes over all tiles (-1: forever), starting at tile 0, then calls the listener. */
	public void animate(final long pFrameDurationEach, final int pLoopCount, final IAnimationListener pAnimationListener) {
		mFrameDuration = Math.max(1, pFrameDurationEach);
		mPassesLeft = pLoopCount;
		mAnimationListener = pAnimationListener;
		mFrame = 0;
		mFrameElapsed = 0;
		mAnimationRunning = true;
		setCurrentTileIndex(0);
	}

	/** Keeps the current tile. */
	public void stopAnimation() {
		mAnimationRunning = false;
	}

	public void stopAnimation(final int pTileIndex) {
		mAnimationRunning = false;
		setCurrentTileIndex(pTileIndex);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (mAnimationRunning) {
			mFrameElapsed += pSecondsElapsed * 1000;
		}
		while (mAnimationRunning && mFrameElapsed >= mFrameDuration) {
			mFrameElapsed -= mFrameDuration;
			if (++mFrame < getTiledRegion().getTileCount()) {
				setCurrentTileIndex(mFrame);
			} else if (mPassesLeft < 0 || --mPassesLeft > 0) {
				mFrame = 0;
				setCurrentTileIndex(0);
			} else {
				mAnimationRunning = false;
				if (mAnimationListener != null) {
					mAnimationListener.onAnimationEnd(this);
				}
			}
		}
	}

	public interface IAnimationListener {
		void onAnimationEnd(AnimatedSprite pAnimatedSprite);
	}
}
