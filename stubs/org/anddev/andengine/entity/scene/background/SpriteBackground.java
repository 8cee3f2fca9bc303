/* Stand-in for the AndEngine GLES1 engine: a scene background showing a sprite; draws nothing (written for this project, not the real engine). */
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.Sprite;

public class SpriteBackground {
	public SpriteBackground(final Sprite pSprite) {
	}
}
