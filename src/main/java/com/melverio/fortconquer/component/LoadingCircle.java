package com.melverio.fortconquer.component;

import com.melverio.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A waiting spinner: a ring of dots.
 */
public class LoadingCircle extends SmartEntity {

	private final Sprite[] mDots;
	private float mSecondsPerStep;
	private float mElapsed;
	private int mHead;

	/**
	 * The ring's centre is (x + radius, y + radius); dot 0 is at the top.
	 */
	public LoadingCircle(float x, float y, TextureRegion dot, int radius, int dots) {
		super(x, y);
		mDots = new Sprite[dots];
		for (int i = 0; i < dots; i++) {
			double a = 2 * Math.PI * i / dots;
			mDots[i] = new Sprite(radius + radius * (float) Math.sin(a) - dot.getWidth() / 2f,
					radius - radius * (float) Math.cos(a) - dot.getHeight() / 2f, dot);
			attachChild(mDots[i]);
		}
		highlight(0);
	}

	/**
	 * The highlight moves one dot clockwise per step; the dots behind it fade out.
	 */
	public void animate(float secondsPerStep) {
		mSecondsPerStep = secondsPerStep;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (mSecondsPerStep <= 0) {
			return;
		}
		for (mElapsed += pSecondsElapsed; mElapsed >= mSecondsPerStep; mElapsed -= mSecondsPerStep) {
			highlight((mHead + 1) % mDots.length);
		}
	}

	private void highlight(int head) {
		mHead = head;
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setAlpha(1f - (head - i + mDots.length) % mDots.length / (float) mDots.length);
		}
	}
}
