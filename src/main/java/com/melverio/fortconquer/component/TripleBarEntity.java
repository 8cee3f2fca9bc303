package com.melverio.fortconquer.component;

import com.melverio.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A fort's health bar.
 */
public class TripleBarEntity extends SmartEntity {

	/**
	 * A dark back, a light trail and the bar itself, all of the one region. The trail follows the
	 * bar down more slowly, so a hit shows as a light strip for a moment.
	 */
	private final Sprite mBack, mTrail, mBar;

	public TripleBarEntity(TextureRegion bar, float x, float y) {
		super(x, y);
		mBack = new Sprite(0, 0, bar);
		mBack.setColor(0.3f, 0.3f, 0.3f);
		mTrail = new Sprite(0, 0, bar);
		mTrail.setColor(1f, 1f, 0.6f);
		mTrail.setScaleCenter(0, 0);
		mBar = new Sprite(0, 0, bar);
		mBar.setScaleCenter(0, 0);
		attachChild(mBack);
		attachChild(mTrail);
		attachChild(mBar);
	}

	/**
	 * Moves the bar to percent, 0 to 100, over a short time.
	 */
	public void setPercent(float percent) {
		mBar.clearEntityModifiers();
		mBar.registerEntityModifier(new ScaleModifier(0.2f, mBar.getScaleX(), percent / 100, 1, 1));
		mTrail.clearEntityModifiers();
		mTrail.registerEntityModifier(new ScaleModifier(1f, mTrail.getScaleX(), percent / 100, 1, 1));
	}

	public void setPercentDirect(float percent) {
		mBar.clearEntityModifiers();
		mTrail.clearEntityModifiers();
		mBar.setScaleX(percent / 100);
		mTrail.setScaleX(percent / 100);
	}
}
