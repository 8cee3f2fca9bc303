/*
 * Builds and runs a unit's attack effect: a sprite that stays hidden for a frame-based delay, then
 * appears, animates and follows the unit's motion modifiers, and finally hides itself and puts the
 * part back in the standing-attack state. createModifiers fetches the camp's left and right motion
 * modifiers and hands them to createAttackEffectModifiers, which builds mAttackModifier; attack()
 * then hides the sprite before delegating to the parent. For race 3 with part types 16 or 17, two
 * duplicate sprites replay deep copies of the same sequence, each later, further ahead and larger.
 * Part type 16 checks its position against mTargetX on every update to hurt the target, and type
 * 17 detaches itself once its target is gone.
 */
package com.melverio.fortconquer.units;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.scenes.GameSceneTextureMgr;
import com.melverio.fortconquer.stages.StageDataConstants;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.util.modifier.IModifier;

public class UnitPartAttackEffect extends UnitPart {
	/**
	 * Delays in frames: the row is the camp, or row 3 for race 3, and the column is mPartType
	 * minus 15 (types 15 to 17). For example, camp 1 with type 16 gives 11, to which column 6 of
	 * the race's base props is added.
	 */
	public static final int[][] sAttackDelay = { { 13, 18, 25 },
			{ 14, 11, 15 }, { 15, 20, 20 }, { 13, 16, 16 } };

	/**
	 * Delay in seconds; createDupModifier overwrites it, so for race 3 duplicates it ends up
	 * holding the last duplicate's delay.
	 */
	protected float mAttackDelay;
	protected BaseSprite mDupSprite;
	protected BaseSprite mDupSprite3;
	/**
	 * X coordinate that the projectile's position is compared against to decide when it has
	 * reached its target.
	 */
	protected float mTargetX;
	/**
	 * Built only for race 3 with types 16 or 17, and null otherwise.
	 */
	IEntityModifier mAttackModifier3;

	public UnitPartAttackEffect(int race, int pieceID, boolean leftSide,
			UnitPart parent) {
		super(race, pieceID, leftSide, parent);
		if (mRace == 3
				&& (mPartType == 16 || mPartType == 17)) {
			PlistComposedTextureRegion region = (PlistComposedTextureRegion) GameSceneTextureMgr
					.getUnitTextureRegion(mRace, mPartType, mbLeftSide);
			// The flip is applied to the region object, so both duplicates created from it share
			// it.
			if (!mbLeftSide) {
				region.setFlippedHorizontal(true);
			}

			// two extra copies of the effect, shown with a delay behind the original
			mDupSprite = new ComposedAnimatedSprite(0, 0, region);
			mDupSprite.setVisible(false);
			mDupSprite3 = new ComposedAnimatedSprite(0, 0, region);
			mDupSprite3.setVisible(false);
		}

		// Column 4 of the race's base props, rounded to a whole distance.
		mAttackDistance = Math.round(StageDataConstants.UNIT_BASE_PROPS[mRace][4]);
	}

	@Override
	protected void createModifierListeners() {
	}

	@Override
	public void createModifiers(float nowSpeed, boolean oriDir, float extraAttackFrames) {
		mSpeed = nowSpeed;
		// The makeup factor scales both the delays and the animation frame times below, so it must
		// be computed before the modifiers are built.
		mDurationMakeup = getDurationMakeup();
		IEntityModifier[][] sets = UnitMotion.initCampModifiersWithSpeed(
				getCamp(), mRace - UnitConstants.CAMP_RACE_START[getCamp()],
				mPartType, mDurationMakeup, false);
		createAttackEffectModifiers(sets[0], sets[1]);
	}

	@Override
	public void deepCopy(UnitPart unitPart) {
		// Rebuilds this part's own modifiers at its current speed, so the part gets fresh modifier
		// instances.
		createModifiers(mSpeed, false, 0);
	}

	@Override
	protected void attack(int nMode) {
		// Type 18 starts its effect from showHurtEffect instead of here.
		if (mPartType == 18) {
			// do nothing
			return;
		}

		// These combinations only enter the standing-attack state and show no effect.
		if ((mPartType == 15 && nMode == 1)
				|| (mPartType == 16 && nMode == 0 && mRace != 3)
				|| (mPartType == 17 && nMode == 0 && mRace != 3)) {
			mState = UnitState.UNIT_STAND_ATTACKING;
		} else {
			// Race 3 duplicates restart only from the standing-attack state. Each is reset first
			// so its sequence replays from the delay; the duplicates sit 50 and 100 px ahead in
			// the facing direction, scaled 0.1 and 0.2 larger.
			if (mState == UnitState.UNIT_STAND_ATTACKING
					&& mRace == 3
					&& (mPartType == 16 || mPartType == 17)) {
				mDupSprite.setVisible(false);
				mAttackModifier2.reset();
				mDupSprite.setPosition(mBaseSprite.getX()
						+ (mbLeftSide ? 50 : -50), mBaseSprite.getY());
				mDupSprite.setScale(mBaseSprite.getScaleX() + 0.1f);
				mDupSprite.registerEntityModifier(mAttackModifier2);

				mDupSprite3.setVisible(false);
				mAttackModifier3.reset();
				mDupSprite3.setPosition(mBaseSprite.getX()
						+ (mbLeftSide ? 100 : -100), mBaseSprite.getY());
				mDupSprite3.setScale(mBaseSprite.getScaleX() + 0.2f);
				mDupSprite3.registerEntityModifier(mAttackModifier3);
			}

			// Hidden until the delay modifier finishes and makes it visible.
			mBaseSprite.setVisible(false);

			super.attack(nMode);
		}
	}

	protected void createAttackEffectModifiers(IEntityModifier[] leftModifiers,
			IEntityModifier[] rightModifiers) {
		// With no motion modifiers, nothing is built and mAttackModifier keeps its previous value.
		if (leftModifiers == null || leftModifiers.length == 0)
			return;
		float delayTime;
		if (mPartType == 18) {
			delayTime = 0.01f;
		} else {
			if (mRace == 3) {
				delayTime = sAttackDelay[3][mPartType - 15]
						+ StageDataConstants.UNIT_BASE_PROPS[mRace][6];
			} else {
				delayTime = sAttackDelay[getCamp()][mPartType - 15]
						+ StageDataConstants.UNIT_BASE_PROPS[mRace][6];
			}
		}

		// delay is given in frames at 24 fps
		mAttackDelay = delayTime * mDurationMakeup / UnitMotion.FRAME_RATE;
		// For example, 12 frames at a makeup of 2 gives 24 frames' worth of delay in seconds.
		DelayModifier delay = new DelayModifier(mAttackDelay,
				new IEntityModifierListener() {

					@Override
					public void onModifierStarted(final IModifier pModifier,
							final IEntity pItem) {
						pItem.setAlpha(1f);
					}

					@Override
					public void onModifierFinished(final IModifier pModifier,
							final IEntity pItem) {
						// The shared static counter caps the sounds started at two until it is
						// lowered.
						if (GameScene.sAttackSoundCount < 2) {
							FortConquerActivity.sSoundPlayer
									.playSound((int) StageDataConstants.UNIT_BASE_PROPS[mRace][7]);
							GameScene.sAttackSoundCount++;
						}

						// Type 17 shows only while its target exists and is alive.
						if (mPartType != 17
								|| (mAttackTarget != null && mAttackTarget.mState != UnitState.UNIT_DEAD))
							pItem.setVisible(true);

						if (mPartType == 18) {
							((AnimatedSprite) pItem).animate(83L);
						} else {
							// Camp 2, and type 16 for races 10 or 2, animate at 83 ms per frame,
							// others at 41 ms, both scaled by the makeup; type 18 uses a fixed 83
							// ms.
							if (getCamp() == 2
									|| ((mRace == 10 || mRace == 2) && mPartType == 16)) {
								((AnimatedSprite) pItem)
										.animate((long) (83.0f * mDurationMakeup));
							} else {
								if (pItem instanceof AnimatedSprite)
									((AnimatedSprite) pItem)
											.animate((long) (41.0f * mDurationMakeup));
							}
						}
					}
				});

		// The length of the left array sizes both sides, so the right array must be at least as
		// long.
		IEntityModifier[] sequence = new IEntityModifier[leftModifiers.length + 1];
		sequence[0] = delay;
		for (int i = 0; i < leftModifiers.length; i++) {
			if (mbLeftSide) {
				sequence[i + 1] = leftModifiers[i];
			} else {
				sequence[i + 1] = rightModifiers[i];
			}
		}

		IEntityModifierListener endListener = new IEntityModifierListener() {

			@Override
			public void onModifierStarted(final IModifier pModifier,
					final IEntity pItem) {
			}

			@Override
			public void onModifierFinished(final IModifier pModifier,
					final IEntity pItem) {
				// Stopping on tile 0 makes the next run start from the first frame.
				pItem.setVisible(false);
				mState = UnitState.UNIT_STAND_ATTACKING;
				if (pItem instanceof AnimatedSprite)
					((AnimatedSprite) pItem).stopAnimation(0);

			}
		};
		mAttackModifier = new SequenceEntityModifier(endListener, sequence) {
			@Override
			public float onUpdate(final float pSecondsElapsed,
					final IEntity pItem) {
				if (mPartType == 16 && mRace != 3) {
					if (mAttackTarget != null
							&& mAttackTarget instanceof Fort
							&& getCamp() == 0) {
						// Against a fort in camp 0, the hurt effect begins 20 px early.
						// Left-facing leading edge = x + 0.6 × scaled width; for example, x 100
						// and width 50 give 130, which triggers when mTargetX is below 150.
						boolean showHurt = false;
						if (mbLeftSide) {
							if (getX()
									+ ((AnimatedSprite) pItem)
											.getWidthScaled()
									* 0.6f > mTargetX
									- 20
									&& pItem.isVisible()) {
								showHurt = true;
							}
						} else {
							if (getX() < mTargetX + 20 && pItem.isVisible()) {
								showHurt = true;
							}
						}

						if (showHurt) {
							mAttackTarget.showHurtEffect();
						}
					}

					// hide the projectile once it reaches the target
					if (((((AnimatedSprite) pItem).getCurrentTileIndex() != 0) || ((AnimatedSprite) pItem)
							.isAnimationRunning()) && mbLeftSide) {
						if (getX()
								+ ((AnimatedSprite) pItem)
										.getWidthScaled()
								* 0.6f > mTargetX
								&& pItem.isVisible()) {
							pItem.setVisible(false);
							if (mAttackTarget != null)
								mAttackTarget.showHurtEffect();

							// Returning here skips the right-side check below.
							return super.onUpdate(pSecondsElapsed, pItem);
						}
					}

					if (((((AnimatedSprite) pItem).getCurrentTileIndex() != 0) || ((AnimatedSprite) pItem)
							.isAnimationRunning()) && !mbLeftSide) {
						// A right-side projectile moves toward smaller x, so it hits once it
						// passes 5 px beyond mTargetX.
						if (getX() < mTargetX - 5 && pItem.isVisible()) {
							pItem.setVisible(false);
							if (mAttackTarget != null)
								mAttackTarget.showHurtEffect();
						}
					}

				} else if (mPartType == 17) {
					// Posted to the update thread rather than detached inline, so the scene graph
					// isn't changed while this modifier is being updated.
					if (mBaseSprite.hasParent()
							&& (mAttackTarget == null || (mAttackTarget != null && mAttackTarget.mState == UnitState.UNIT_DEAD))) {
						AppContext.getActivity().runOnUpdateThread(
								detachRunnable);
					}
				}
				return super.onUpdate(pSecondsElapsed, pItem);
			}
		};

		// Outside race 3 with types 16 or 17, the second modifier is the same object as the main
		// one. Otherwise the duplicates wait 3 and 6 frames longer.
		mAttackModifier2 = mAttackModifier;
		if (mRace == 3
				&& (mPartType == 16 || mPartType == 17)) {
			mAttackModifier2 = createDupModifier(leftModifiers,
					rightModifiers, delayTime + 3);
			mAttackModifier3 = createDupModifier(leftModifiers,
					rightModifiers, delayTime + 6);
		}
	}

	/**
	 * Motion modifiers are deep-copied so each duplicate sprite has its own instances. Duplicates
	 * always become visible and always animate at 41 ms times the makeup.
	 */
	protected IEntityModifier createDupModifier(IEntityModifier[] leftModifiers,
			IEntityModifier[] rightModifiers, float delayTime) {
		mAttackDelay = delayTime * mDurationMakeup / UnitMotion.FRAME_RATE;
		DelayModifier delay = new DelayModifier(mAttackDelay,
				new IEntityModifierListener() {

					@Override
					public void onModifierStarted(final IModifier pModifier,
							final IEntity pItem) {
						pItem.setAlpha(1f);
					}

					@Override
					public void onModifierFinished(final IModifier pModifier,
							final IEntity pItem) {

						pItem.setVisible(true);
						((AnimatedSprite) pItem)
								.animate((long) (41.0f * mDurationMakeup));

					}
				});

		IEntityModifier[] sequence = new IEntityModifier[leftModifiers.length + 1];
		sequence[0] = delay;
		for (int i = 0; i < leftModifiers.length; i++) {
			if (mbLeftSide) {
				sequence[i + 1] = leftModifiers[i].deepCopy();
			} else {
				sequence[i + 1] = rightModifiers[i].deepCopy();
			}
		}

		IEntityModifierListener endListener = new IEntityModifierListener() {

			@Override
			public void onModifierStarted(final IModifier pModifier,
					final IEntity pItem) {
			}

			@Override
			public void onModifierFinished(final IModifier pModifier,
					final IEntity pItem) {
				pItem.setVisible(false);
				mState = UnitState.UNIT_STAND_ATTACKING;
				if (pItem instanceof AnimatedSprite)
					((AnimatedSprite) pItem).stopAnimation(0);

			}
		};

		return new SequenceEntityModifier(endListener, sequence);
	}

	@Override
	protected void move() {
		// Walking only changes the state; this part moves no sprite.
		mState = UnitState.UNIT_WALK;
	}

	@Override
	public void setSpritePos(float x, float y) {
		// Positions are left untouched while the arena scene is current.
		if (FortConquerActivity.sCurrentScene != FortConquerActivity.mArenaScene) {
			super.setSpritePos(x, y);
		}

	}

	@Override
	protected void showHurtEffect() {
		// Type 18 replays its whole sequence each time the hurt effect is shown.
		if (mPartType == 18) {
			mAttackModifier.reset();
			mBaseSprite.registerEntityModifier(mAttackModifier);
		}
	}

	Runnable detachRunnable = new Runnable() {

		@Override
		public void run() {
			mBaseSprite.detachSelf();
		}
	};
}
