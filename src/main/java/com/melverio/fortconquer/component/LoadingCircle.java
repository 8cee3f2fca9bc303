package com.melverio.fortconquer.component;

import com.melverio.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A waiting spinner: a ring of dots.
 */
public class LoadingCircle extends SmartEntity {

	public LoadingCircle(float x, float y, TextureRegion dot, int radius, int dots) {
		throw new UnsupportedOperationException();
	}

	public void animate(float secondsPerStep) {
		throw new UnsupportedOperationException();
	}
}
