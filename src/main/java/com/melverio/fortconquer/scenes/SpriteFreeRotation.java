package com.melverio.fortconquer.scenes;

import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A sprite that also turns with its host sprite about a second centre, on top of its own
 * rotation.
 */
public class SpriteFreeRotation extends Sprite {

	/**
	 * The host, and its pivot in this sprite's coordinates. Only drawing uses them, which the
	 * engine stand-in does not do.
	 */
	protected BaseSprite mHostSprite;
	protected float mRotationCenterX2, mRotationCenterY2;

	public SpriteFreeRotation(float pX, float pY, TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
	}

	public void setHostSprite(BaseSprite host) {
		mHostSprite = host;
	}

	public void setRotationCenter2(float pRotationCenterX, float pRotationCenterY) {
		mRotationCenterX2 = pRotationCenterX;
		mRotationCenterY2 = pRotationCenterY;
	}
}
