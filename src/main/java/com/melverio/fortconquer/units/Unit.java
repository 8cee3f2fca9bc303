/*
 * Models one battle unit built from a head, chest and limbs part that share one camp, and drives
 * its stats, drawing and combat. The constructor rolls health, damage per second, per-swing damage
 * and speed from the parts, and creates sprites only when built inside the game scene.
 * attachToScene then layers the part sprites into a back layer, main container, top layer and an
 * effect container. setPos, move, attack, stand, beAttacked and dead move the unit through its
 * UnitState values while registering walk, hurt and death modifiers on those layers. deepCopy
 * keeps a pool of copies per template unit, and reset readies a dead copy for reuse.
 */
package com.melverio.fortconquer.units;

import android.opengl.GLES10;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.scenes.GameScene.GameSceneState;
import com.melverio.fortconquer.scenes.GameSceneTextureMgr;
import com.melverio.fortconquer.scenes.SmartEntity;
import com.melverio.fortconquer.scenes.SmartSpriteGroup;
import com.melverio.fortconquer.stages.StageData;
import com.melverio.fortconquer.stages.StageDataConstants;

import java.util.ArrayList;
import java.util.Arrays;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.IModifier;

public class Unit extends UnitPart {

	/**
	 * Weights used by calcValue: value = 5 × attack + 0.2 × health. For example, attack 20 and
	 * health 500 give 100 + 100 = 200. VALUE_SUB and RSC_BASE turn that value into stone cost and
	 * sell price.
	 */
	public static final float ATTACK_RATIO = 5f;
	public static final float HEALTH_RATIO = 0.2f;
	public static final int VALUE_SUB = 250;
	public static final float RSC_BASE = 180f;
	public static final int DISTANCE_BASE = 25;
	
	/**
	 * Rounds the weighted sum to the nearest int. For attack 12.5 and health 401 it is 62.5 + 80.2
	 * = 142.7, which gives 143. Only atk and hp enter the result.
	 */
	private static int calcValue(int camp, float atk, float hp){
		return Math.round(ATTACK_RATIO * atk + HEALTH_RATIO * hp);
	}	
		
	public Unit(){
	}
	/**
	 * The head race decides the unit's race, camp and texture set. The chest and limbs are rebuilt
	 * from the head race when their camp differs, so all three parts always end up in one camp.
	 */
	public Unit(int headRace, int chestRace, int limbsRace, boolean isLeft) {
		super();
	
		mUnitPartHead = new UnitPartHead(headRace, isLeft);
		mUnitPartChest = new UnitPartChest(chestRace, isLeft);
		mUnitPartLimbs = new UnitPartLimbs(limbsRace, isLeft, this);
		// A chest from another camp is swapped for the head race's chest. The limbs check below
		// does the same, so getCamp, which reads the head, speaks for every part.
		if(mUnitPartChest.getCamp() != mUnitPartHead.getCamp()) {
			mUnitPartChest = new UnitPartChest(headRace, isLeft);
		}
		if(mUnitPartLimbs.getCamp() != mUnitPartHead.getCamp()) {
			mUnitPartLimbs = new UnitPartLimbs(headRace, isLeft);
		}
		
		mbLeftSide = isLeft;
		mRace = headRace;
		
		// Left-side and enemy units draw from separate per-camp texture sets, indexed by the
		// head's camp.
		if( mbLeftSide ) {
			mUnitContainer = new SmartSpriteGroup(GameSceneTextureMgr.mLeftUnitTextures[getCamp()], 26 );
		} else {
			mUnitContainer = new SmartSpriteGroup(GameSceneTextureMgr.mEnemyTextures[getCamp()], 26 );
		}
		
		mEffectContainer = new SmartEntity();
		mUnitBackLayer = new SmartEntity();
		mUnitTopLayer = new SmartEntity();
		// Health bars, radar point, death sprites and the sprite under the chest exist only when
		// the unit is built while the game scene is current. reset, move, beAttacked, setPos and
		// the other methods that touch them assume they exist.
		if( FortConquerActivity.sCurrentScene == FortConquerActivity.mGameScene ) {
			createSprites();
            setScaleAlive(0.6f);
		}
		// Stats are rolled as a non-card unit, so speed, health and damage all get their random
		// jitter here. deepCopy overwrites these with the template's values.
		setNewUnitProps(mUnitPartHead, mUnitPartChest, mUnitPartLimbs, false, false);
		
		mState = UnitState.UNIT_STAND_WALKING;
	}
	
	/**
	 * The four layers move, scale and tint together. attachToScene adds the back layer, this
	 * container and the top layer to the scene in that order, so later layers draw over earlier
	 * ones. The effect container goes on GameScene.mEffectLayer.
	 */
	protected Entity     mUnitContainer;
    protected Entity     mEffectContainer;
	protected Entity     mUnitBackLayer;
	protected Entity     mUnitTopLayer;
	
	public UnitPartHead mUnitPartHead = null;
	public UnitPartChest mUnitPartChest = null;
	public UnitPartLimbs mUnitPartLimbs = null;
	
	/**
	 * The last position passed to setSpritePos. It serves as the scale pivot, the anchor for death
	 * and attack effects, the 40% blend target in getX, and the only input to hashCode.
	 */
	protected float mChestCenterX = 0f;
	protected float mChestCenterY = 0f;
	protected Lane	mLane;

    /**
     * setPos records the sprite's X on the first placement and puts the sprite back at that X on
     * every later placement.
     */
    protected boolean       mbShadowSaved = false;
    protected float         mInitX = -200f;
	
	/**
	 * Each death sprite is paired with the modifier of the same role below, built by
	 * createDieModifiers and played by playDieEffect.
	 */
	protected ComposedAnimatedSprite mGhostSprite;
	protected ComposedAnimatedSprite mDieEffectSprite;
	protected ComposedAnimatedSprite mDieBloodSprite;
	
	protected Sprite	mHealthSprite;
	protected Sprite	mHealthBgSprite;
	
	public Sprite      mRadarPointSprite;
	/**
	 * Grows and then shrinks the radar point. flashRadarPoint only restarts it once the point is
	 * back at scale 1.
	 */
	protected SequenceEntityModifier	mRadarFlashModifier;
	protected IEntityModifier			mGhostModifier;
	protected IEntityModifier			mDieEffectModifier;
	protected IEntityModifier			mDieBloodModifier;
	
	/**
	 * Holds one identical walk step per layer, in the order container, effect container, back
	 * layer, top layer. move and dead rely on that order.
	 */
	protected MoveByModifier[]			mMoveByModifier;
	/**
	 * Holds one hurt flash each for the container, back layer and top layer, in that order. The
	 * effect container is never tinted or shaken.
	 */
	protected IEntityModifier[]			mHurtModifier;
	
	/**
	 * Stored and returned only through setSelectedLink and getSelectedLink.
	 */
	protected int                       mSelectedLink = 0;
	
	/**
	 * Shadow offsets, indexed by chest race in createSprites.
	 */
	protected int[]	mShadowOffsetY = new int[20];
	{
		// Added to mOffsetY in createSprites. Negative values raise the sprite, because screen y
		// grows downward.
		mShadowOffsetY[0] = 1;
		mShadowOffsetY[1] = 0;
		mShadowOffsetY[2] = 0;
		mShadowOffsetY[3] = 2;
		mShadowOffsetY[4] = 2;
		mShadowOffsetY[5] = 0;
		mShadowOffsetY[6] = 1;
		mShadowOffsetY[7] = 0;
		mShadowOffsetY[8] = -4;
		mShadowOffsetY[9] = -4;
		mShadowOffsetY[10] = -5;
		mShadowOffsetY[11] = -7;
		mShadowOffsetY[12] = -7;
		mShadowOffsetY[13] = -10;
		mShadowOffsetY[14] = -6;
		mShadowOffsetY[15] = -5;
		mShadowOffsetY[16] = -10;
		mShadowOffsetY[17] = -10;
		mShadowOffsetY[18] = -10;
		mShadowOffsetY[19] = -6;
	}
	
	// takes the strongest part's value; for cards the two other parts' races add stage-scaled growth
	protected float      getNewValue(float headValue, float chestValue, float limbsValue, int headRace, int chestRace, int limbsRace, boolean isCard, boolean maxGrowth, int valType){
		// With no card growth the strongest part's value is returned as is. For example, health
		// 300, 250 and 200 yields 300. valType selects the UNIT_BASE_PROPS column: setNewUnitProps
		// passes 0 for health and 1 for damage.
		float result = 0f;
		int subRace1 = 0;
		int subRace2 = 0;
		// If there is a tie, the later value wins. When headValue equals chestValue and both beat
		// limbsValue, chestValue is taken. When all three are equal, limbsValue is taken.
		if(headValue > chestValue && headValue > limbsValue) {
			result = headValue;
			subRace1 = chestRace;
			subRace2 = limbsRace;
		} else if(chestValue > limbsValue) {
			result = chestValue;
			subRace1 = headRace;
			subRace2 = limbsRace;
		} else {
			result = limbsValue;
			subRace1 = headRace;
			subRace2 = chestRace;
		}
		
		// Cards add growth from the two races that did not win. Max-growth rolls use a fixed
		// multiplier of 4*base. Other rolls pick a random multiplier between 1 and 4, then scale
		// it by base.
		if(isCard) {
			
			float subRatio1 = 1f;
			float subRatio2 = 1f;
			
			// The growth scale comes from the current stage. For example, with base 1.5 and max
			// growth each ratio is (1 + 3) × 1.5 = 6, so the result gains 6 × the base prop of
			// each losing race.
			float base = StageDataConstants.getCureentIncrSpeed(FortConquerActivity.sCurrentStage);
			if(maxGrowth) {
				subRatio1 += 3;
				subRatio2 += 3;
				subRatio1 *= base;
				subRatio2 *= base;
			} else {
				subRatio1 = MathUtils.random(1f, subRatio1+3);
				subRatio2 = MathUtils.random(1f, subRatio2+3);
				
				subRatio1 *= base;
				subRatio2 *= base;
			}
			
			// subRace1 and subRace2 index UNIT_BASE_PROPS rows, so every race passed in must be a
			// valid row.
			result += subRatio1 * StageDataConstants.UNIT_BASE_PROPS[subRace1][valType];
			result += subRatio2 * StageDataConstants.UNIT_BASE_PROPS[subRace2][valType];
		}
		
		return result;
	}
	
	/**
	 * Derives the unit's fighting stats from the three parts. Speed comes first because it feeds
	 * mDurationMakeup, which sets per-swing damage. Health and damage then come from getNewValue
	 * with small random jitter. Cards also get a quality from their level.
	 */
	protected void setNewUnitProps(UnitPart head, UnitPart chest, UnitPart limbs, boolean isCard, boolean maxGrowth) {		
		mAttackDistance = head.mAttackDistance;
		// For example, head speed 10, limbs 5 and chest 15 give 10 / 5 + 5 + 15 / 5 = 10. Limbs
		// speed divides both other terms.
		mSpeed = head.mSpeed / limbs.mSpeed + limbs.mSpeed + chest.mSpeed / limbs.mSpeed;	
		if(!isCard) {
			// Non-card units get an integer from -1 to 1 added. The result is then capped at 45.
			mSpeed += MathUtils.random(-1, 1);
		}
		if(mSpeed > 45f) {
			mSpeed = 45f;
		}
		// mDurationMakeup must be set before mDpa1 and mDpa2 below, because both multiply by it.
		mDurationMakeup = getDurationMakeup();
		
		mHealth = getNewValue(head.mHealth, chest.mHealth, limbs.mHealth, head.mRace, chest.mRace, limbs.mRace, isCard, maxGrowth, 0);
		// Health gets ±20 jitter. mInitHealth is taken after the jitter, so the health bar starts
		// full.
		mHealth += MathUtils.random(-20, 20);
		mInitHealth = mHealth;
		
		mDps = getNewValue(head.mDps, chest.mDps, limbs.mDps, head.mRace, chest.mRace, limbs.mRace, isCard, maxGrowth, 1);
		mDps += MathUtils.random(-1, 2);
		// Damage per swing is damage per second × the swing's length in seconds. That length is
		// (the camp's attack animation frames + the race's extra frames from column 6) /
		// FRAME_RATE × mDurationMakeup. For example, dps 12, 20 + 4 frames at a rate of 24 and a
		// makeup of 1 give 12 per swing.
		mDpa1 = mDps * mDurationMakeup * (UnitMotion.ATTACK_RATE_LEN_1[getCamp()] 
		        + StageDataConstants.UNIT_BASE_PROPS[head.mRace][6]) / UnitMotion.FRAME_RATE;
		mDpa2 = mDps * mDurationMakeup * (UnitMotion.ATTACK_RATE_LEN_2[getCamp()] 
		        + StageDataConstants.UNIT_BASE_PROPS[head.mRace][6]) / UnitMotion.FRAME_RATE;
		mCoolDown = 9;
		
		// Camp 2 units wait 15 instead of 9 between attacks. Past stage 60 their dps and health
		// rise by 5%, and mInitHealth is raised with health.
		if(getCamp() == 2) {
			mCoolDown = 15;
			
			if(FortConquerActivity.sCurrentStage > 60) {
			    mDps *= 1.05f;
                mHealth *= 1.05f;
                mInitHealth = mHealth;
			}
		}

		if(isCard) {
			// The level gap from the card standard level picks the quality. calcLevelFromAttr
			// reads the mDps and mInitHealth just set, so this must run last.
			int level = calcLevelFromAttr() - Card.getCardStandardLevel();
			setQuality(Card.getQualifyViaLevelDelta(level));
		}
	}
    
    /**
     * Sets health, dps and speed directly without jitter, still capping speed at 45. It recomputes
     * the makeup and per-swing damage in the same order as setNewUnitProps. Cooldown, attack
     * distance and quality are left as they were.
     */
    public void setKeyValues(float health, float dps, float speed){
        mHealth = health;
        mInitHealth = health;
        mSpeed = speed;
        if(mSpeed > 45f) {
            mSpeed = 45f;
        }
        mDurationMakeup = getDurationMakeup();
        mDps = dps;
        mDpa1 = mDps * mDurationMakeup * (UnitMotion.ATTACK_RATE_LEN_1[getCamp()] 
                + StageDataConstants.UNIT_BASE_PROPS[mUnitPartHead.mRace][6]) / UnitMotion.FRAME_RATE;
        mDpa2 = mDps * mDurationMakeup * (UnitMotion.ATTACK_RATE_LEN_2[getCamp()] 
                + StageDataConstants.UNIT_BASE_PROPS[mUnitPartHead.mRace][6]) / UnitMotion.FRAME_RATE;
    }
    
    /**
     * Divides the unit's basic value by the average unit power, using a separate average for camp
     * 2, and maps that growth factor to a level.
     */
    public int calcLevelFromAttr(){
    	int value = getBasicValue();
    	if(getCamp() == 2) {
    		return StageDataConstants.getLevelFromIncrFactor(value/StageDataConstants.UNIT_POWER_AVERAGE_DRAGON);
    	}
    	return StageDataConstants.getLevelFromIncrFactor(value/StageDataConstants.UNIT_POWER_AVERAGE);
    }
    	
	/**
	 * Resets each part to the given stage's defaults, then re-rolls the unit's stats as a non-card
	 * unit, so jitter applies again.
	 */
	public void rebuildAttributes(int stage){
		
		mUnitPartHead.setStageMatched(stage);
		mUnitPartHead.initDefaultValues();
		
		mUnitPartChest.setStageMatched(stage);
		mUnitPartChest.initDefaultValues();
		
		mUnitPartLimbs.setStageMatched(stage);
		mUnitPartLimbs.initDefaultValues();
		
		setNewUnitProps(mUnitPartHead, mUnitPartChest, mUnitPartLimbs, false, false);
		
	}
		
	/**
	 * Keeps an animated tail in step with the game state. The tail is stopped while the game is
	 * paused and restarted at the unit's animation speed once the game runs again.
	 */
	public void update() {
		if(mUnitPartChest.mTail != null) {
			if(mUnitPartChest.mTail.getSprite() instanceof AnimatedSprite) {
                if(GameScene.mState == GameSceneState.GAME_PAUSE && ((AnimatedSprite)mUnitPartChest.mTail.getSprite()).isAnimationRunning()) {
                    ((AnimatedSprite)mUnitPartChest.mTail.getSprite()).stopAnimation();
                } else if(GameScene.mState == GameSceneState.GAME_RUNNING 
                		&& !((AnimatedSprite)mUnitPartChest.mTail.getSprite()).isAnimationRunning()) {
                    ((AnimatedSprite)mUnitPartChest.mTail.getSprite()).animate(((long)(UNIT_ANIMATION_TIME * mUnitPartChest.mDurationMakeup)));
                }
			}
		}
	}
	
	/**
	 * Returns the starting health, not the health left.
	 */
	public float getHP(){
		return mInitHealth;
	}
	
	public float getAttack(){
		return mDps;
	}
	
	public float getSpeed(){
		return mSpeed;
	}
	
	public float getCD(){
		return mCoolDown;
	}
	
	public int getAttackDistance() {
		return mAttackDistance;
	}
		
	public int getStoneCost() {
		// For example, a camp 0 unit with value 610 costs 10 + (610 − 250) / 180 = 12. Any value
		// below 250 costs the base 10, and the result is capped at 30 before the camp 2
		// multipliers.
		int value = getBasicValue();

		if(getCamp() == 2) {
			// The compound assignment truncates back to int. For example, 1000 / 1.7 = 588.2
			// becomes 588, which gives 10 + 338 / 180 ≈ 11.88 and then × 1.8 ≈ 21.
			value /= 1.7f;
		}
		float result = 10;
		if(value >= VALUE_SUB) {
			value -= VALUE_SUB; 
			result += value / RSC_BASE;
		}
		
		float limit = 30f;
		if(result > limit) {
			result = limit;
		}
		
		if(getCamp() == 2) {
			result *= 1.8f;
			if(FortConquerActivity.sCurrentStage > 60) {
				result *= 1.05f;
			}
		}

		return (int)result;
	}
	
	public int getBasicValue() {
		// Uses the starting health, so damage taken does not change cost or value.
		return calcValue(getCamp(), getAttack(), getInitHealth());
	}
	
	public int getSellPrice() {
		// The 250 base scaled by the coin growth for the unit's level, truncated to int.
		return (int)(VALUE_SUB * StageDataConstants.getCoinIncrSpeed(calcLevelFromAttr()));
	}

	@Override
	public int getCamp() {
		return mUnitPartHead.mHead.getCamp();
	}
	
	public int getChestRace() {
		return mUnitPartChest.mRace;
	}
	
	public int getLimbRace() {
		return mUnitPartLimbs.mRace;
	}
	
	public float getScaleRate() {
	    return mScale;
	}

    public boolean isElite() {
        return bElite;
    }
	
    public boolean isAlive() {
        return bAlive;
    }
    
    /**
     * Compares stats and the three part races, not identity. Floats are compared by bit pattern,
     * so two NaNs match while 0.0 and −0.0 do not.
     */
    public boolean isPropertyEq(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;
        Unit other = (Unit) object;

        if (Float.floatToIntBits(mDps) != Float.floatToIntBits(other.mDps))
            return false;

        if (Float.floatToIntBits(mInitHealth) != Float.floatToIntBits(other.mInitHealth))
            return false;
       
        if (Float.floatToIntBits(mSpeed) != Float.floatToIntBits(other.mSpeed))
            return false;
        if (Float.floatToIntBits(mCoolDown) != Float.floatToIntBits(other.mCoolDown))
            return false;
        
        if (mUnitPartChest.mRace != other.mUnitPartChest.mRace)
			return false;
        
        if (mUnitPartHead.mRace != other.mUnitPartHead.mRace)
			return false;
        
        if (mUnitPartLimbs.mRace != other.mUnitPartLimbs.mRace)
			return false;

        return true;
    }
	
	/**
	 * Hashes only the chest center from the last setSpritePos, so the hash changes each time the
	 * unit is positioned.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(mChestCenterX);
		result = prime * result + Float.floatToIntBits(mChestCenterY);
		return result;
	}
	
	/**
	 * Picks an anchor X per camp. Camp 0 uses the chest's middle. Camp 1 uses a point 20 px inside
	 * the chest's leading edge. Camp 2 uses the head's leading edge, pushed 20 px further forward
	 * for head races 17 and 19.
	 */
	@Override
	public float	getX(){
        float x = 0;
        BaseSprite s = mUnitPartChest.mChest.getSprite();
        BaseSprite head = mUnitPartHead.mHead.getSprite();
        if (getCamp() == 0) {
            x = s.getX() + s.getWidthScaled() / 2;
        } else if (getCamp() == 1) {
            if (mbLeftSide) {
                x = s.getX() + s.getWidthScaled() - 20;
            } else {
                x = s.getX() + 20;
            }
        } else if (getCamp() == 2) {
            if (mbLeftSide) {
                x = head.getX();
            } else {
                x = head.getX() + head.getWidthScaled();
            }
            
            if (mUnitPartHead.mRace == 17 || mUnitPartHead.mRace == 19) {
                x += mbLeftSide ? 20 : -20;
            }
        }
        
        // Moves the anchor 40% toward the chest center, then adds the container's offset. For
        // example, anchor 100 and chest center 150 give 100 + 50 × 0.4 = 120, plus the container
        // X.
        x = x + (mChestCenterX - x) * 0.39999998f + mUnitContainer.getX();
        
		return x;
	}
	
	@Override
	public float	getY(){
		// Returns the vertical middle of the head sprite plus the container's Y offset.
		return mUnitPartHead.mHead.getSprite().getY() + mUnitPartHead.mHead.getSprite().getHeightScaled() / 2 + mUnitContainer.getY();
	}
	
	public void		setAlive(boolean value){
		bAlive = value;
	}
	
	/**
	 * Camp 2 and race 3 use the first attack effect. Other units use the 2_2 effect when their
	 * camp's motion table has part 16, and otherwise return null.
	 */
	public BaseSprite getAttackSprite() {
	    if(getCamp() == 2 || mRace == 3) {
	        return mUnitPartHead.mAttackEffect_1.mBaseSprite;
	    }
	    if(UnitMotion.unitPartExist(getCamp(), mUnitPartHead.mRace, 16)) {
	        return mUnitPartHead.mAttackEffect_2_2.mBaseSprite;
	    }
	    return null;
	}
	
	/**
	 * Only units outside camp 2 have one. Race 3 uses the 2_2 effect, and others use the 2_3
	 * effect when part 17 exists in their motion table, and otherwise return null.
	 */
	public BaseSprite getExplodeSprite() {
	    BaseSprite sprite = null;
	    if(getCamp() != 2) {
	        if(mRace == 3) {
	            sprite = mUnitPartHead.mAttackEffect_2_2.mBaseSprite;
	        } else if(UnitMotion.unitPartExist(getCamp(), mUnitPartHead.mRace, 17)) {
	            sprite = mUnitPartHead.mAttackEffect_2_3.mBaseSprite;
	        }
	    }
	    return sprite;
	}
	
	/**
	 * Returns a unit with this unit's stats and part state, reusing a dead pooled copy when one is
	 * free. Each new copy is added to this unit's mCopyList, so every template keeps its own pool.
	 */
	public Unit deepCopy() {
	    Unit res;
        // Pool: a dead copy is reset and handed back instead of building a new unit. The condition
        // also requires the copy's blood modifier to be finished or not yet started.
        if (mCopyList != null) {
            int size = mCopyList.size();
            for (int i = 0; i < size; i++) {
                res = (Unit) mCopyList.get(i);
                if(res.mState == UnitState.UNIT_DEAD 
                        && (res.mDieBloodModifier.isFinished() || res.mDieBloodModifier.getSecondsElapsed() <= 0f)) {
                    res.reset();
                    return res;
                }
            }
        } else {
            // The first call only creates the list, so it always builds a new copy.
            mCopyList = new ArrayList();
        }
        
        // The constructor rolls random stats. Every one of them is overwritten from this unit just
        // below.
        res = new Unit(mUnitPartHead.mRace, mUnitPartChest.mRace, mUnitPartLimbs.mRace, this.mbLeftSide);
                
        res.mAttackDistance = mAttackDistance;
        res.mSpeed = mSpeed;    
        res.mDurationMakeup = getDurationMakeup();

        res.mHealth = mHealth;
        res.mInitHealth = mInitHealth;
        res.mDps = mDps;
        res.mDpa1 = mDpa1;
        res.mDpa2 = mDpa2;
        res.mCoolDown = mCoolDown;
        
        res.setQuality(getQuality());
        res.bElite = this.bElite;
        
        // Part speeds are set before the parts copy their state from this unit's parts.
        res.mUnitPartHead.setSpeed(res.mSpeed);
        res.mUnitPartChest.setSpeed(res.mSpeed);
        res.mUnitPartLimbs.setSpeed(res.mSpeed);
        
        res.mUnitPartHead.deepCopy(mUnitPartHead);
        res.mUnitPartChest.deepCopy(mUnitPartChest);
        res.mUnitPartLimbs.deepCopy(mUnitPartLimbs);
        
        // Move modifiers are rebuilt fresh rather than copied, and only if this unit already had
        // them. Hurt modifiers are deep-copied one per layer.
        if (mMoveByModifier != null) {
            res.createMoveModifier();
        }
        
        if (mHurtModifier != null) {
            res.mHurtModifier = new IEntityModifier[mHurtModifier.length];
            for (int i = 0; i < mHurtModifier.length; i++) {
                res.mHurtModifier[i] = mHurtModifier[i].deepCopy();
            }
        }
        
        res.createDieModifiers();
		
		if (mCopyList != null) {
		    mCopyList.add(res);
		}
		return res;
	}
	
	/**
	 * Sends every pooled copy through dead(). deepCopy can reuse a copy once its blood modifier
	 * has finished or has not started.
	 */
	public void resetCopylist(){
	    if(mCopyList != null) {
            int size = mCopyList.size();
            for (int i = 0; i < size; i++) {
                ((Unit)mCopyList.get(i)).dead();
            }
	    }
	}
	
	@Override
	public void reset(){
		// Health and the health bar are restored to full. The attack links are then cleared on
		// both sides so no other unit keeps pointing at this one.
		mHealth = mInitHealth;
        mHealthSprite.setWidth(mHealthSprite.getBaseWidth());
		if(mAttackTarget != null) {
			mAttackTarget.mAttackHost = null;
			mAttackTarget = null;
		}
		if(mAttackHost != null) {
			mAttackHost.mAttackTarget = null;
			mAttackHost = null;
		}
		
        // Moving the layers back to 0, 0 undoes the movement the walk modifiers added. Resetting
        // the color undoes any hurt tint left over.
        mUnitContainer.setPosition(0, 0);
		mEffectContainer.setPosition(0, 0);
		mUnitBackLayer.setPosition(0, 0);
		mUnitTopLayer.setPosition(0, 0);
		
		mUnitContainer.setColor(1, 1, 1);
        mEffectContainer.setColor(1, 1, 1);
        mUnitBackLayer.setColor(1, 1, 1);
        mUnitTopLayer.setColor(1, 1, 1);
        
        mGhostSprite.setVisible(false);
		mGhostModifier.reset();
		FortConquerActivity activity = AppContext.getActivity();
		if(activity != null) {
		    // The death modifiers are unregistered later on the engine's update thread, through
		    // the task below. Without an activity they stay registered but rewound.
		    activity.runOnUpdateThread(unregisterModifiersTask);
		}

		mDieEffectSprite.setVisible(false);
		mDieEffectModifier.reset();
		mDieBloodSprite.setVisible(false);
		mDieBloodModifier.reset();
		
		mRadarPointSprite.setScale(1f);
		mBaseSprite.setVisible(false);

		// The parts come back from the dead as a new unit's are: standing and shown.
		mState = UnitState.UNIT_STAND_WALKING;
		mUnitPartHead.reset();
		mUnitPartChest.reset();
		mUnitPartLimbs.reset();
		mUnitPartHead.setVisible(true);
		mUnitPartChest.setVisible(true);
		mUnitPartLimbs.setVisible(true);
	}
	
	/**
	 * Run on the update thread so the three death modifiers are removed from their sprites between
	 * engine updates.
	 */
	private final Runnable unregisterModifiersTask = new Runnable() {
        @Override
        public void run() {
           mGhostSprite.unregisterEntityModifier(mGhostModifier);
           mDieEffectSprite.unregisterEntityModifier(mDieEffectModifier);
           mDieBloodSprite.unregisterEntityModifier(mDieBloodModifier);
        }
    };
	
	/**
	 * Stores the scale and applies it to all four layers, which pivot on the scale center set in
	 * setSpritePos.
	 */
	protected void		setScaleAlive(float value){
        mScale = value;
		mUnitContainer.setScale(value);
		mEffectContainer.setScale(value);
		mUnitTopLayer.setScale(value);
		mUnitBackLayer.setScale(value);
	}
	
	/**
	 * Scales below 1 shrink further for camp 2 (× 0.6) and chest race 12 (× 0.85), and both cuts
	 * can apply. For example, a rate of 0.8 becomes 0.8 × 0.6 × 0.85 = 0.408.
	 */
	public void			setScaleRate(float rate){
		if(rate < 1f && getCamp() == 2) {
			rate *= 0.6f;
		}
		if(rate < 1f && mUnitPartChest.mRace == 12) {
			rate *= 0.85f;
		}
		setScaleAlive(rate);
	}
	
    @Override
	public void		setSpritePos(float posX, float posY){
        // Every layer scales about this point, and each part places its sprites from it. The
        // sprite under the chest and the health bar follow only for live units in the game scene.
        mChestCenterX = posX;
        mChestCenterY = posY;

        mUnitContainer.setScaleCenter(posX, posY);
		mEffectContainer.setScaleCenter(posX, posY);
		mUnitBackLayer.setScaleCenter(posX, posY);
		mUnitTopLayer.setScaleCenter(posX, posY);
		
		mUnitPartHead.setSpritePos(posX, posY);
		mUnitPartChest.setSpritePos(posX, posY);
		mUnitPartLimbs.setSpritePos(posX, posY);

		if(FortConquerActivity.sCurrentScene == FortConquerActivity.mGameScene && bAlive) {
			mBaseSprite.setPosition(mUnitPartChest.mChest.getX() + mOffsetX, mUnitPartChest.mChest.getY() + mOffsetY);
			setHealthBarPos();
		}

	}
	
	protected void		setHealthBarPos() {
		
		// Centers the bar over the chest, 15 px above it. Camp 0 puts it 15 px above the head,
		// chest race 19 puts it 20 px below the chest top, and other camp 2 units put it level
		// with the chest top. The background sits 1 px up and left of the bar.
		mHealthSprite.setPosition(mUnitPartChest.mChest.getSprite().getX() + mUnitPartChest.mChest.getSprite().getBaseWidth() / 2 - mHealthSprite.getBaseWidth()/2, mUnitPartChest.mChest.getSprite().getY() - 15);
		if(getCamp() == 0) {
			mHealthSprite.setPosition(mHealthSprite.getX(), mUnitPartHead.mHead.getSprite().getY() - 15);
		} else if( mUnitPartChest.mRace == 19 ) {
			mHealthSprite.setPosition(mHealthSprite.getX(), mUnitPartChest.mChest.getSprite().getY() + 20);
		} else if( getCamp() == 2 ) {
            mHealthSprite.setPosition(mHealthSprite.getX(), mUnitPartChest.mChest.getSprite().getY());
        }
		mHealthBgSprite.setPosition(mHealthSprite.getX() - 1, mHealthSprite.getY() - 1);
	}
    	
    protected void		resetHealthBarPos() {

        // Re-centers the bar horizontally on the chest and keeps its current height.
        mHealthSprite.setPosition(mUnitPartChest.mChest.getSprite().getX() + mUnitPartChest.mChest.getSprite().getBaseWidth() / 2 - mHealthSprite.getBaseWidth()/2, mHealthSprite.getY());
        mHealthBgSprite.setPosition(mHealthSprite.getX() - 1, mHealthSprite.getY() - 1);
    }
    
    public void      detachFromScene(SmartEntity scene){
        scene.detachChild(mUnitContainer); 
        scene.detachChild(mUnitBackLayer);
        scene.detachChild(mUnitTopLayer);
        // Effect sprites and the radar point were attached elsewhere only in the game scene, so
        // they are detached only there.
        if( FortConquerActivity.sCurrentScene == FortConquerActivity.mGameScene ) {
            GameScene.mEffectLayer.detachChild(mEffectContainer);
            mRadarPointSprite.detachSelf();
        }
    }
    
    public void         detachUnit(){
        // Posts the detach from GameScene.mMainUILayer to the update thread.
        AppContext.getActivity().runOnUpdateThread(mDetachUnitRunnable);
    }
    
    protected Runnable  mDetachUnitRunnable = new Runnable(){
        @Override
        public void run() {
            detachFromScene(GameScene.mMainUILayer);
        }
    };
        
    public void         setSelectedLink(int value){
        mSelectedLink = value;
    }
    
    public int          getSelectedLink(){
        return mSelectedLink;
    }
    
    /**
     * Draw order follows attach order, with later children drawn over earlier ones. The far-side
     * legs come first, then the tail and wing in the back layer, then chest, neck, mouth and head,
     * then the near-side legs, and the right wing goes in the top layer.
     */
    public void         attachToScene(SmartEntity scene){
        scene.attachChild(mUnitBackLayer);
        scene.attachChild(mUnitContainer);
        scene.attachChild(mUnitTopLayer);
        
        // Limbs race 18 attaches foot first, so the upper leg covers it. Races below 8 attach no
        // front foot.
        if(mUnitPartLimbs.mRace == 18) {
            mUnitContainer.attachChild(mUnitPartLimbs.mLFFoot.mBaseSprite);
            mUnitContainer.attachChild(mUnitPartLimbs.mLFLeg_2.mBaseSprite);
            mUnitContainer.attachChild(mUnitPartLimbs.mLFLeg_1.mBaseSprite);
        } else {
            mUnitContainer.attachChild(mUnitPartLimbs.mLFLeg_1.mBaseSprite);
            mUnitContainer.attachChild(mUnitPartLimbs.mLFLeg_2.mBaseSprite);
            if(mUnitPartLimbs.mRace >= 8) {
                mUnitContainer.attachChild(mUnitPartLimbs.mLFFoot.mBaseSprite);
            }
        }
        
        if(mUnitPartLimbs.mRace == 18) {
            mUnitContainer.attachChild(mUnitPartLimbs.mLBFoot.mBaseSprite);
            mUnitContainer.attachChild(mUnitPartLimbs.mLBLeg_2.mBaseSprite);
            mUnitContainer.attachChild(mUnitPartLimbs.mLBLeg_1.mBaseSprite);
        } else {
            mUnitContainer.attachChild(mUnitPartLimbs.mLBLeg_1.mBaseSprite);
            mUnitContainer.attachChild(mUnitPartLimbs.mLBLeg_2.mBaseSprite);
            mUnitContainer.attachChild(mUnitPartLimbs.mLBFoot.mBaseSprite);
        }
        
        // The tail is attached for camps other than 0 unless chest race is 15. For camp 0 it is
        // attached when the bipud tail type is nonzero.
        if(getCamp() != 0 && mUnitPartChest.mRace != 15
                || getCamp() == 0 && UnitConstants.sBipudTailType[mUnitPartChest.mRace] != 0) {
            mUnitBackLayer.attachChild(mUnitPartChest.mTail.mBaseSprite);
        }
        // These tails are animated. A live unit animates at the chest's pace, while a dead one is
        // frozen on frame 0 and tilted −30° in camp 1.
        if(mUnitPartChest.mRace <= 7 && UnitConstants.sBipudTailType[mUnitPartChest.mRace] == 2
                || mUnitPartChest.mRace >= 8 && mUnitPartChest.mRace <= 14 
                || mUnitPartLimbs.mRace >= 16) {
            AnimatedSprite s = (AnimatedSprite)mUnitPartChest.mTail.mBaseSprite;
            if(isAlive()) {
                s.animate((long)(UNIT_ANIMATION_TIME * mUnitPartChest.mDurationMakeup));
            } else {
                s.stopAnimation(0);
                if(getCamp() == 1) {
                    s.setRotation(-30f);
                }
            }
        }
        if(mUnitPartChest.mRace == 12 || mUnitPartLimbs.mRace >= 16) {
            mUnitBackLayer.attachChild(mUnitPartChest.mLeftWing.mBaseSprite);
            if(isAlive()) {
                ((AnimatedSprite)mUnitPartChest.mLeftWing.mBaseSprite).animate((long)(UNIT_ANIMATION_TIME * mUnitPartChest.mDurationMakeup));
            } else {
                // Dead chest race 12 wings rest on frame 3, and other wings rest on frame 0.
                if(mUnitPartChest.mRace == 12) {
                    ((AnimatedSprite)mUnitPartChest.mLeftWing.mBaseSprite).stopAnimation(3);
                } else {
                    ((AnimatedSprite)mUnitPartChest.mLeftWing.mBaseSprite).stopAnimation(0);
                }
            }
        }
        
        mUnitContainer.attachChild(mUnitPartChest.mChest.mBaseSprite);
        
        // Neck segments are attached from 4 down to 0, so segment 0 draws over the rest.
        if(mUnitPartLimbs.mRace >= 16) {
            mUnitContainer.attachChild(mUnitPartHead.mNeck[4].mBaseSprite);
            mUnitContainer.attachChild(mUnitPartHead.mNeck[3].mBaseSprite);
            mUnitContainer.attachChild(mUnitPartHead.mNeck[2].mBaseSprite);
            mUnitContainer.attachChild(mUnitPartHead.mNeck[1].mBaseSprite);
            mUnitContainer.attachChild(mUnitPartHead.mNeck[0].mBaseSprite);
        }
        
        // Arrays.binarySearch needs UNIT_RACE_NO_MOUTH sorted in ascending order. A negative
        // result means the head race has a mouth.
        if(Arrays.binarySearch(UnitConstants.UNIT_RACE_NO_MOUTH, mUnitPartHead.mRace) < 0) {
            if(mUnitPartHead.mRace == 12) {
                mUnitContainer.attachChild(mUnitPartHead.mMouth.mBaseSprite);
            } else {
                mUnitBackLayer.attachChild(mUnitPartHead.mMouth.mBaseSprite);
            }
        }
        
        if(mRace == 15) {
            mUnitContainer.attachChild(mUnitPartHead.mNose.mBaseSprite);    
        }
        
        mUnitContainer.attachChild(mUnitPartHead.mHead.mBaseSprite);
        
		if(mUnitPartLimbs.mRace == 18) {
		    mUnitContainer.attachChild(mUnitPartLimbs.mRBFoot.mBaseSprite);
	        mUnitContainer.attachChild(mUnitPartLimbs.mRBLeg_2.mBaseSprite);
	        mUnitContainer.attachChild(mUnitPartLimbs.mRBLeg_1.mBaseSprite);
        } else {
            mUnitContainer.attachChild(mUnitPartLimbs.mRBLeg_1.mBaseSprite);
            mUnitContainer.attachChild(mUnitPartLimbs.mRBLeg_2.mBaseSprite);
            mUnitContainer.attachChild(mUnitPartLimbs.mRBFoot.mBaseSprite);
        }
        
		if(mUnitPartLimbs.mRace == 18) {
            mUnitContainer.attachChild(mUnitPartLimbs.mRFFoot.mBaseSprite);
            mUnitContainer.attachChild(mUnitPartLimbs.mRFLeg_2.mBaseSprite);
            mUnitContainer.attachChild(mUnitPartLimbs.mRFLeg_1.mBaseSprite);
        } else {
            mUnitContainer.attachChild(mUnitPartLimbs.mRFLeg_1.mBaseSprite);
            if(mUnitPartLimbs.mRace == 3) { // weapon drawn above the body
                mUnitTopLayer.attachChild(mUnitPartLimbs.mWeapon.mBaseSprite);
                mUnitTopLayer.attachChild(mUnitPartLimbs.mRFLeg_2.mBaseSprite);
            } else {
                mUnitContainer.attachChild(mUnitPartLimbs.mRFLeg_2.mBaseSprite);
            }
            if(mUnitPartLimbs.mRace >= 8) {
                mUnitContainer.attachChild(mUnitPartLimbs.mRFFoot.mBaseSprite);
            }
        }
		
		if(mUnitPartChest.mRace == 12 || mUnitPartLimbs.mRace >= 16) {
            mUnitTopLayer.attachChild(mUnitPartChest.mRightWing.mBaseSprite);
            if(isAlive()) {
                ((AnimatedSprite)mUnitPartChest.mRightWing.mBaseSprite).animate((long)(UNIT_ANIMATION_TIME * mUnitPartChest.mDurationMakeup));
            } else {
                if(mUnitPartChest.mRace == 12) {
                    ((AnimatedSprite)mUnitPartChest.mRightWing.mBaseSprite).stopAnimation(3);
                } else {
                    ((AnimatedSprite)mUnitPartChest.mRightWing.mBaseSprite).stopAnimation(0);
                }
            }
        }

		// The sprite under the chest, the health bars and the radar point are attached only for
		// live units. Every effect sprite starts hidden, and the later code shows them when
		// needed.
		if( FortConquerActivity.sCurrentScene == FortConquerActivity.mGameScene ) {
	        GameScene.mEffectLayer.attachChild(mEffectContainer);
	        if(isAlive()) {
	            mUnitBackLayer.attachChild(mBaseSprite);
	            mBaseSprite.setVisible(false);
	        	mEffectContainer.attachChild(mHealthBgSprite);
	        	mHealthBgSprite.setVisible(false);
	        	mEffectContainer.attachChild(mHealthSprite);
	        	mHealthSprite.setVisible(false);
	            GameScene.mTopUILayer.attachChild(mRadarPointSprite);
                mRadarPointSprite.setVisible(false);
	        }
	        attachAttackEffects(mEffectContainer);
	        mEffectContainer.attachChild(mUnitPartChest.mBloodEffect.mBaseSprite);
	        mUnitPartChest.mBloodEffect.mBaseSprite.setVisible(false);
	        mEffectContainer.attachChild(mGhostSprite);
	        mGhostSprite.setVisible(false);
	        mEffectContainer.attachChild(mDieEffectSprite);
	        mDieEffectSprite.setVisible(false);
	        mEffectContainer.attachChild(mDieBloodSprite);
	        mDieBloodSprite.setVisible(false);
		}
    }
    
    /**
     * Mirrors getAttackSprite and getExplodeSprite when deciding which effects exist. Index 0 puts
     * a sprite first in the container, below the other effects.
     */
    public void attachAttackEffects(Entity container) {
        if(getCamp() == 2 || mRace == 3) { 
            container.attachChild(mUnitPartHead.mAttackEffect_1.mBaseSprite);
            mUnitPartHead.mAttackEffect_1.mBaseSprite.setVisible(false);
        }
        if(getCamp() != 2) {
            if(UnitMotion.unitPartExist(getCamp(), mUnitPartHead.mRace, 16)) {
                container.attachChild(mUnitPartHead.mAttackEffect_2_2.mBaseSprite);
                mUnitPartHead.mAttackEffect_2_2.mBaseSprite.setVisible(false);
            }
            if(UnitMotion.unitPartExist(getCamp(), mUnitPartHead.mRace, 17)) {
            	if( mRace == 3 ) {// drawn beneath the other effects
            		container.attachChild(mUnitPartHead.mAttackEffect_2_3.mBaseSprite, 0);
            	} else {
                    container.attachChild(mUnitPartHead.mAttackEffect_2_3.mBaseSprite);
            	}
                mUnitPartHead.mAttackEffect_2_3.mBaseSprite.setVisible(false);
            }
        }
        
        // Race 3 also attaches the duplicate sprites of both effects. The 2_3 duplicates go at
        // index 0.
        if(mRace == 3) {
            container.attachChild(mUnitPartHead.mAttackEffect_2_2.mDupSprite);
            mUnitPartHead.mAttackEffect_2_2.mDupSprite.setVisible(false);
            container.attachChild(mUnitPartHead.mAttackEffect_2_3.mDupSprite, 0);
            mUnitPartHead.mAttackEffect_2_3.mDupSprite.setVisible(false);

            container.attachChild(mUnitPartHead.mAttackEffect_2_2.mDupSprite3);
            mUnitPartHead.mAttackEffect_2_2.mDupSprite3.setVisible(false);
            container.attachChild(mUnitPartHead.mAttackEffect_2_3.mDupSprite3, 0);
            mUnitPartHead.mAttackEffect_2_3.mDupSprite3.setVisible(false);
        }
    }
    
    /**
     * The second argument is the delay in frames before each effect shows: 5 for the ghost, 1 for
     * the die effect and 13 for the blood.
     */
    protected void		createDieModifiers(){
        mGhostModifier = createDieModifier(19, 5);
        mDieEffectModifier = createDieModifier(20, 1);
        mDieBloodModifier = createDieModifier(21, 13);
    }

    protected IEntityModifier      createDieModifier(int partType, int step){
        // Row 0 of the camp's motion for this part type drives the effect, with the race counted
        // from the camp's first race. Without motion the method returns null.
        IEntityModifier[][] motion = UnitMotion.initCampModifiersWithSpeed(getCamp(), mRace - UnitConstants.CAMP_RACE_START[getCamp()], partType, 1f, false);
        if(motion[0] != null && motion[0].length > 0) {
            // Waits step frames. When the wait ends the sprite is shown and, if it has more than
            // one frame, animates at 125 ms per frame.
            DelayModifier delayM = new DelayModifier(step / UnitMotion.FRAME_RATE, new IEntityModifierListener(){
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    pItem.setAlpha(1f);
                }
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    pItem.setVisible(true);
                	if(((ComposedAnimatedSprite)pItem).getFrameCount() > 1) {
                        ((ComposedAnimatedSprite)pItem).animate(125);
                	}
                }
            });
            
            // Steps 5 and 13 blend a fade into the first motion step. Step 5 fades over 5 frames
            // from 0.15 to 0.6, and step 13 fades over 2 frames from 0.3 to 0.6. Step 1 plays its
            // motion without the fade.
            int fadeFrames = step == 5 ? 5 : step == 1 ? 1 : 2;
            AlphaModifier alphaModifier = new AlphaModifier(fadeFrames / UnitMotion.FRAME_RATE, step == 5 ? 0.15f : 0.3f, 0.6f);
            IEntityModifier[] sequence = new IEntityModifier[motion[0].length + 1];
            int i = 0;
            sequence[i++] = delayM;
            for(int j = 0; j < motion[0].length; j++) {
                if(j == 0 && step >= 5) {
                    sequence[i++] = new ParallelEntityModifier(alphaModifier, motion[0][j]);
                } else {
                    sequence[i++] = motion[0][j];
                }
            }
            
            return new SequenceEntityModifier(new IEntityModifierListener(){

                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }

                // At the end the sprite is hidden and any animation stops on frame 0, so a reused
                // unit starts clean.
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    pItem.setVisible(false);
                    if(((ComposedAnimatedSprite)pItem).getFrameCount() > 1) {
                        ((AnimatedSprite)pItem).stopAnimation(0);
                    }
                }
                
            }, sequence);
        }
        
        return null;
    }
    
    /**
     * The unit's own modifiers are built first. Each part then builds its motion from the same
     * speed and the race's extra attack frames.
     */
    protected void      createModifiers(){
        createMoveModifier();
        createDieModifiers();
        createHurtModifier();
        float extraAttackFrames = StageDataConstants.UNIT_BASE_PROPS[mUnitPartHead.mRace][6];
        mUnitPartHead.createModifiers(mSpeed, false, extraAttackFrames);
        mUnitPartChest.createModifiers(mSpeed, false, extraAttackFrames);
        mUnitPartLimbs.createModifiers(mSpeed, false, extraAttackFrames);
    }
    
    // one walk step, copied for each of the four layers
    protected void      createMoveModifier(){
        // Each step moves 36 px toward the enemy side, or 39.6 px for camp 2. It lasts 0.9583333 s
        // scaled by mDurationMakeup.
        float dist = mbLeftSide ? 36f : -36f;
        if(getCamp() == 2) {
            dist *= 1.1f;
        }
        mDurationMakeup = getDurationMakeup();
        mMoveByModifier = new MoveByModifier[4];
        mMoveByModifier[0] = new MoveByModifier(0.9583333f * mDurationMakeup, dist, 0);
        mMoveByModifier[1] = mMoveByModifier[0].deepCopy();
        mMoveByModifier[2] = mMoveByModifier[0].deepCopy();
        mMoveByModifier[3] = mMoveByModifier[0].deepCopy();
    }
    
    protected void      createHurtModifier(){
        // Each hurt flash tints red (green and blue from 0.3 back to 1) over 0.4 s. Meanwhile it
        // shakes 3 px back and forth twice over 0.16 s, ending where it began.
        mHurtModifier = new IEntityModifier[3];
        
        for(int i = 0; i < 3; i++) {
            mHurtModifier[i] = new ColorModifier( 0.4f, 1, 1, 0.3f, 1, 0.3f, 1);
            MoveByModifier shakeBack = new MoveByModifier(0.04f, mbLeftSide ? -3 : 3, 0);
            MoveByModifier shakeForward = new MoveByModifier(0.04f, mbLeftSide ? 3 : -3, 0);
            SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(shakeBack, shakeForward, shakeBack.deepCopy(), shakeForward.deepCopy());
            mHurtModifier[i] = new ParallelEntityModifier(mHurtModifier[i], sequenceEntityModifier);
        }
    }
    
    protected void      playDieEffect(){
        // Death effects are placed at fixed offsets from the chest center. Camp 2 puts the blood
        // 35 px lower than the other camps do.
        mGhostSprite.setPosition(mChestCenterX - 187, mChestCenterY - 185);
        mDieEffectSprite.setPosition(mChestCenterX - 170, mChestCenterY - 185);
        if(getCamp() == 2) {
            mDieBloodSprite.setPosition(mChestCenterX - 187, mChestCenterY - 130);
        } else {
            mDieBloodSprite.setPosition(mChestCenterX - 187, mChestCenterY - 165);
        }
        
        // Each modifier is rewound before it is registered, so a pooled unit replays it from the
        // start.
        mGhostModifier.reset();
        mGhostSprite.registerEntityModifier(mGhostModifier);

        mDieEffectModifier.reset();
        mDieEffectSprite.registerEntityModifier(mDieEffectModifier);
        
        mDieBloodModifier.reset();
        mDieBloodSprite.registerEntityModifier(mDieBloodModifier);
        
        // A death sound plays only while the camp's count in GameScene.sDieSoundCount is under 2
        // and the game is running, and each play raises that count.
        if(GameScene.sDieSoundCount[getCamp()] < 2 
                && FortConquerActivity.sCurrentScene == FortConquerActivity.mGameScene
                && GameScene.mState == GameSceneState.GAME_RUNNING) {
            // die sounds are numbered per camp starting at 16
            FortConquerActivity.sSoundPlayer.playSound(getCamp() + 16);
            GameScene.sDieSoundCount[getCamp()]++;
        }
        
    }
    
    protected void      createSprites(){
        // The three bar and radar sprites start off-screen at −200, −200. The health bar and its
        // background are drawn at 1.6×.
        mHealthSprite = new Sprite(-200, -200, 
                (TextureRegion)GameSceneTextureMgr.getUnitTextureRegion(mRace, 34, mbLeftSide) );
        mHealthSprite.setScale(1.6f);
        
        mHealthBgSprite = new Sprite(-200, -200, 
                (TextureRegion)GameSceneTextureMgr.getUnitTextureRegion(mRace, 35, mbLeftSide) );
        mHealthBgSprite.setScale(1.6f);
        
        mRadarPointSprite = new Sprite(-200, -200, 
                (TextureRegion)GameSceneTextureMgr.getUnitTextureRegion(mRace, 36, mbLeftSide));
        
        // The radar pulse grows to 1.5× over 0.5 s and shrinks back over 0.5 s.
        ScaleModifier grow = new ScaleModifier(0.5f, 1f, 1.5f);
        ScaleModifier shrink = new ScaleModifier(0.5f, 1.5f, 1f);
        mRadarFlashModifier = new SequenceEntityModifier(grow, shrink);
        
        mGhostSprite = new ComposedAnimatedSprite(-200, -200, 
                (PlistComposedTextureRegion)GameSceneTextureMgr.getUnitTextureRegion(mRace, 19, mbLeftSide));
        mDieEffectSprite = new ComposedAnimatedSprite(-200, -200, 
                (PlistComposedTextureRegion)GameSceneTextureMgr.getUnitTextureRegion(mRace, 20, mbLeftSide));
        mDieBloodSprite = new ComposedAnimatedSprite(-200, -200, 
                (PlistComposedTextureRegion)GameSceneTextureMgr.getUnitTextureRegion(mRace, 21, mbLeftSide));
        
        // Standard alpha blending lets the fade modifiers make the death sprites see-through.
        mGhostSprite.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        mDieEffectSprite.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        mDieBloodSprite.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        
        mBaseSprite = new ComposedAnimatedSprite(-200, -200,
                (PlistComposedTextureRegion)GameSceneTextureMgr.getUnitTextureRegion(mRace, 14, mbLeftSide) );
        // Camp 0 shrinks the sprite to 0.7×, while camps 1 and 2 widen it to 1.1× and 1.3×.
        if(getCamp() == 0) {
		    mBaseSprite.setScale(0.7f);
        } else if(getCamp() == 1) {
            mBaseSprite.setScaleX(1.1f);
        } else if(getCamp() == 2) {
            mBaseSprite.setScaleX(1.3f);
        }
        BaseSprite chestSprite = mUnitPartChest.mChest.mBaseSprite;
        BaseSprite footSprite = mUnitPartLimbs.mLBFoot.mBaseSprite;
        // Centers the sprite under the chest, nudged 1 px toward the unit's facing. Vertically it
        // sits 80 px above the bottom of the back foot, shifted by the chest race's offset.
        mOffsetX = chestSprite.getWidthScaled() / 2 - mBaseSprite.getWidth() / 2 + (mbLeftSide ? 1 : -1);
        // mShadowOffsetY is indexed by chest race, so chest races must stay below 20.
        mOffsetY = footSprite.getY() + footSprite.getHeightScaled() - chestSprite.getY() - 80 + mShadowOffsetY[mUnitPartChest.mRace];
        if(getCamp() == 2) {
            // Camp 2 moves it 25 px back and 40 px lower.
            mOffsetX += mbLeftSide ? -25 : 25;
            mOffsetY += 40;
        }
    }
	
	protected void      showHurtEffect(){
		if(mState != UnitState.UNIT_DEAD) {
		    // A dead unit shows no hurt effect. The health bar appears only while the attacker is
		    // alive.
		    updateBloodEffectPosition();

		    if(mAttackHost != null && mAttackHost.mState != UnitState.UNIT_DEAD) {
                mHealthSprite.setVisible(true);
                mHealthBgSprite.setVisible(true);
            }
			
			if(mUnitContainer != null) {
                // The color is reset to white before each flash is rewound, so a hit during a
                // flash restarts the tint from full red.
                mUnitContainer.setColor(1, 1, 1);
                mHurtModifier[0].reset();
                mUnitContainer.registerEntityModifier(mHurtModifier[0]);
            }
            
			if(mUnitBackLayer != null) {
                mUnitBackLayer.setColor(1, 1, 1);
                mHurtModifier[1].reset();
                mUnitBackLayer.registerEntityModifier(mHurtModifier[1]);
            }
            
			if(mUnitTopLayer != null) {
                mUnitTopLayer.setColor(1, 1, 1);
                mHurtModifier[2].reset();
                mUnitTopLayer.registerEntityModifier(mHurtModifier[2]);
            }
		}
	}
	
	protected void 		setAttackTarget(UnitPart target, int dist){
		// The previous Unit target's bar is hidden and its back-link cleared before the unit
		// switches to a new target.
		if(mAttackTarget != null && mAttackTarget != target && mAttackTarget instanceof Unit) {
            ((Unit)mAttackTarget).mHealthBgSprite.setVisible(false);
            ((Unit)mAttackTarget).mHealthSprite.setVisible(false);
            ((Unit)mAttackTarget).mAttackHost = null;
		}
		
		mAttackTarget = target;
		mTargetDist = dist;
		// A Fort is linked back so it targets this unit. Every target is given this unit as its
		// host, so target must not be null.
		if(target instanceof Fort) {
			target.mAttackTarget = this;
		}
		mAttackTarget.mAttackHost = this;
		mUnitPartHead.setAttackTarget(target, dist);
		mUnitPartChest.setAttackTarget(target, dist);
		mUnitPartLimbs.setAttackTarget(target, dist);
	}
	
	protected void		updateAttackEffectPosition() {
		if(getCamp() == 2 || mRace == 3) {
			mUnitPartHead.mAttackEffect_1.setSpritePos(mChestCenterX, mChestCenterY);
		}
		
		// The 2_2 effect follows the chest and records the target. mAttackTarget must not be null
		// when this branch runs.
		if(getCamp() != 2 && UnitMotion.unitPartExist(getCamp(), mUnitPartHead.mRace, 16)) {
            mUnitPartHead.mAttackEffect_2_2.setSpritePos(mChestCenterX, mChestCenterY);
            if(mAttackTarget != null && mAttackTarget.getCamp() == 1 
                    && getCamp() == 0 && mUnitPartHead.mRace != 3) {// align effect with the target's height
                mUnitPartHead.mAttackEffect_2_2.getSprite().setPosition(
                        mUnitPartHead.mAttackEffect_2_2.getSprite().getX(), 
                        mAttackTarget.getY() - mUnitPartHead.mAttackEffect_2_2.getSprite().getHeight() / 2);
            }
            mUnitPartHead.mAttackEffect_2_2.mTargetX = mAttackTarget.getX();
            mUnitPartHead.mAttackEffect_2_2.mAttackTarget = mAttackTarget;
        }
		if(getCamp() != 2 && UnitMotion.unitPartExist(getCamp(), mUnitPartHead.mRace, 17)) {
		    // Re-attached on each attack so the 2_3 effect sits in this unit's effect container.
		    mEffectContainer.attachChild(mUnitPartHead.mAttackEffect_2_3.mBaseSprite);
            mUnitPartHead.mAttackEffect_2_3.setSpritePos(mChestCenterX, mChestCenterY);
			float effect2width = mUnitPartHead.mAttackEffect_2_3.getSprite().getWidth();
			float targetX = mAttackTarget.getX();
			float offset = 0f;
			if(mAttackTarget instanceof Fort) {
			    // The offset is scaled by the same 0.4 blend that getX applies, so the effect lands
			    // on the target's blended position.
			    offset = (mAttackTarget.getX() - getX()) + (mbLeftSide ? effect2width : -effect2width);
			} else {
				// Against units the effect lands mTargetDist × 10 px ahead, plus half its width,
				// plus 40 px outside camp 0. For example, distance 3 and width 60 in camp 1 give
				// 30 + 30 + 40 = 100, which moves it 40 px after the 0.4 scale.
				if(mbLeftSide) {
					offset = mUnitPartHead.mAttackEffect_2_3.mTargetDist * 10 + effect2width / 2 + (getCamp() == 0 ? 0 : 40);
					// A walking target is led by its speed × the effect's delay, so the effect
					// lands where the target will be.
					if(mAttackTarget.mState == UnitState.UNIT_WALK) {
						targetX -= mAttackTarget.mSpeed * mUnitPartHead.mAttackEffect_2_3.mAttackDelay;
						offset -= mAttackTarget.mSpeed * mUnitPartHead.mAttackEffect_2_3.mAttackDelay;
					}
				} else {
					offset = -mUnitPartHead.mAttackEffect_2_3.mTargetDist * 10 - effect2width / 2 + (getCamp() == 0 ? 0 : -40);
					if(mAttackTarget.mState == UnitState.UNIT_WALK) {
						targetX += mAttackTarget.mSpeed * mUnitPartHead.mAttackEffect_2_3.mAttackDelay;
						offset += mAttackTarget.mSpeed * mUnitPartHead.mAttackEffect_2_3.mAttackDelay;
					}
				}
			}
			
			// Camp 0 units other than race 1 and head race 3 also match the effect's height to a
			// camp 1 target. Head race 3 keeps the place setSpritePos gave it.
			if(mAttackTarget.getCamp() == 1 
					&& getCamp() == 0 && mRace != 1 && mUnitPartHead.mRace != 3) {// align effect with the target's height
			    mUnitPartHead.mAttackEffect_2_3.getSprite().setPosition(
			    		targetX - effect2width / 2 - mUnitContainer.getX() + offset * 0.39999998f, 
			    		mAttackTarget.getY() - mUnitPartHead.mAttackEffect_2_3.getSprite().getHeight() / 2);
			} else if (mUnitPartHead.mRace != 3){
			    mUnitPartHead.mAttackEffect_2_3.getSprite().setPosition(
			    		targetX - effect2width / 2 - mUnitContainer.getX() + offset * 0.39999998f, 
                        mUnitPartHead.mAttackEffect_2_3.getSprite().getY());
			}
        }
	}
    
    protected void      updateBloodEffectPosition() {
        mUnitPartChest.mBloodEffect.setSpritePos(mChestCenterX, mChestCenterY);
    }
    
    public void         updateRadarPosition() {
        // Maps the unit onto the radar as 280 + x / 5 across and lane × 10 + 6 down. For example,
        // x 600 in lane 2 gives 400, 26. Units with no health are not moved.
        if(getHealth() > 0) {
            mRadarPointSprite.setPosition(280 + getX() / 5, mPosLane * 10 + 6);
        }
    }
    
    public  void        setPos(int col, int lane, Lane laneObj) {
        mState = UnitState.UNIT_STAND_WALKING;
        mPosCol = col;
        mPosLane = lane;
        mLane = laneObj;

        setAlive(true);
        
        // Stands the unit's near back foot on the bottom of its lane row, plus the limbs race's
        // offset.
        float y = (mPosLane + 1) * Lane.sCellHeight + Lane.sCellYStart - mUnitPartLimbs.mRBFoot.mBaseSprite.getHeight() - mUnitPartLimbs.mRBFoot.mOffsetY
        			+ mUnitPosOffsetY[mUnitPartLimbs.mRace];
        float x = 0;
        // Each camp and side gets its own shift from the column's left edge: left units move back
        // by 20, 40 or 80 px, and right units forward by 40 or 80 px.
        if(getCamp() == 0 && mbLeftSide) {
            x = mPosCol * Lane.sCellWidth + Lane.sCellXStart - 20;
            setSpritePos(x, y);
        } else if(getCamp() == 0 && !mbLeftSide) {
            x = mPosCol * Lane.sCellWidth + Lane.sCellXStart + 40;
            setSpritePos(x, y);
        } else if(getCamp() == 1 && mbLeftSide) {
            x = mPosCol * Lane.sCellWidth + Lane.sCellXStart - 40;
            setSpritePos(x, y);
        } else if(getCamp() == 1 && !mbLeftSide) {
            x = mPosCol * Lane.sCellWidth + Lane.sCellXStart + 80;
            setSpritePos(x, y);
        } else if(getCamp() == 2 && mbLeftSide) {
            x = mPosCol * Lane.sCellWidth + Lane.sCellXStart - 80;
            setSpritePos(x, y);
        } else if(getCamp() == 2 && !mbLeftSide) {
            x = mPosCol * Lane.sCellWidth + Lane.sCellXStart + 80;
            setSpritePos(x, y);
        }
        
        // On the first placement the sprite's X is recorded. Every later placement puts the sprite
        // back there at its new height.
        if(mbShadowSaved) {
            mBaseSprite.setPosition(mInitX, mBaseSprite.getY());
        } else {
            mInitX = mBaseSprite.getX();
            mbShadowSaved = true;
        }
    }
    
    @Override
    protected void         pause() {
    }
    
    @Override
    protected void         resume() {
    }
    
    public void         move() {
        mUnitPartHead.move();
        mUnitPartChest.move();
        mUnitPartLimbs.move();
        // A walk step is registered only from the standing-walk state. Because the state then
        // becomes UNIT_WALK, repeated calls while walking add no extra steps.
        if(mMoveByModifier != null && mState == UnitState.UNIT_STAND_WALKING) {
            mMoveByModifier[0].reset();
            mUnitContainer.registerEntityModifier(mMoveByModifier[0]);
            mMoveByModifier[1].reset();
            mEffectContainer.registerEntityModifier(mMoveByModifier[1]);
            mMoveByModifier[2].reset();
            mUnitBackLayer.registerEntityModifier(mMoveByModifier[2]);
            mMoveByModifier[3].reset();
            mUnitTopLayer.registerEntityModifier(mMoveByModifier[3]);
        }
        mState = UnitState.UNIT_WALK;
        
        resetHealthBarPos();
        mHealthSprite.setVisible(false);
        mHealthBgSprite.setVisible(false);

        // Camp 2 wings restart from frame 0 at 79.86 ms × mDurationMakeup per frame.
        if(getCamp() == 2) {
            ((AnimatedSprite)mUnitPartChest.mLeftWing.getSprite()).stopAnimation(0);
            ((AnimatedSprite)mUnitPartChest.mLeftWing.getSprite()).animate((long)(mUnitPartChest.mDurationMakeup * 79.86));
            ((AnimatedSprite)mUnitPartChest.mRightWing.getSprite()).stopAnimation(0);
            ((AnimatedSprite)mUnitPartChest.mRightWing.getSprite()).animate((long)(mUnitPartChest.mDurationMakeup * 79.86));
        }
        // Elite units show their radar point and pulse it every time they move.
        if(bElite) {
            flashRadarPoint();
        }
    }
    
    public void         flashRadarPoint(){
        mRadarPointSprite.setVisible(true);
        // A pulse is started only when the point is at rest at scale 1, so calls mid-pulse do not
        // restart it.
        if(mRadarPointSprite.getScaleX() == 1) {
            mRadarFlashModifier.reset();
            mRadarPointSprite.registerEntityModifier(mRadarFlashModifier);
        }
        mBaseSprite.setVisible(true);
    }
    
	public void	stand(){
		mUnitPartHead.stand();
		mUnitPartChest.stand();
		mUnitPartLimbs.stand();
		// Walking settles to standing-walking. Attacking or celebrating settles to
		// standing-attacking, and any other state stays as it is.
		if(mState == UnitState.UNIT_WALK) {
			mState = UnitState.UNIT_STAND_WALKING;
		} else if (mState == UnitState.UNIT_ATTACK) {
			mState = UnitState.UNIT_STAND_ATTACKING;
		} else if (mState == UnitState.UNIT_CELE) {
			mState = UnitState.UNIT_STAND_ATTACKING;
		}
	}
	
	public void attack(int type){
		// The attack mode comes from column 5 of the head race's props. Mode 0 later deals mDpa1,
		// and any other mode deals mDpa2.
		mCurAttackMod = (int) StageDataConstants.UNIT_BASE_PROPS[mUnitPartHead.mRace][5];
		mUnitPartHead.attack( mCurAttackMod );
		mUnitPartChest.attack( mCurAttackMod );
		mUnitPartLimbs.attack( mCurAttackMod );
		// Effects are aimed after the parts start attacking, using the current target.
		updateAttackEffectPosition();
		mState = UnitState.UNIT_ATTACK;
		flashRadarPoint();
        // The health bar stays only while a live enemy is attacking this unit.
        if(mAttackHost != null && mAttackHost.mState != UnitState.UNIT_DEAD) {// have enemy
        } else {
            mHealthSprite.setVisible(false);
            mHealthBgSprite.setVisible(false);
        }
	}
	
	protected void attackDone(){
		float damage;
		if(mCurAttackMod == 0) {
			damage = mDpa1;
		} else {
			damage = mDpa2;
		}
		// Camp 2 hands its damage to the lane, which handles its area hit. Other camps hit their
		// single target when it is not dead.
		if(getCamp() == 2) {// dragon's atk area
			mLane.handleDragonAttackDone(this, damage);
		} else {
			if(mAttackTarget != null && mAttackTarget.mState != UnitState.UNIT_DEAD) {
				mAttackTarget.beAttacked(damage);
				// Once the target's health reaches 0 or less, both links are dropped so the unit
				// can take a new target.
				if(mAttackTarget.mHealth <= 0) {
					mAttackTarget.mAttackHost = null;
					mAttackTarget = null;
				}
			}
		}
	}
	
	protected float		beAttacked(float damage){
		// A dead unit takes no damage. A live one takes at least 1, even from zero or negative
		// damage, and the amount taken is returned.
		if(mState == UnitState.UNIT_DEAD) {
			damage = 0;
		} else {
			showHurtEffect();
			damage = damage > 0 ? damage : 1f;
			mHealth -= damage;
			mBeAttackedNum++;
			// The bar shrinks with the health share left. For example, 300 of 600 halves its
			// width.
			mHealthSprite.setWidth(mHealthSprite.getBaseWidth() * (mHealth / mInitHealth));
			flashRadarPoint();
		}
		return damage;
	}
    
    public void celebrate() {
        mUnitPartHead.celebrate();
        mUnitPartChest.celebrate();
        mUnitPartLimbs.celebrate();
        mState = UnitState.UNIT_CELE;
    }
    
	public void dead() {
	    mUnitPartHead.dead();
        mUnitPartChest.dead();
        mUnitPartLimbs.dead();
        // Parts are hidden on the update thread after their death motion starts. The state becomes
        // UNIT_DEAD at once, which lets pooled copies be reused.
        AppContext.getActivity().runOnUpdateThread(mUnitDeadRunnable);
		mState = UnitState.UNIT_DEAD;
        // Walk steps are rewound and removed from all four layers, and hurt flashes from three of
        // them. mMoveByModifier and mHurtModifier must already exist.
        for(int i = 0; i < 4; i++) {
            mMoveByModifier[i].reset();
        }

        mUnitContainer.unregisterEntityModifier(mMoveByModifier[0]);
        mEffectContainer.unregisterEntityModifier(mMoveByModifier[1]);
        mUnitBackLayer.unregisterEntityModifier(mMoveByModifier[2]);
        mUnitTopLayer.unregisterEntityModifier(mMoveByModifier[3]);
        
        mUnitContainer.unregisterEntityModifier(mHurtModifier[0]);
        mUnitBackLayer.unregisterEntityModifier(mHurtModifier[1]);
        mUnitTopLayer.unregisterEntityModifier(mHurtModifier[2]);
        
        // Death effects play only in the game scene after more than 10 time slots.
        if(FortConquerActivity.sCurrentScene == FortConquerActivity.mGameScene
                && StageData.mTotalTimeSlot > 10) {
            playDieEffect();
        }
        
        // Right-side deaths count as kills. The first 60 kills also pay sell price / 100 coins,
        // with integer division: for example, a price of 450 pays 4.
        if(!mbLeftSide) {
            Player.updateLastStageKill();
            if(Player.getLastStageKill() <= 60) {
                Player.updateLastStageCoins(getSellPrice() / 100);
            }
        }
        
        // Hides the health bar of a Unit target this unit was attacking.
        if(mAttackTarget != null 
                && mAttackTarget instanceof Unit) {
            ((Unit)mAttackTarget).mHealthBgSprite.setVisible(false);
            ((Unit)mAttackTarget).mHealthSprite.setVisible(false);
        }
	}
	
	protected Runnable mUnitDeadRunnable = new Runnable() {
        public void run() {
            mUnitPartHead.setVisible(false);
            mUnitPartChest.setVisible(false);
            mUnitPartLimbs.setVisible(false);
        }
    };
	
	/**
	 * Holds the copies deepCopy made from this unit, used as its reuse pool.
	 */
	protected ArrayList mCopyList;
	
	/**
	 * Milliseconds per animation frame, scaled by each chest's mDurationMakeup.
	 */
	protected static final int UNIT_ANIMATION_TIME = 80;
	
	/**
	 * Set by attack. A value of 0 makes attackDone deal mDpa1, and any other value deals mDpa2.
	 */
	protected int mCurAttackMod;
	
	/**
	 * Standing offsets, indexed by limbs race in setPos, so limbs races must stay below 20.
	 */
	protected int[] mUnitPosOffsetY = new int[20];
	{
        mUnitPosOffsetY[0] = 9;
        mUnitPosOffsetY[1] = 4; 
        mUnitPosOffsetY[2] = 4;
        mUnitPosOffsetY[3] = 0; 
        mUnitPosOffsetY[4] = 7;
        mUnitPosOffsetY[5] = 4; 
        mUnitPosOffsetY[6] = 8;
        mUnitPosOffsetY[7] = 6; 
        mUnitPosOffsetY[8] = -3;
        mUnitPosOffsetY[9] = 1; 
        mUnitPosOffsetY[10] = -3;
        mUnitPosOffsetY[11] = -3;
        mUnitPosOffsetY[12] = 1; 
        mUnitPosOffsetY[13] = 0;
        mUnitPosOffsetY[14] = 4; 
        mUnitPosOffsetY[15] = 4;
        mUnitPosOffsetY[16] = -15;
        mUnitPosOffsetY[17] = -15; 
        mUnitPosOffsetY[18] = -15;
        mUnitPosOffsetY[19] = -15;
	}
	
	/**
	 * Set true by setPos. It decides whether the sprite under the chest and the health bar are
	 * placed and attached.
	 */
	private boolean bAlive;
	
	/**
	 * Copied by deepCopy. Elite units flash their radar point on every move.
	 */
	protected boolean bElite;
}
