package com.melverio.fortconquer.scenes;

import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A sprite that also turns with its host sprite about a second centre, on top of its own
 * rotation.
 */
public class SpriteFreeRotation extends Sprite {

	public SpriteFreeRotation(float pX, float pY, TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
		throw new UnsupportedOperationException();
	}

	public void setHostSprite(BaseSprite host) {
		throw new UnsupportedOperationException();
	}

	public void setRotationCenter2(float pRotationCenterX, float pRotationCenterY) {
		throw new UnsupportedOperationException();
	}
}
