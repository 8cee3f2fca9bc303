package com.melverio.fortconquer.scenes;

import org.anddev.andengine.opengl.texture.ITexture;

/**
 * A group of up to capacity sprites that all draw from one texture.
 */
public class SmartSpriteGroup extends SmartEntity {

	/** They only batch the drawing, which the engine stand-in does not do. */
	protected final ITexture mTexture;
	protected final int mCapacity;

	public SmartSpriteGroup(ITexture texture, int capacity) {
		mTexture = texture;
		mCapacity = capacity;
	}
}
