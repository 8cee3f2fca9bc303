package com.melverio.fortconquer.scenes;

import org.anddev.andengine.opengl.texture.ITexture;

/**
 * A group of up to capacity sprites that all draw from one texture.
 */
public class SmartSpriteGroup extends SmartEntity {

	public SmartSpriteGroup(ITexture texture, int capacity) {
		throw new UnsupportedOperationException();
	}
}
