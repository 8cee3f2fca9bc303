/*
 * Models a battle unit as a tree of parts: any part may own a sprite, a part with mChildNum > 0
 * forwards most calls to its first mChildNum children, and a leaf (mChildNum 0) holds its own
 * motion modifiers. The constructor names the part and, for races up to 19, builds and places the
 * sprite from motion data; createModifiers then builds walk, attack, celebrate and transition
 * modifiers plus listeners that call stand() when they end. move(), attack() and celebrate() pick
 * a modifier from the current standing state and set a playing state, and stand() spreads the
 * return to standing to parent and children. initDefaultValues derives speed, health and damage
 * from stage tables.
 */
package com.melverio.fortconquer.units;

import android.util.FloatMath;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.FlashMotionCache.MotionInfo;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.scenes.GameSceneTextureMgr;
import com.melverio.fortconquer.scenes.SpriteFreeRotation;
import com.melverio.fortconquer.stages.StageDataConstants;

import java.util.ArrayList;
import java.util.Arrays;

import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * @description: 部件基类
 */
public class UnitPart {

	/** 战斗单位的状态 **/
	public enum UnitState {
		/**
		 * UNIT_WALK, UNIT_ATTACK and UNIT_CELE hold while a motion plays; stand() turns UNIT_WALK
		 * into UNIT_STAND_WALKING and both UNIT_ATTACK and UNIT_CELE into UNIT_STAND_ATTACKING,
		 * and that standing state decides which modifier the next move(), attack() or celebrate()
		 * starts.
		 */
		UNIT_WALK, UNIT_STAND_WALKING, UNIT_STAND_ATTACKING, UNIT_ATTACK, UNIT_CELE, UNIT_DEAD
	}

	/** 基础数据 **/
	public int mRace;
	public int mPosCol; //<! Unit有个默认的列位置
	/**
	 * Drives the special cases: types 1, 3, 26 and type 22 of race 3 combine their motion with a
	 * host part, types 15 to 17 are flipped on the right side, hidden on death and play attacks
	 * without a leading delay.
	 */
	protected int mPartType;
	protected boolean mbLeftSide;
	/**
	 * reset() clears this host's mAttackTarget as well, so the pairing is dropped on both sides.
	 */
	protected UnitPart mAttackHost;
	/**
	 * Part whose motions are deep-copied and run in parallel with this part's own; assigned in
	 * createWalkModifier, which createModifiers runs before the attack and action builders that
	 * read it.
	 */
	protected UnitPart mHost;
	/**
	 * Captured at the end of setInitSpritePosition; reset() puts the sprite's rotation and scale
	 * back to these values.
	 */
	protected float mInitRotation, mBaseScaleX, mBaseScaleY;
	protected float mHealth;
	protected float mInitHealth;
	protected float mSpeed, mDps, mDpa1, mDpa2; // dps:每秒伤害，dpa:每次攻击伤害
	protected float mCoolDown; // 冷却时间
	protected int mAttackDistance;
	protected int mBeAttackedNum; // the number of be attacked of this unit
	/**
	 * Number of entries of mChildParts that the recursive methods visit; zero marks a leaf, which
	 * is the only kind that builds modifiers in createModifiers.
	 */
	protected int mChildNum;
	protected int mPosLane;
	protected int mLevel;
	/**
	 * Stays -1 until setStageMatched is called; initDefaultValues replaces any value of 0 or less
	 * with the current stage.
	 */
	private int mStageMatch = -1;
	protected int mCamp;
	/**
	 * Speed factor from getDurationMakeup, passed to UnitMotion when modifiers are built and used
	 * to stretch the delay before an attack.
	 */
	protected float mDurationMakeup;
	protected BaseSprite mBaseSprite;
	/**
	 * Offset of the sprite from the chest reference point, set by setInitSpritePosition;
	 * setSpritePos adds it to the unit position.
	 */
	protected float mOffsetX, mOffsetY;
	/**
	 * Only read by setSpritePos for dragon parts 24 and 25; the constructor sets it to 1.
	 */
	protected float mScale;
	protected String mUnitPartName, mDescriptionString;
	/** 移动相关 **/
	protected ArrayList mChildParts;
	protected UnitPart mParent;
	public UnitState mState;
	/** 动作 **/
	protected IEntityModifier mWalkModifier, mAttackModifier, mCeleModifier, mW2AModifier, mA2WModifier, mAttackModifier2;
	protected IEntityModifier mAttackParalModifier, mCeleParalModifier, mW2AParalModifier, mA2WParalModifier, mAttackParalModifier2;
	/**
	 * Thirteen slots filled by createModifiers at indices 0 and 2 to 11: walk, attack, second
	 * attack, celebrate, walk-to-attack and attack-to-walk; each odd slot holds the even slot's
	 * motion combined with the host's.
	 */
	protected IEntityModifier[] mAllActionModifiers;
	/**
	 * The walk, celebrate and both transition modifiers share one ModifierStandListener; only the
	 * attack modifiers use AttackModifierListener.
	 */
	IEntityModifierListener mMoveListener, mAttackListener, mW2AListener, mA2WListener;
	protected int mTargetDist;
	protected UnitPart mAttackTarget;

	/** 部件品质 **/
	private int mQuality;
	
	/**
	 * Rotation center derived from motion data in setInitSpritePosition; for the right side its x
	 * is mirrored across the sprite width.
	 */
	private float rotationCenterX, rotationCenterY;

	/**
	 * Leaves every field at its default: no sprite, no name, no children and a null mState.
	 */
	public UnitPart(){};
	public UnitPart(int race, int partType, boolean bLeftSide) {
		this(race, partType, bLeftSide, null);
	}

	public UnitPart(int race, int partType, boolean bLeftSide, UnitPart parent) {
		mParent = parent;
		this.mRace = race;
		this.mPartType = partType;
		mbLeftSide = bLeftSide;
		// Races 0 to 7 use biped names, 8 to 15 quad names indexed from 8, and race 100 building
		// names indexed by part type minus 100; any other race keeps a null name, which toString
		// returns. Race 10, part 2 reads sQuadNames[2] and sQuadPartNames[2].
		if (this.mRace <= 7) {
			mUnitPartName = UnitConstants.sBipedNames[this.mRace] + "'s "
					+ UnitConstants.sBipedPartNames[this.mPartType];
		} else if (this.mRace <= 15) {
			mUnitPartName = UnitConstants.sQuadNames[this.mRace - 8] + "'s "
					+ UnitConstants.sQuadPartNames[this.mPartType];
		} else if (mRace == 100) {
			mUnitPartName = "building: " + UnitConstants.sBipedPartNames[this.mPartType - 100];
		}
		// Only camps 0 to 2 get a sprite here; for other races mBaseSprite stays null, which the
		// motion methods check before use.
		if (mRace <= 19) {
			createSprite();
		}
		mScale = 1.0f;
		// Starting in standing-walking makes the first move() play the plain walk modifier.
		this.mState = UnitState.UNIT_STAND_WALKING;
	}

	/**
	 * Returns without a sprite for part type 1 of a race listed in UNIT_RACE_NO_MOUTH and for part
	 * type 3 of a biped whose tail type is 0; otherwise the sprite class follows the texture
	 * region type and the sprite is placed through setInitSpritePosition.
	 */
	public void createSprite() {
		if (mPartType == 1
				&& Arrays.binarySearch(UnitConstants.UNIT_RACE_NO_MOUTH, mRace) >= 0) { // race without mouth
			return;
		}
		if (mRace < 8 && mPartType == 3
				&& UnitConstants.sBipudTailType[mRace] == 0) { // biped without tail
			return;
		}
		BaseTextureRegion bodyTexture = GameSceneTextureMgr.getUnitTextureRegion(
				this.mRace, this.mPartType, this.mbLeftSide);

		// These parts need SpriteFreeRotation because setInitSpritePosition and setCombinedCenter
		// cast mBaseSprite to it to set a host sprite and a second rotation center.
		if (mPartType == 1 || (mRace == 3 && mPartType == 22)) { // parts rotating around a host sprite
			mBaseSprite = new SpriteFreeRotation(0, 0, (TextureRegion) bodyTexture);
		} else {
			if (bodyTexture instanceof PlistComposedTextureRegion) {
				// Right-side part types 15 to 17 flip the texture horizontally; a plain
				// TextureRegion falls to the last branch and is never flipped.
				if (!mbLeftSide && mPartType >= 15 && mPartType <= 17) {
					bodyTexture.setFlippedHorizontal(true);
				}
				mBaseSprite = new ComposedAnimatedSprite(0, 0,
						(PlistComposedTextureRegion) bodyTexture);
			} else if(bodyTexture instanceof TiledTextureRegion) {
				if (!mbLeftSide && mPartType >= 15 && mPartType <= 17) {
					bodyTexture.setFlippedHorizontal(true);
				}
				mBaseSprite = new AnimatedSprite(0, 0, (TiledTextureRegion) bodyTexture);
			}else {
				mBaseSprite = new Sprite(0, 0, (TextureRegion) bodyTexture);
			}
		}

		// The race passed on is relative to the camp's first race (biped as is, quad minus 8,
		// dragon minus 16) so it indexes the camp's head and chest tables; camp 3 sets no
		// position.
		if (getCamp() == 0) {
			setInitSpritePosition(mRace, UnitMotion.sBipedHeadPosition,
					UnitMotion.sBipedHeadCenter, UnitMotion.sBipedChestPosition,
					UnitMotion.sBipedChestCenter);
		} else if (getCamp() == 1) {
			setInitSpritePosition(mRace - 8, UnitMotion.sQuadHeadPosition,
					UnitMotion.sQuadHeadCenter, UnitMotion.sQuadChestPosition,
					UnitMotion.sQuadChestCenter);
		} else if (getCamp() == 2) {
			setInitSpritePosition(mRace - 16, UnitMotion.sDragonHeadPosition,
					UnitMotion.sDragonHeadCenter, UnitMotion.sDragonChestPosition,
					UnitMotion.sDragonChestCenter);
		}
	}

	/**
	 * Recurses with the same x and y, so each child adds its own offset to the shared unit
	 * position.
	 */
	public void setSpritePos(float x, float y) {

		if (mBaseSprite != null) {
			if (getCamp() == 2
					&& (mPartType == 25 || mPartType == 24)) {
				// Dragon parts 24 and 25 scaled away from 1 ignore the offset and shift left and
				// up by 0.6 of their scaled size, 8 more upward: width 100 at scale 2 lands at x -
				// 120.
				if (mScale == 1.0f) {
					mBaseSprite.setPosition(x + mOffsetX, y + mOffsetY);
				} else {
					mBaseSprite.setPosition(x - mBaseSprite.getWidth() * mScale * 0.6f, y
							- mBaseSprite.getHeight() * mScale * 0.6f - 8);
				}

			}else if(FortConquerActivity.sCurrentScene == FortConquerActivity.mGameScene){
				mBaseSprite.setPosition(x + mOffsetX, y + mOffsetY);
			} else {
				mBaseSprite.setPosition(x + mOffsetX * mBaseSprite.getScaleX(), y + mOffsetY
						* mBaseSprite.getScaleY());
			}
		}
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				((UnitPart) mChildParts.get(i)).setSpritePos(x, y);
			}
		}

	}

	/**
	 * The rotation center comes from the motion size times its geometric point plus left and top,
	 * and the position is the motion position minus that center: width 40, geomPointX 0.5, left 2
	 * and pX 100 give a center of 22 and posX 78. Head- and chest-attached parts read
	 * mParent.mChildParts.get(0) and type 22 of race 3 reads get(3), so the parent and those
	 * children with sprites must exist first.
	 */
	protected void setInitSpritePosition(int race, Vector2[] headPos, Vector2[] headCenter,
			Vector2[] chestPos, Vector2[] chestCenter) {
		int camp = getCamp();
		String[] racenames = UnitConstants.sCampRaceNames[camp];
		String[] partnames = UnitConstants.sCampPartNames[camp];
		MotionInfo info = UnitMotion.getMotionInfo(getCamp(), mRace
				- UnitConstants.CAMP_RACE_START[getCamp()], mPartType);
		float width = info.width, height = info.height;
		float geomPointX = info.geomPointX, geomPointY = info.geomPointY;
		rotationCenterX = width * geomPointX + info.left;
		rotationCenterY = height * geomPointY + info.top;
		float rotation = info.pRotation;

		// Part type 1 and dragon parts 4 to 26 measure the rotation center without the left and
		// top margins.
		if (mPartType == 1
				|| (getCamp() == 2 && (mPartType >= 4 && mPartType <= 26))) {
			rotationCenterX = info.width * geomPointX;
			rotationCenterY = info.height * geomPointY;
		}

		float posX = info.pX - rotationCenterX, posY = info.pY - rotationCenterY;
		// Part type 18 gets a fixed shift that depends on the camp, applied before mirroring.
		if (mPartType == 18) {
			if (getCamp() == 1) {
				posX -= 156;
				posY += 30;
			} else if (getCamp() == 2) {
				posX -= 50;
				posY += 40;
			} else {
				posX -= 10;
				posY += 20;
			}
		}

		// Race 12 skips the head branch for types 1 and 26. Otherwise the offset is scaled by the
		// head sprite, so posX 10 with head scale 1.5 becomes 15, and then shifted by the head
		// position minus the head center.
		if ((mPartType == 1 || mPartType == 26) && mRace != 12) { // parts attached to the head
			posX *= ((UnitPart) mParent.mChildParts.get(0)).mBaseSprite.getScaleX();
			posY *= ((UnitPart) mParent.mChildParts.get(0)).mBaseSprite.getScaleY();
			posX += (headPos[race].x - headCenter[race].x);
			posY += (headPos[race].y - headCenter[race].y);
			setCombinedCenter(race, 0, headPos, racenames,
					partnames, chestPos, posX, posY);
			// Only type 1 is a SpriteFreeRotation bound to the head sprite, and its scale is its
			// motion scale times the head's scale.
			if (mPartType == 1) {
				((SpriteFreeRotation) mBaseSprite).setHostSprite(((UnitPart) mParent.mChildParts
						.get(0)).mBaseSprite);
				mBaseSprite.setScale(info.pScaleX
						* ((UnitPart) mParent.mChildParts.get(0)).mBaseSprite.getScaleX(),
						info.pScaleY
								* ((UnitPart) mParent.mChildParts.get(0)).mBaseSprite.getScaleY());
			}
		} else if (mPartType == 3) { // parts attached to the chest
			posX *= ((UnitPart) mParent.mChildParts.get(0)).mBaseSprite.getScaleX();
			posY *= ((UnitPart) mParent.mChildParts.get(0)).mBaseSprite.getScaleY();
			posX += (chestPos[race].x - chestCenter[race].x + info.left);
			posY += (chestPos[race].y - chestCenter[race].y + info.top);
			setCombinedCenter(race, 2, chestPos, racenames,
					partnames, chestPos, posX, posY);
			mBaseSprite.setScale(info.pScaleX
					* ((UnitPart) mParent.mChildParts.get(0)).mBaseSprite.getScaleX(),
					info.pScaleY
							* ((UnitPart) mParent.mChildParts.get(0)).mBaseSprite.getScaleY());
		} else if (mRace == 3 && mPartType == 22) {
			posX += (UnitMotion.sBipedRArmPosition[race].x - UnitMotion.sBipedRArmCenter[race].x + info.left);
			posY += (UnitMotion.sBipedRArmPosition[race].y - UnitMotion.sBipedRArmCenter[race].y + info.top);
			setCombinedCenter(race, 7, UnitMotion.sBipedRArmPosition,
					racenames, partnames, chestPos, posX, posY);
			((SpriteFreeRotation) mBaseSprite).setHostSprite(((UnitPart) mParent.mChildParts
					.get(3)).mBaseSprite);
		}

		// Types 3 and 26 already took their rotation center and rotation in setCombinedCenter, so
		// they are left alone here. Right-side parts mirror the center within the width and negate
		// the angle: width 50 and center x 20 give 30.
		if (mPartType != 3
				&& mPartType != 26) {
			if (!mbLeftSide) {
				rotationCenterX = mBaseSprite.getWidth() - rotationCenterX;
				rotation = -rotation;
			}
			mBaseSprite.setRotationCenter(rotationCenterX, rotationCenterY);
			mBaseSprite.setRotation(rotation);
		}

		mBaseSprite.setScaleCenter(mBaseSprite.getRotationCenterX(),
				mBaseSprite.getRotationCenterY());
		// The motion scale is applied only while the scale is still 1, so a scale already
		// multiplied by the host's above is kept.
		if (mBaseSprite.getScaleX() == 1.0f && mBaseSprite.getScaleY() == 1.0f) {
			mBaseSprite.setScale(info.pScaleX, info.pScaleY);
		}

		// mirror the position for the right side
		if (!mbLeftSide) {
			// Mirrors around the chest reference x: chest x 100, posX 80 and width 30 give 2 * 100
			// - 80 - 30 = 90.
			posX = chestPos[race].x * 2 - posX - mBaseSprite.getWidth();
		}
		mBaseSprite.setPosition(posX, posY);
		// Stored relative to the chest point so setSpritePos can rebuild the position from any
		// unit position.
		mOffsetX = posX - chestPos[race].x;
		mOffsetY = posY - chestPos[race].y;
		mInitRotation = mBaseSprite.getRotation();
		mBaseScaleX = mBaseSprite.getScaleX();
		mBaseScaleY = mBaseSprite.getScaleY();

	}

	/**
	 * The rotation center is the host reference point minus this sprite's position, so the part
	 * turns around the host's point: host x 60 and posx 45 give 15, mirrored to 25 for a
	 * right-side sprite 40 wide. Types 1 (not race 12) and 22 of race 3 set SpriteFreeRotation's
	 * second center; types 3 and 26 set the normal center and copy the head's rotation.
	 */
	protected void setCombinedCenter(int race, int hostPart, Vector2[] hostPos, String[] racenames,
			String[] partnames, Vector2[] chestPos, float posx, float posy) {
		float rCenterX = hostPos[race].x - posx;
		if (!mbLeftSide) {
			rCenterX = mBaseSprite.getWidth() - rCenterX;
		}
		if ((mPartType == 1 && mRace != 12)
				|| (mPartType == 22 && mRace == 3)) {
			((SpriteFreeRotation) mBaseSprite).setRotationCenter2(rCenterX, hostPos[race].y
					- posy);
		} else if (mPartType == 3
				|| (mPartType == 26)) {
			mBaseSprite.setRotationCenter(rCenterX, hostPos[race].y - posy);
			mBaseSprite.setRotation(((UnitPart) mParent.mChildParts.get(0)).mBaseSprite
					.getRotation());
		}
	}

	public void update() {
	}

	/**
	 * Leaves attach a listener to each non-null modifier field; the listener fields must already
	 * be set by createModifierListeners, or null is passed.
	 */
	public void addModifierListeners() {
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				((UnitPart) mChildParts.get(i)).addModifierListeners();
			}
		} else {
			if (mWalkModifier != null) {
				mWalkModifier.addModifierListener(mMoveListener);
			}
			if (mAttackModifier != null) {
				mAttackModifier.addModifierListener(mAttackListener);
			}
			if (mAttackParalModifier != null) {
				mAttackParalModifier.addModifierListener(mAttackListener);
			}
			if (mAttackModifier2 != null) {
				mAttackModifier2.addModifierListener(mAttackListener);
			}
			if (mAttackParalModifier2 != null) {
				mAttackParalModifier2.addModifierListener(mAttackListener);
			}
			if (mW2AModifier != null) {
				mW2AModifier.addModifierListener(mW2AListener);
			}
			if (mW2AParalModifier != null) {
				mW2AParalModifier.addModifierListener(mW2AListener);
			}
			if (mA2WModifier != null) {
				mA2WModifier.addModifierListener(mA2WListener);
			}
			if (mA2WParalModifier != null) {
				mA2WParalModifier.addModifierListener(mA2WListener);
			}
			if (mCeleModifier != null) {
				mCeleModifier.addModifierListener(mMoveListener);
			}
			if (mCeleParalModifier != null) {
				mCeleParalModifier.addModifierListener(mMoveListener);
			}
		}
	}

	/**
	 * Walk, celebrate and both transitions share one listener that only calls stand(); attacks get
	 * their own so a finished attack can be reported.
	 */
	protected void createModifierListeners() {
		mMoveListener = new ModifierStandListener(this);
		mA2WListener = mMoveListener;
		mW2AListener = mMoveListener;
		mAttackListener = new AttackModifierListener(this);
	}

	/**
	 * Only forwards the report to the parent; a part with no parent ends the call here.
	 */
	protected void attackDone() { // inform the parent
		if (mParent != null) {
			mParent.attackDone();
		}
	}

	/**
	 * beAttacked can drive mHealth below zero, so the getter reports such values as 0.
	 */
	public float getHealth() {
		return mHealth > 0 ? mHealth : 0.0f;
	}
	
	public float getInitHealth() {
		return mInitHealth > 0 ? mInitHealth : 0.0f;
	}

	public int getPartType() {
		return mPartType;
	}

	public String getDescriptionString() {
		return mDescriptionString;
	}

	/**
	 * Needs a sprite. When the sprite is attached, the parent's x and 0.39999998 of the gap to the
	 * parent's scale center are added: sprite x 10, parent x 200 and scale center 60 give about 10
	 * + 200 + 20 = 230.
	 */
	public float getX() {
		float x;
		if (mBaseSprite.hasParent()) {
			x = mBaseSprite.getX() + mBaseSprite.getParent().getX()
					+ (mBaseSprite.getParent().getScaleCenterX() - mBaseSprite.getX()) * 0.39999998f;
		} else {
			x = mBaseSprite.getX();
		}
		return x;
	}

	/**
	 * Unlike getX, no scale-center correction is applied to y.
	 */
	public float getY() {
		float y;
		if (mBaseSprite.hasParent()) {
			y = mBaseSprite.getY() + mBaseSprite.getParent().getY();
		} else {
			y = mBaseSprite.getY();
		}
		return y;
	}

	public BaseSprite getSprite() {
		return mBaseSprite;
	}

	/**
	 * Race 0 to 7 is camp 0, 8 to 15 camp 1, 16 to 19 camp 2, anything else (including race 100)
	 * camp 3.
	 */
	public int getCamp() {
		if (mRace <= 7) {
			return 0;
		} else if (mRace <= 15) {
			return 1;
		} else if (mRace <= 19) {
			return 2;
		} else {
			return 3;
		}
	}

	/**
	 * Inversely proportional to speed, with non-dragons divided by a further 1.3: speed 30 gives
	 * 1.0 for a dragon and 30 / 39, about 0.77, otherwise.
	 */
	protected float getDurationMakeup() {
		if (getCamp() == 2) {
			return 30.0f / mSpeed;
		}
		return 30.0f / (mSpeed * 1.3f);
	}

	/**
	 * Reads the race row of UNIT_BASE_PROPS: column 3 as speed capped at 45, column 4 rounded then
	 * doubled as attack distance, columns 0 and 1 as health and dps scaled by the stage factor.
	 */
	protected void initDefaultValues() {
		if (mStageMatch <= 0) {
			mStageMatch = FortConquerActivity.sCurrentStage;
		}
		mSpeed = StageDataConstants.UNIT_BASE_PROPS[mRace][3];
		if (mSpeed > 45) {
			mSpeed = 45;
		}
		mAttackDistance = Math.round(StageDataConstants.UNIT_BASE_PROPS[mRace][4]) * 2;
		mLevel = 1;
		float avg_props[] = null;
		boolean hasAvg = false;
		switch (getCamp()) {
		case 0:
			avg_props = StageDataConstants.UNIT_PROPS_AVARAGE_BIPED;
			hasAvg = true;
			break;
		case 1:
			avg_props = StageDataConstants.UNIT_PROPS_AVARAGE_QUADRUPED;
			hasAvg = true;
			break;
		case 2:
			avg_props = StageDataConstants.UNIT_PROPS_AVARAGE_DRAGON;
			hasAvg = true;
			break;
		default:
			avg_props = new float[] { 0, 0 };
			hasAvg = false;
			break;
		}

		float incrFactor = StageDataConstants.getIncrFactorFromLevel(mStageMatch);
		float incrFactorIndi = incrFactor;
		float incrFactorAvg = 0;
		// Past a stage factor of 5 the part's own values grow only as 4 + sqrt(x - 4) and the rest
		// multiplies the camp averages: factor 13 gives 7 on own values and 6 on averages. At 5 or
		// below, or in camp 3, averages get factor 0.
		if (hasAvg && incrFactor > 5.0f) {
			incrFactorIndi = 4.0f + FloatMath.sqrt(incrFactor - 4.0f); // y = 4 +
																		// sqrt(x-4)
			incrFactorAvg = incrFactor - incrFactorIndi;
		}

		mHealth = StageDataConstants.UNIT_BASE_PROPS[mRace][0] * incrFactorIndi + avg_props[0]
				* incrFactorAvg;
		mInitHealth = mHealth;
		mDps = StageDataConstants.UNIT_BASE_PROPS[mRace][1] * incrFactorIndi + avg_props[1]
				* incrFactorAvg;
		mDurationMakeup = getDurationMakeup();

		// Cooldown is 9, or 15 for dragons, and quality returns to 0 each time defaults are
		// reloaded.
		mCoolDown = 9;
		if (getCamp() == 2) {
			mCoolDown = 15;
		}

		setQuality(0);
	}

	/**
	 * Part types 15 to 17 are hidden; other sprites stop their motions and return to white. Every
	 * part in the tree is marked dead.
	 */
	protected void dead() {
		if (mBaseSprite != null) {
			if (mPartType >= 15
					&& mPartType <= 17) {
				mBaseSprite.setVisible(false);
			} else {
				mBaseSprite.clearEntityModifiers();
				mBaseSprite.setColor(1, 1, 1);
			}
		}
		this.mState = UnitState.UNIT_DEAD;
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				((UnitPart) mChildParts.get(i)).dead();
			}
		}
	}

	/**
	 * Returns to standing-walking, drops the attack pairing and restores the rotation and scale
	 * recorded at setup before stopping motions, for the whole tree.
	 */
	protected void reset() {
		this.mState = UnitState.UNIT_STAND_WALKING;
		mAttackTarget = null;
		if (mAttackHost != null) {
			mAttackHost.mAttackTarget = null;
		}
		mAttackHost = null;
		if (mBaseSprite != null) {
			mBaseSprite.setRotation(mInitRotation);
			mBaseSprite.setScaleX(mBaseScaleX);
			mBaseSprite.setScaleY(mBaseScaleY);
			mBaseSprite.clearEntityModifiers();
		}
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				((UnitPart) mChildParts.get(i)).reset();
			}
		}
	}

	/**
	 * Shows or hides the part's sprite and, recursively, every child.
	 */
	protected void setVisible(boolean visible) {
		if (mBaseSprite != null) {
			mBaseSprite.setVisible(visible);
		}
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				((UnitPart) mChildParts.get(i)).setVisible(visible);
			}
		}
	}

	protected void pause() {
	}

	protected void resume() {
	}

	/**
	 * Race 100 is skipped entirely, leaving state and children untouched. From standing-walking
	 * the walk plays; from standing-attacking the attack-to-walk transition plays, preferring the
	 * host-combined version. A standing-walking part without a walk modifier returns before
	 * changing state or visiting children.
	 */
	protected void move() {
		if(mRace == 100){
			return;
		}
		if (mBaseSprite != null) {
			mBaseSprite.setColor(1, 1, 1);
			mBaseSprite.clearEntityModifiers();
			if (this.mState == UnitState.UNIT_STAND_WALKING) {
				if (mWalkModifier == null) {
					return;
				}
				// The same modifier instance is reused on every cycle, so it is rewound before it
				// is registered again.
				mWalkModifier.reset();
				mBaseSprite.registerEntityModifier(mWalkModifier);
			} else if (this.mState == UnitState.UNIT_STAND_ATTACKING) {
				if (mA2WParalModifier != null) {
					mA2WParalModifier.reset();
					mBaseSprite.registerEntityModifier(mA2WParalModifier);
				} else if (mA2WModifier != null) {
					mA2WModifier.reset();
					mBaseSprite.registerEntityModifier(mA2WModifier);
				}
			}
		}
		this.mState = UnitState.UNIT_WALK;
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				((UnitPart) mChildParts.get(i)).move();
			}
		}
	}

	/**
	 * Unlike move and attack, running modifiers are not cleared first. From standing-walking the
	 * walk-to-attack transition plays, from standing-attacking the celebrate motion; when it ends
	 * the stand listener leaves the part standing-attacking.
	 */
	protected void celebrate() {
		if (mRace == 100) {
			return;
		}
		if (mBaseSprite != null) {
			mBaseSprite.setColor(1, 1, 1);
			if (this.mState == UnitState.UNIT_STAND_WALKING) {
				if (mW2AParalModifier != null) {
					mW2AParalModifier.reset();
					mBaseSprite.registerEntityModifier(mW2AParalModifier);
				} else if (mW2AModifier != null) {
					mW2AModifier.reset();
					mBaseSprite.registerEntityModifier(mW2AModifier);
				}
			} else if (this.mState == UnitState.UNIT_STAND_ATTACKING) {
				if (mCeleParalModifier != null) {
					mCeleParalModifier.reset();
					mBaseSprite.registerEntityModifier(mCeleParalModifier);
				} else if (mCeleModifier != null) {
					mCeleModifier.reset();
					mBaseSprite.registerEntityModifier(mCeleModifier);
				}

			}
		}
		this.mState = UnitState.UNIT_CELE;
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				((UnitPart) mChildParts.get(i)).celebrate();
			}
		}
	}

	/**
	 * A part already standing returns at once, which stops the spread between parent and children
	 * at parts that have already switched.
	 */
	protected void stand() {
		if (this.mState != UnitState.UNIT_STAND_WALKING
				&& this.mState != UnitState.UNIT_STAND_ATTACKING) {
			if (this.mState == UnitState.UNIT_WALK) {
				this.mState = UnitState.UNIT_STAND_WALKING;
			} else if (this.mState == UnitState.UNIT_ATTACK) {
				this.mState = UnitState.UNIT_STAND_ATTACKING;
			} else if (this.mState == UnitState.UNIT_CELE) {
				this.mState = UnitState.UNIT_STAND_ATTACKING;
			}

			if (mParent != null) {
				mParent.stand();
			}
			if (mChildNum > 0) {
				for (int i = 0; i < mChildNum; i++) {
					((UnitPart) mChildParts.get(i)).stand();
				}
			}
		}
	}

	/**
	 * attackType 1 selects the second attack. From standing-walking only the walk-to-attack
	 * transition plays; its listener then sets standing-attacking, so the next attack() plays the
	 * real attack, whose end runs AttackModifierListener.
	 */
	protected void attack(int attackType) {
		if (mBaseSprite != null) {
			mBaseSprite.setColor(1, 1, 1);
			mBaseSprite.clearEntityModifiers();
			if (this.mState == UnitState.UNIT_STAND_ATTACKING) {
				if (mAttackParalModifier != null) {
					if (attackType == 1) {
						mAttackParalModifier2.reset();
						mBaseSprite.registerEntityModifier(mAttackParalModifier2);
					} else {
						mAttackParalModifier.reset();
						mBaseSprite.registerEntityModifier(mAttackParalModifier);
					}
				} else if (mAttackModifier != null) {
					if (attackType == 1) {
						mAttackModifier2.reset();
						mBaseSprite.registerEntityModifier(mAttackModifier2);
					} else {
						mAttackModifier.reset();
						mBaseSprite.registerEntityModifier(mAttackModifier);
					}
				}
			} else if (this.mState == UnitState.UNIT_STAND_WALKING) {
				if (mW2AParalModifier != null) {
					mW2AParalModifier.reset();
					mBaseSprite.registerEntityModifier(mW2AParalModifier);
				} else if (mW2AModifier != null) {
					mW2AModifier.reset();
					mBaseSprite.registerEntityModifier(mW2AModifier);
				}
			}
		}
		this.mState = UnitState.UNIT_ATTACK;
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				((UnitPart) mChildParts.get(i)).attack(attackType);
			}
		}
	}

	/**
	 * Damage of zero or less is counted as 1, so a hit of -5 removes 1 health; the amount applied
	 * is returned. Synchronized together with setHealth.
	 */
	protected synchronized float beAttacked(float attackValue) {
		attackValue = attackValue <= 0 ? 1 : attackValue;
		mHealth -= attackValue;
		return attackValue;
	}

	protected void showHurtEffect() {
	}

	protected void setParentItem(Unit parent) {
		this.mParent = parent;
	}

	protected UnitPart getParentItem() {
		return mParent;
	}

	/**
	 * Every child gets the same target and distance.
	 */
	protected void setAttackTarget(UnitPart target, int dist) {
		mAttackTarget = target;
		mTargetDist = dist;

		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				((UnitPart) mChildParts.get(i)).setAttackTarget(target, dist);
			}
		}
	}

	protected void setSpeed(float speed) {
		this.mSpeed = speed;
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				((UnitPart) mChildParts.get(i)).setSpeed(speed);
			}
		}
	}

	/**
	 * Wraps the side's frames in a sequence at index; for host-bound parts, index + 1 holds the
	 * host's same-index motion, deep-copied, in parallel with it, or the host's copy alone when
	 * this part has no frames. The host must already fill that slot.
	 */
	protected void createActionModifier(int race, IEntityModifier leftModifiers[], IEntityModifier[] rightModifiers, int index) {
		if (leftModifiers != null && leftModifiers.length != 0 && leftModifiers[0] != null) {
			IEntityModifier[] newModifiers;
			if (mbLeftSide) {
				newModifiers = leftModifiers;
			} else {
				newModifiers = rightModifiers;
			}
			mAllActionModifiers[index] = new SequenceEntityModifier(newModifiers);
		}
		// combine with the host's action
		if (mRace == 3 && mPartType == 22) {
			IEntityModifier newHostModifier = mHost.mAllActionModifiers[index].deepCopy();
			mAllActionModifiers[index + 1] = createCombinedModifier(newHostModifier,
					mAllActionModifiers[index]);
		}
		if (mPartType == 3) {
			IEntityModifier newHostModifier = mHost.mAllActionModifiers[index].deepCopy();
			mAllActionModifiers[index + 1] = createCombinedModifier(newHostModifier,
					mAllActionModifiers[index]);
		}

		if (mPartType == 1
				|| mPartType == 26) {
			if (mRace != 12) {
				IEntityModifier newHostModifier = mHost.mAllActionModifiers[index].deepCopy();
				mAllActionModifiers[index + 1] = createCombinedModifier(newHostModifier,
						mAllActionModifiers[index]);
			}
		}

	}

	/**
	 * mHost is assigned only here, and only after the early return for empty data. Type 22 of race
	 * 3 builds a new type 7 host, type 3 uses the parent's first child, and types 1 and 26 build a
	 * new type 0 host, with back false for type 26.
	 */
	protected void createWalkModifier(int race, IEntityModifier leftModifiers[],
			IEntityModifier[] rightModifiers, float extraAttackFrames) {
		if (leftModifiers == null || leftModifiers.length == 0) {
			return;
		}
		IEntityModifier[] newModifiers;
		if (mbLeftSide) {
			newModifiers = leftModifiers;
		} else {
			newModifiers = rightModifiers;
		}
		mWalkModifier = new SequenceEntityModifier(newModifiers);
		if (mRace == 3 && mPartType == 22) {
			mHost = new UnitPart(mRace, 7, mbLeftSide);
			mHost.createModifiers(mSpeed, true, extraAttackFrames);
			mWalkModifier = createCombinedWalkModifier(mHost.mWalkModifier.deepCopy());
		} else if (mPartType == 3) {
			mHost = (UnitPart) mParent.mChildParts.get(0);
			mWalkModifier = createCombinedWalkModifier(mHost.mWalkModifier.deepCopy());

		} else if (mPartType == 1
				|| mPartType == 26) {
			mHost = new UnitPart(mRace, 0, mbLeftSide);
			if (mPartType == 26) {
				mHost.createModifiers(mSpeed, false, extraAttackFrames);
			} else {
				mHost.createModifiers(mSpeed, true, extraAttackFrames);
			}
			mWalkModifier = createCombinedWalkModifier(mHost.mWalkModifier.deepCopy());
		}
	}

	/**
	 * With no own walk the host's walk is copied alone; otherwise the host's walk and this part's
	 * run in parallel.
	 */
	protected IEntityModifier createCombinedWalkModifier(IEntityModifier newModifier) {
		if (mWalkModifier == null) {
			return newModifier.deepCopy();
		}
		return new ParallelEntityModifier(newModifier, mWalkModifier);
	}

	/**
	 * The part's own motion comes first, followed by the host's.
	 */
	protected IEntityModifier createCombinedModifier(IEntityModifier newModifier,
			IEntityModifier oldModifier) {
		if (oldModifier == null) {
			return newModifier;
		}
		return new ParallelEntityModifier(oldModifier, newModifier);
	}

	/**
	 * Parts outside types 15 to 17 get a DelayModifier and then their side's frames; types 15 to
	 * 17 play their side's frames directly.
	 */
	protected void createAttackModifier(int race, IEntityModifier leftModifiers[],
			IEntityModifier[] rightModifiers, int index, float extraAttackFrames) {
		if (leftModifiers != null && leftModifiers.length != 0) {
			IEntityModifier[] newModifiers = leftModifiers;
			if (mPartType < 15 || mPartType > 17) {
				// prepend a delay before the attack motion
				newModifiers = new IEntityModifier[leftModifiers.length + 1];

				// The delay scales with motion speed: 24 extra attack frames and makeup 1.5 wait 24 /
				// 24 * 1.5 = 1.5 seconds.
				newModifiers[0] = new DelayModifier(extraAttackFrames / UnitMotion.FRAME_RATE * mDurationMakeup);
				for (int i = 0; i < leftModifiers.length; i++) {
					if (mbLeftSide) {
						newModifiers[i + 1] = leftModifiers[i];
					} else {
						newModifiers[i + 1] = rightModifiers[i];
					}
				}
			} else if (!mbLeftSide) {
				newModifiers = rightModifiers;
			}
			// Part type 6 passes mAttackListener into the sequence when it is built, so
			// createModifierListeners must run before this.
			if (mPartType == 6) {
				mAllActionModifiers[index] = new SequenceEntityModifier(mAttackListener,
						newModifiers);
			} else {
				mAllActionModifiers[index] = new SequenceEntityModifier(newModifiers);
			}
		}
		// combine with the host's action
		if (mRace == 3 && mPartType == 22) {
			IEntityModifier newHostModifier = mHost.mAllActionModifiers[index].deepCopy();
			mAllActionModifiers[index + 1] = createCombinedModifier(newHostModifier,
					mAllActionModifiers[index]);
		}
		if (mPartType == 3) {
			IEntityModifier newHostModifier = mHost.mAllActionModifiers[index].deepCopy();
			mAllActionModifiers[index + 1] = createCombinedModifier(newHostModifier,
					mAllActionModifiers[index]);
		}
		if (mPartType == 1
				|| mPartType == 26) {
			if (mRace != 12) {
				IEntityModifier newHostModifier = mHost.mAllActionModifiers[index].deepCopy();
				mAllActionModifiers[index + 1] = createCombinedModifier(newHostModifier,
						mAllActionModifiers[index]);
			}
		}
	}

	/**
	 * Set after createWalkModifier so slot 0 holds the final, possibly host-combined, walk.
	 */
	protected void fillModiferlist() {
		mAllActionModifiers[0] = mWalkModifier;
	}

	/**
	 * A composite passes back=false to every child, whatever its own argument. Leaves overwrite
	 * mSpeed with baseSpeed; extraAttackFrames only feeds attack delays and host walks.
	 */
	public void createModifiers(float baseSpeed, boolean back, float extraAttackFrames) {
		// On a leaf the order matters: listeners before attacks for part type 6, and walk first
		// because it sets mHost, which the attack and action builders combine with. Dragons skip
		// the second attack, so mAttackModifier2 and mAttackParalModifier2 are not assigned here.
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				((UnitPart) mChildParts.get(i)).createModifiers(baseSpeed, false,
						extraAttackFrames);
			}
		} else {
			mSpeed = baseSpeed;
			mDurationMakeup = getDurationMakeup();
			IEntityModifier raceModifiers[][] = UnitMotion.initCampModifiersWithSpeed(getCamp(), mRace
					- UnitConstants.CAMP_RACE_START[getCamp()], mPartType, mDurationMakeup, back);

			createModifierListeners();
			// A fresh array on each call, so modifiers from an earlier call are not kept in it.
			mAllActionModifiers = new IEntityModifier[13];
			// walk (index 0)
			createWalkModifier(mRace, raceModifiers[0], raceModifiers[1], extraAttackFrames);
			// attack (index 2,3), second attack (index 4,5)
			createAttackModifier(mRace, raceModifiers[2], raceModifiers[3], 2, extraAttackFrames);
			mAttackModifier = mAllActionModifiers[2];
			mAttackParalModifier = mAllActionModifiers[3];
			if (getCamp() != 2) {// no second attack for dragons
				createAttackModifier(mRace, raceModifiers[4], raceModifiers[5], 4, extraAttackFrames);
				mAttackModifier2 = mAllActionModifiers[4];
				mAttackParalModifier2 = mAllActionModifiers[5];
			}
			// celebrate
			createActionModifier(mRace, raceModifiers[6], raceModifiers[7], 6);
			mCeleModifier = mAllActionModifiers[6];
			mCeleParalModifier = mAllActionModifiers[7];
			// walk to attack
			createActionModifier(mRace, raceModifiers[8], raceModifiers[9], 8);
			mW2AModifier = mAllActionModifiers[8];
			mW2AParalModifier = mAllActionModifiers[9];
			// attack to walk
			createActionModifier(mRace, raceModifiers[10], raceModifiers[11], 10);
			mA2WModifier = mAllActionModifiers[10];
			mA2WParalModifier = mAllActionModifiers[11];

			fillModiferlist();
		}
	}

	/**
	 * Children are matched by index, so another needs at least mChildNum children of the same
	 * shape. New listeners are bound to this part, so finished copies make this part stand, not
	 * the source; sprite, health and state are not copied.
	 */
	public void deepCopy(UnitPart another) {
		if (mChildNum > 0) {
			for (int i = 0; i < mChildNum; i++) {
				((UnitPart) mChildParts.get(i)).deepCopy((UnitPart) another.mChildParts.get(i));
			}
		} else {
			createModifierListeners();
			if (another.mWalkModifier != null) {
				mWalkModifier = another.mWalkModifier.deepCopy();
				mWalkModifier.addModifierListener(mMoveListener);
			}
			if (another.mAttackModifier != null) {
				mAttackModifier = another.mAttackModifier.deepCopy();
				mAttackModifier.addModifierListener(mAttackListener);
			}
			if (another.mAttackParalModifier != null) {
				mAttackParalModifier = another.mAttackParalModifier.deepCopy();
				mAttackParalModifier.addModifierListener(mAttackListener);
			}
			if (another.mAttackModifier2 != null) {
				mAttackModifier2 = another.mAttackModifier2.deepCopy();
				mAttackModifier2.addModifierListener(mAttackListener);
			}
			if (another.mAttackParalModifier2 != null) {
				mAttackParalModifier2 = another.mAttackParalModifier2.deepCopy();
				mAttackParalModifier2.addModifierListener(mAttackListener);
			}
			if (another.mW2AModifier != null) {
				mW2AModifier = another.mW2AModifier.deepCopy();
				mW2AModifier.addModifierListener(mW2AListener);
			}
			if (another.mW2AParalModifier != null) {
				mW2AParalModifier = another.mW2AParalModifier.deepCopy();
				mW2AParalModifier.addModifierListener(mW2AListener);
			}
			if (another.mA2WModifier != null) {
				mA2WModifier = another.mA2WModifier.deepCopy();
				mA2WModifier.addModifierListener(mA2WListener);
			}
			if (another.mA2WParalModifier != null) {
				mA2WParalModifier = another.mA2WParalModifier.deepCopy();
				mA2WParalModifier.addModifierListener(mA2WListener);
			}
			if (another.mCeleModifier != null) {
				mCeleModifier = another.mCeleModifier.deepCopy();
				mCeleModifier.addModifierListener(mMoveListener);
			}
			if (another.mCeleParalModifier != null) {
				mCeleParalModifier = another.mCeleParalModifier.deepCopy();
				mCeleParalModifier.addModifierListener(mMoveListener);
			}
		}
	}

	public void setStageMatched(int stage) {
		mStageMatch = stage;
	}

	public int getQuality() {
		return mQuality;
	}

	public void setQuality(int quality) {
		mQuality = quality;
	}
	
	/**
	 * Right-side parts count as enemies.
	 */
	public boolean isEnemy(){
		return !mbLeftSide;
	}

	/**
	 * Null for races outside the named ranges, as the constructor sets no name for them.
	 */
	@Override
	public String toString() {
		return mUnitPartName;
	}
	
	/**
	 * Negative health is stored as 0; synchronized together with beAttacked.
	 */
	public synchronized void setHealth(float health) {
		mHealth = health;
		if (mHealth < 0) {
			mHealth = 0;
		}
	}
}
