package com.melverio.fortconquer.component;

import com.melverio.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A fort's health bar.
 */
public class TripleBarEntity extends SmartEntity {

	public TripleBarEntity(TextureRegion bar, float x, float y) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Moves the bar to percent, 0 to 100, over a short time.
	 */
	public void setPercent(float percent) {
		throw new UnsupportedOperationException();
	}

	public void setPercentDirect(float percent) {
		throw new UnsupportedOperationException();
	}
}
