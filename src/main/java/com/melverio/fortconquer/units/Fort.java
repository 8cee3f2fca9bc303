/*
 * Models a fort as a stationary UnitPart whose health comes from its level, with an on-screen
 * health bar and current/total health numbers. The constructor builds these display pieces and the
 * hurt and shake modifiers, then calls reset to set health. attachSprites puts them on a layer.
 * beAttacked passes damage to the parent class, refreshes the bar and number, marks the fort dead
 * at zero health, and starts a tint and shake on the matching GameScene.mFortSprites entry (index
 * 1 for the left fort, 3 for the right).
 */
package com.melverio.fortconquer.units;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.fortconquer.component.TripleBarEntity;
import com.melverio.fortconquer.kits.NumberSprite;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.scenes.GameSceneTextureMgr;
import com.melverio.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Fort extends UnitPart {

	protected GameScene mGameScene;

	private TripleBarEntity mHPBar;
	protected Sprite mFortSlashSprite;
	protected NumberSprite mHealthNumberSprite;
	protected NumberSprite mHealthTotalNumberSprite;

	protected ColorModifier mHurtModifier;

	protected LoopEntityModifier mFortShakeModifier;
	protected MoveByModifier mFortMoveLeftModifier;
	protected MoveByModifier mFortMoveRightModifier;

	protected StringBuffer mStringBuffer;

	public Fort() {

	}

	/**
	 * 
	 * @param level
	 *            Important param to set fort's health
	 */
	public Fort(GameScene mainScene, int level, boolean leftSide) {
		super(100, 100, leftSide);

		mGameScene = mainScene;

		mHPBar = new TripleBarEntity((TextureRegion) GameSceneTextureMgr
				.getUnitTextureRegion(100, 100, leftSide),
				0, 0);
		mHPBar.setPosition(leftSide ? 68 : 583, 24);

		mFortSlashSprite = new Sprite(leftSide ? 140 : 660, 24,
				GameSceneTextureMgr.mFortSlashTextureRegion);
		mHealthNumberSprite = new NumberSprite(leftSide ? 85 : 605, 24,
				GameSceneTextureMgr.mMainUITexture, "health_number.png", 6,
				false);
		mHealthTotalNumberSprite = new NumberSprite(leftSide ? 150 : 670, 24,
				GameSceneTextureMgr.mMainUITexture, "health_number.png", 6,
				true);

		// Over 0.2 s, green and blue rise from .3 to 1 while red stays at 1, so the sprite fades
		// from a red tint back to white.
		mHurtModifier = new ColorModifier(0.2f, 1f, 1f, .3f, 1f, .3f, 1f);

		// Relies on mbLeftSide, which the parent constructor has already set.
		createFortShakeModifier();

		// A level below 1 is raised to 1, so health never starts below 3000.
		mLevel = level;
		if (mLevel < 1) {
			mLevel = 1;
		}

		mStringBuffer = new StringBuffer();
		// Called last, because reset writes to the number sprites and bar created above and reads
		// mLevel.
		reset();
	}

	public void attachSprites(SmartEntity layer) {
		layer.attachChild(mHPBar);
		layer.attachChild(mFortSlashSprite);
		mHealthNumberSprite.attachToLayer(layer);
		mHealthTotalNumberSprite.attachToLayer(layer);
	}

	@Override
	protected float beAttacked(float damage) {
		showHurtEffect();

		mBeAttackedNum++;
		float taken = super.beAttacked(damage);
		// Measured against mInitHealth from reset. Example: 1500 of 3000 left sets the bar to 50.
		mHPBar.setPercent(100 * getHealth() / mInitHealth);
		if (mHealth <= 0) {
			mState = UnitState.UNIT_DEAD;
		}

		updateHealthText();

		return taken;
	}

	protected void createFortShakeModifier() {
		mFortMoveLeftModifier = new MoveByModifier(0.05f, -1, 0);
		mFortMoveRightModifier = new MoveByModifier(0.05f, 1, 0);
		// Each pass moves 1 px out and back over 0.1 s, and the loop runs it twice. The left fort
		// moves left first and the right fort moves right first.
		SequenceEntityModifier fortShakeSequenceModifier = mbLeftSide ? new SequenceEntityModifier(
				mFortMoveLeftModifier, mFortMoveRightModifier)
				: new SequenceEntityModifier(mFortMoveRightModifier,
						mFortMoveLeftModifier);

		mFortShakeModifier = new LoopEntityModifier(
				fortShakeSequenceModifier, 2) {
			// Unregisters itself when done, so the next hit can register it again.
			@Override
			public void onModifierFinished(IEntity pItem) {
				ComposedAnimatedSprite fortSprite = null;
				if (mGameScene.mFortSprites == null
						|| mGameScene.mFortSprites.length <= 0) {
					return;
				}
				if (mbLeftSide) {
					fortSprite = mGameScene.mFortSprites[1];
				} else {
					fortSprite = mGameScene.mFortSprites[3];
				}

				fortSprite.unregisterEntityModifier(this);

				super.onModifierFinished(pItem);
			}
		};
	}

	@Override
	public float getX() {
		// A fixed x position per side, independent of the sprite.
		return mbLeftSide ? 80 : 1120;
	}

	@Override
	public void reset() {
		// Health is 3000 at level 1 plus 500 per level, capped at 99999; level 195 would give
		// 100000, so the cap applies from there.
		mHealth = (mLevel - 1) * 500 + 3000;
		if (mHealth > 99999) {
			mHealth = 99999;
		}
		mInitHealth = mHealth;
		mHealthNumberSprite.setNumberDirect((int) mHealth);
		mHealthTotalNumberSprite.setNumberDirect((int) mInitHealth);
		mHPBar.setPercentDirect(100);

		updateHealthText();
		mAttackTarget = null;
		mState = UnitState.UNIT_STAND_ATTACKING;
		// The right fort sits at column 100, one past the enemy spawn column 99.
		mPosCol = mbLeftSide ? -1 : 100;
	}

	@Override
	protected void showHurtEffect() {
		ComposedAnimatedSprite fortSprite = null;
		if (mGameScene.mFortSprites == null
				|| mGameScene.mFortSprites.length <= 0) {
			return;
		}
		if (mbLeftSide) {
			fortSprite = mGameScene.mFortSprites[1];
		} else {
			fortSprite = mGameScene.mFortSprites[3];
		}

		// Blue stays below 0.5 only during the first part of a running tint, so a hit at that
		// point does not restart it.
		if (fortSprite.getBlue() >= 0.5) {
			fortSprite.setColor(1, 1, 1);
			mHurtModifier.reset();
			fortSprite.registerEntityModifier(mHurtModifier);
		}
		// The shake restarts only when it has finished or has not yet run, so hits during a shake
		// do not stack. Unregistering first keeps it from being registered twice.
		if (mFortShakeModifier.isFinished()
				|| mFortShakeModifier.getSecondsElapsed() == 0) {
			mFortShakeModifier.reset();

			fortSprite.unregisterEntityModifier(mFortShakeModifier);
			fortSprite.registerEntityModifier(mFortShakeModifier);
		}

	}

	protected void updateHealthText() {
		mHealthNumberSprite.setNumberDirect(Math.round(getHealth()));
	}
}
