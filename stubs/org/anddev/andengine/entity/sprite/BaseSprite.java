/* Stand-in for the AndEngine GLES1 engine: a shape showing a texture region; draws nothing (written for this project, not the real engine). */
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;

public class BaseSprite extends Shape {
	protected BaseTextureRegion mTextureRegion;

	public BaseSprite(final float pX, final float pY, final float pWidth, final float pHeight, final BaseTextureRegion pTextureRegion) {
		super(pX, pY, pWidth, pHeight);
		mTextureRegion = pTextureRegion;
	}

	/** Flips the region, which holds the flip state. */
	public void setFlippedHorizontal(final boolean pFlippedHorizontal) {
		mTextureRegion.setFlippedHorizontal(pFlippedHorizontal);
	}

	public void setFlippedVertical(final boolean pFlippedVertical) {
		mTextureRegion.setFlippedVertical(pFlippedVertical);
	}
}
