/*
 * Runs one battle of the lane game. It builds the battlefield layers, background, fort and HUD
 * sprites. It turns touches on the bottom card bar into unit or fireball drops on a lane, scrolls
 * the camera, and settles coins and crystals when the player loses. startNextStage resets
 * everything for a stage and queues an opening show whose last step sets GAME_RUNNING; from then
 * on GameSceneUpdateHandler drives the lanes each frame and calls back into this class. The static
 * mState, layers and HUD are shared with that handler and the dialogs, so every instance reads and
 * writes the same ones.
 */
package com.melverio.fortconquer.scenes;

import android.opengl.GLES10;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.modifier.TriggerCondition;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.EffectUtil;
import com.melverio.fortconquer.FlurryLogHelper;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.kits.NumberSprite;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.stages.StageData;
import com.melverio.fortconquer.stages.StageDataConstants;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Enemy;
import com.melverio.fortconquer.units.Fort;
import com.melverio.fortconquer.units.Lane;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.Unit;

import java.util.ArrayList;
import java.util.TimerTask;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.FadeOutModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.Scene.IOnAreaTouchListener;
import org.anddev.andengine.entity.scene.Scene.IOnSceneTouchListener;
import org.anddev.andengine.entity.scene.Scene.ITouchArea;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.AnimatedSprite.IAnimationListener;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.IModifier;

public class GameScene extends SmartScene implements IOnAreaTouchListener,
		IOnSceneTouchListener {

	/**
	 * Only GAME_RUNNING lets touches, camera scrolling and the per-frame win and loss checks act;
	 * the opening show sets it, and pause, win and loss move away from it.
	 */
	public enum GameSceneState {
		GAME_RUNNING,
		GAME_PAUSE,
		GAME_PASS,
		GAME_FAIL
	}

	/**
	 * Y of the first lane's row on the radar map; each further lane sits 10 px lower, so lane 2 is
	 * highlighted at y 26.
	 */
	public static final int RADAR_LANE_START_Y = 6;

	/**
	 * Tag of the dim cover put under the discount post.
	 */
	public static int TAG_COVER;

	/**
	 * Cleared to zero once per second in updateGameScene, together with sAttackSoundCount.
	 */
	public static int[] sDieSoundCount;
	public static int sAttackSoundCount;
	
	/**
	 * Static so GameSceneUpdateHandler and the dialogs see the same value as this scene.
	 */
	public static GameSceneState mState;
	public static HUD mHUD = null;
	public static SmartEntity mEffectLayer;
	public SmartEntity mAnimalLayer;
	
	public static SmartEntity mMainUILayer;
	public SmartEntity mMineralLayer;
	public SmartEntity mFrontBgLayer;
	
	/**
	 * Holds the stage banner; mStageNumberRunnable moves it into the HUD and replays its slide.
	 */
	public static SmartEntity mStageStartLayer;
	/**
	 * Registered by registerHandlers and removed in onSwitchOut, so per-frame battle logic only
	 * runs while this scene is shown.
	 */
	protected GameSceneUpdateHandler mIUpdateHandler;
	
	public static SmartSpriteGroup mTopUILayer;

	public Lane[] mLanes;
	public Camera mCamera;
	public FortConquerActivity mGameActivity;
	protected Sprite mMainUIBottomSprite;
	protected Sprite mStageSprite;
	protected NumberSprite mStageNumberSprite;
	protected Sprite mStageStartSprite;
	protected NumberSprite mStageStartNumberSprite;
	protected NumberSprite mMineralNumberSprite;
	/**
	 * One cost label per card slot, in the same order as the chosen cards.
	 */
	protected NumberSprite[] mRscText;
	protected ComposedAnimatedSprite[] mCardLockSprite;
	
	protected Sprite mFBCrystalSprite;
	protected Sprite mTotalCrystalSprite;
	protected NumberSprite mTotalCrystalNumberSprite;
	protected NumberSprite mFBCrystalNumberSprite;
	
	protected Sprite mFireBallIconSprite;

	protected Sprite mFortIconLeftSprite;
	protected Sprite mFortIconRightSprite;
	protected Sprite mFortHealthBoxLeftSprite;
	protected Sprite mFortHealthBoxRightSprite;
	protected Sprite mRadarMapSprite;
	protected Sprite mRadarViewSprite;
	protected Sprite mPauseIconSprite;
	public Sprite mLaneHLSprite;
	protected Sprite mRadarHLSprite;
	protected ChangeableText mRscLvText;
	/**
	 * Parallel per-slot arrays: the cooldown overlay, the grey cover shown while a card can't be
	 * used, and the modifier that shrinks the overlay over the unit's cooldown.
	 */
	protected Sprite[] mCoolDownSprite;
	protected Sprite[] mDeactiveSprite;
	protected ScaleAtModifier[] mCDScaleAtModifier;
	protected AlphaModifier mRadarHLModifier;
	protected AlphaModifier mLaneHLModifier;
	protected SequenceEntityModifier mStageStartModifier;
	/**
	 * Posted by Back when the game isn't running. It leaves the battle for unit selection, except
	 * in stage 11 once the enemy has lost, where it first pops the new-card reward if that hasn't
	 * been shown.
	 */
	Runnable mUnitSelRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(mAnimalLayer != null && mState != GameSceneState.GAME_PAUSE) {
				mAnimalLayer.clearEntityModifiers();
			}
			if(FortConquerActivity.sCurrentStage == 11 && mEnemy != null && mEnemy.lost() && !mStageCompleteDlg.isNewCardPoped()) {
				mStageCompleteDlg.popNewCard(AppContext.getActivity().mUnitSelectScene);
			}else {
				FortConquerActivity.sSoundPlayer.pauseBGMusic();
				mGameActivity.mUnitSelectScene.setupUnitSelectScene();
			}
		}
	};
	
	
	/**
	 * Runs on the update thread and shows the pause menu only if the game scene is still the
	 * engine's scene, because the post can land after a scene switch.
	 */
	Runnable mPauseRunnable = new Runnable() {
		
		@Override
		public void run() {
			mState = GameSceneState.GAME_PAUSE;
			if (mGameActivity.getEngine().getScene() == FortConquerActivity.mGameScene) {
				clearTouchAreas();
				mGamePauseDlg.setupGamePauseMenu();
				mGameActivity.CheckAndShowAD();

				// Reports a code built from the stage: stage 7 gives 783.
				AppContext.getActivity().onBuyClicked(
						FortConquerActivity.sCurrentStage * 100 + 83);


			}
		}
	};

	/**
	 * Units placed so far from each card slot in this stage. The count raises the slot's price in
	 * getUnitStoneCost and picks the bar's quick-buy dialog; startNextStage clears it.
	 */
	public int[] mUnitAliveNum;

	protected GamePauseDlg mGamePauseDlg;
	protected StageCompleteDlg mStageCompleteDlg;
	protected ComposedAnimatedSprite mMineSprite;
	public Enemy mEnemy;
	
	/**
	 * Builds only what needs no sprites: the HUD, the update handler, counters and the two shake
	 * modifiers; sprites are made in createBGAndSprites.
	 */
	public GameScene(FortConquerActivity activity) {
		super(activity);
		mHUD = new HUD();
		mGameActivity = activity;
		mCamera = mGameActivity.getEngine().getCamera();
		mIUpdateHandler = new GameSceneUpdateHandler(this);
		mStringBuffer = new StringBuffer();
		sDieSoundCount = new int[3];
		mUnitAliveNum = new int[6];
		createCameraShakeModifier();
		createFortShakeModifier();
	}

	/**
	 * Rebuilds the main UI and stage-start layers for the current stage and is called by
	 * startNextStage after initBattlefield. mMainUILayer is emptied first so repeated stages don't
	 * stack sprites, and most static sprites skip updates.
	 */
	private void addGameMenuSprites() {
		mMainUILayer.detachChildren();
		mMainUILayer.attachChild(mMainUIBottomSprite);
		mMainUIBottomSprite.setIgnoreUpdate(true);
		mMainUILayer.attachChild(mStageSprite);
		mStageSprite.setIgnoreUpdate(true);
		mStageNumberSprite.setNumberDirect(mGameActivity.mStageData.mStage);
		// Moves the stage number 8 px left per extra digit: stage 7 sits at x 25, stage 42 at 17,
		// stage 150 at 9.
		mStageNumberSprite.setPosition(25 - (int) (Math.log10(mGameActivity.mStageData.mStage)) * 8, 425);
		mStageNumberSprite.attachToLayer(mMainUILayer);
		mStageNumberSprite.setIgnoreUpdate(true);
		
		mStageStartLayer.attachChild(mStageStartSprite);
		mStageStartNumberSprite.setNumberDirect(mGameActivity.mStageData.mStage);
		mStageStartNumberSprite.attachToLayer(mStageStartLayer);
		mStageStartSprite.setPosition(mStageStartSprite.getX(), 170);
		mStageStartNumberSprite.setPosition(mStageStartNumberSprite.getX(), 170);
		mMineralNumberSprite.setNumberDirect((int) mGameActivity.mPlayer.getResource());
		mMineralNumberSprite.attachToLayer(mMainUILayer);
		for (int i = 0; i < 6; i++) {
			mMainUILayer.attachChild(mCardLockSprite[i]);
			mCardLockSprite[i].setIgnoreUpdate(true);
		}
		mMainUILayer.attachChild(mFireBallIconSprite);
		mFireBallIconSprite.setIgnoreUpdate(true);
		mMainUILayer.attachChild(mFBCrystalSprite);
		mFBCrystalSprite.setIgnoreUpdate(true);
		mMainUILayer.attachChild(mTotalCrystalSprite);
		mTotalCrystalSprite.setIgnoreUpdate(true);
		mTotalCrystalNumberSprite.attachToLayer(mMainUILayer);
		int crystal = getFBCrystal();
		mFBCrystalNumberSprite.setNumberDirect(crystal);
		
		// getFBCrystal is 4 at stage 1 and first reaches 10 at stage 61, from which point the
		// number sits at x 759.
		if (crystal >= 10)
			mFBCrystalNumberSprite.setPosition(759, 434);
		else
			mFBCrystalNumberSprite.setPosition(752, 434);
		mFBCrystalNumberSprite.attachToLayer(mMainUILayer);
		mFBCrystalNumberSprite.setIgnoreUpdate(true);
		
		// The radar's group goes inside the main UI layer, so it takes part in the main UI's
		// grow-in scale.
		mMainUILayer.attachChild(mTopUILayer);

		mTopUILayer.detachChildren();
		
		mTopUILayer.attachChild(mRadarMapSprite);
		mRadarMapSprite.setIgnoreUpdate(true);

		mTopUILayer.attachChild(mRadarViewSprite);

		
		mMainUILayer.attachChild(mFortHealthBoxLeftSprite);
		mFortHealthBoxLeftSprite.setIgnoreUpdate(true);
		mMainUILayer.attachChild(mFortHealthBoxRightSprite);
		mFortHealthBoxRightSprite.setIgnoreUpdate(true);
		

		mMainUILayer.attachChild(mFortIconLeftSprite);
		mFortIconLeftSprite.setIgnoreUpdate(true);
		mMainUILayer.attachChild(mFortIconRightSprite);
		mFortIconRightSprite.setIgnoreUpdate(true);
		

		mMainUILayer.attachChild(mPauseIconSprite);

		// The lane highlight lives on the battlefield's mineral layer and scrolls with the camera,
		// while the radar highlight stays in the HUD.
		mMineralLayer.attachChild(mLaneHLSprite);
		mLaneHLSprite.setVisible(false);
		mTopUILayer.attachChild(mRadarHLSprite);
		mRadarHLSprite.setVisible(false);
		// The following sprites has animations, so they should be attach
		// last
		mMainUILayer.attachChild(mMineSprite);
	}

	/**
	 * Places the chosen cards with their cooldown, cover and cost sprites on the bar, locks the
	 * unused slots and attaches both forts' sprites. startNextStage posts it to the update thread,
	 * and it does nothing unless the game scene is the engine's scene.
	 */
	final void addPlayerUI() {

		if (mGameActivity.getEngine().getScene() == FortConquerActivity.mGameScene) {

			ArrayList<Card> chosenCards = mGameActivity.mPlayer
					.getChosenCards();
			int cardNumber = chosenCards.size();

			mCDScaleAtModifier = new ScaleAtModifier[cardNumber];
			for (int i = 0; i < cardNumber; i++) {
				if (chosenCards != null) {
					// Slot i sits at x 237 + 75·i, the same grid handleUnitDrag hit-tests; slot 2
					// is at 387.
					chosenCards.get(i).setPosition(237.0f + 75.0f * i, 397.0f);
					chosenCards.get(i).setIsSmall(true);
					chosenCards.get(i).setScale(0.84f);
					Unit unit = chosenCards.get(i).getUnit();

					mMainUILayer.attachChild(chosenCards.get(i));
					mCoolDownSprite[i].setPosition(237.0f + 75.0f * i, 397.0f);
					mDeactiveSprite[i].setPosition(237.0f + 75.0f * i, 397.0f);
					mMainUILayer.attachChild(mCoolDownSprite[i]);
					mCoolDownSprite[i].setVisible(false);
					mMainUILayer.attachChild(mDeactiveSprite[i]);
					mRscText[i].attachToLayer(mMainUILayer);
					// The overlay keeps X scale 1 while Y goes from 1 to 0 about its top centre,
					// over the unit's cooldown in seconds. The listener shows it only while it
					// runs.
					mCDScaleAtModifier[i] = new ScaleAtModifier(
							i < cardNumber ? unit.getCD() : 1, 1, 1, 1, 0.0F,
							mCoolDownSprite[i].getBaseWidth() / 2, 0.0F,
							new IEntityModifierListener() {

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									pItem.setVisible(false);

								}

								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									pItem.setVisible(true);

								}
							});

				}

			}
			
			Player player = AppContext.getActivity().mPlayer;
			// Slots past the chosen cards show lock tile 0 if they fall within the player's bag
			// size, else tile 1: with 3 cards and a bag of 4, slot 3 gets tile 0 and slots 4 and 5
			// get tile 1.
			for(;cardNumber < 6; ++cardNumber) {
				if(cardNumber < player.getBagNumber()) {
					mCardLockSprite[cardNumber].setCurrentTileIndex(0);
				}else {
					mCardLockSprite[cardNumber].setCurrentTileIndex(1);
				}
			}

			mMainUILayer.attachChild(mRscLvText);
			updateRscLv();

			// Needs mEnemy, which startNextStage creates before posting this task.
			Fort fort = mEnemy.getFort();
			
			fort.attachSprites(mMainUILayer);
			fort = mGameActivity.mPlayer.getFort();
			
			fort.attachSprites(mMainUILayer);

			return;

		} else {
			return;
		}
	}
	
	/**
	 * One crystal plus one per full 50 stages, capped at 10: stage 120 gives 3, and stage 450 and
	 * above give 10. Both the win and the loss rewards start from it.
	 */
	public static int getBaseCrystal(int stage) {
		int increase = stage/50;
		return Math.min(increase + 1, 10);
	}
	
	/**
	 * Fireball price in crystals: 4 for stages 1 to 10, one more per ten stages, capped at 20 from
	 * stage 161; stage 25 costs 6.
	 */
	private int getFBCrystal() {
		int crystal = (FortConquerActivity.sCurrentStage - 1)/10 + 4;
		return crystal <= 20 ? crystal : 20;
	}

	/**
	 * Restores touch routing after the activity resumes: the pause dialog takes scene touches
	 * while paused. Any half-finished drag is dropped.
	 */
	public void onResume() {
		if(GameSceneState.GAME_PAUSE == mState) {
			this.setOnSceneTouchListener(mGamePauseDlg);
		}else {
			this.setOnSceneTouchListener(this);
		}
		
		clearUserUnit();

		// When the battle screen returns stopped, the ad check runs on the update thread, and the
		// same conditions are tested again there because they can change before it runs.
		if (StageData.mTotalTimeSlot > 0 &&
				mGameActivity.getEngine().getScene() == this
				&& mState != GameSceneState.GAME_RUNNING) {
			mGameActivity.runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					if (mGameActivity.getEngine().getScene() == FortConquerActivity.mGameScene
							&& mState != GameSceneState.GAME_RUNNING
							&& StageData.mTotalTimeSlot > 0) {
						mGameActivity.CheckAndShowAD();
					}
				}
			});
		}
	}

	/**
	 * Activity pause during a battle: a running game is paused through mPauseRunnable, and the ad
	 * is hidden. Setting mState before posting keeps a second call from posting again.
	 */
	public void onPause() {
		if (mGameActivity.getEngine().getScene() == this &&
				StageData.mTotalTimeSlot > 0) {
			if (mState == GameSceneState.GAME_RUNNING) {
				mState = GameSceneState.GAME_PAUSE;
				mGameActivity.runOnUpdateThread(mPauseRunnable);
			}

			mGameActivity.CheckAndHideAD();
			// The mine animation stays frozen until Resume, revive() or the next stage turns it
			// back on.
			mMineSprite.setIgnoreUpdate(true);
		}
	}

	/**
	 * Empties the battlefield layers, resets each lane and re-attaches each lane's fireball
	 * circles and four unit layers. Attach order sets draw order: each lane's Right layers go
	 * under mBipedLayer and mQuadLayer, and the scene stacks the mineral, animal, effect and front
	 * background layers with the front background on top.
	 */
	void initBattlefield(StageData stageData) {
		mEffectLayer.detachChildren();
		mMineralLayer.detachChildren();
		mAnimalLayer.detachChildren();

		// Lanes are only re-attached when they exist with the expected count.
		if (mLanes != null && mLanes.length == Lane.sLaneNumber) {
			for (int i = 0; i < Lane.sLaneNumber; i++) {
				mLanes[i].reset();
				mLanes[i].showFBCircle(false);
				for (int j = 0; j < Lane.sFireballNum; j++) {
					mAnimalLayer.attachChild(mLanes[i].mFireballCircleSprite[j]);
				}

				mAnimalLayer.attachChild(mLanes[i].mBipedLayerRight);
				mAnimalLayer.attachChild(mLanes[i].mQuadLayerRight);
				mAnimalLayer.attachChild(mLanes[i].mBipedLayer);
				mAnimalLayer.attachChild(mLanes[i].mQuadLayer);
			}
		}
		attachChild(mMineralLayer);
		attachChild(mAnimalLayer);
		attachChild(mEffectLayer);
		
		attachChild(mFrontBgLayer);

	}

	/**
	 * Fixes the texture list before the base class handles the switch. Every world's background
	 * textures are dropped, then only the current world's are added back; with two extension
	 * names, world 1 uses entries 2 and 3. The guide texture is included only while the guide
	 * needs it.
	 */
	@Override
	public boolean onSwitchIn(SmartScene previous) {
		for(int i = 0; i < GameSceneTextureMgr.mBgNameStrings.length;++i) {
			for(int j = 0; j < GameSceneTextureMgr.mBgNameExtStrings.length; ++j) {
				BitmapTextureAtlas texture = GameSceneTextureMgr.mBgTexture[
				                                                        j + i * GameSceneTextureMgr.mBgNameExtStrings.length];
				this.mTexturesAL.remove(texture);
			}
		}
		
		for(int j = 0; j < GameSceneTextureMgr.mBgNameExtStrings.length; ++j) {
			BitmapTextureAtlas texture = GameSceneTextureMgr.mBgTexture[
			                                                        j + FortConquerActivity.sCurrentWorld * GameSceneTextureMgr.mBgNameExtStrings.length];
			this.mTexturesAL.add(texture);
		}
		
		if(Guide.shouldLoadTexture(this)) {
			this.mTexturesAL.add(UICommonTextureMgr.getGuideTexture());
		}else if(UICommonTextureMgr.getGuideTexture() != null) {
			this.mTexturesAL.remove(UICommonTextureMgr.getGuideTexture());
		}
		
		return super.onSwitchIn(previous);
	}

	/**
	 * Leaving the battle hides the HUD content, puts the camera back at 400,240, stops per-frame
	 * updates and the stage timer, and reloads guide steps up to 5.
	 */
	@Override
	public void onSwitchOut(SmartScene next) {
		hideMainUI();
		mHUD.detachChildren();

		((SmoothCamera) mCamera).setCenterDirect(400, 240);
		unregisterUpdateHandler(mIUpdateHandler);
		Player.changeCoins(0);
		mGameActivity.mStageData.stopTimer();
		if(Guide.getCurrentStep() <= 5) {
			Guide.reloadStep();
		}
	}

	/**
	 * Scene touches. The point is recorded first because the bottom bar and pause icon forward
	 * moves to handleUnitDrag with curX and curY. Any touch hides the step-3 guide hint; touches
	 * do nothing else unless running.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene scene, TouchEvent event) {
		if(Guide.getCurrentStep() == 3)
			Guide.hide();
		curX = event.getX();
		curY = event.getY();

		if (mState != GameSceneState.GAME_RUNNING) {
			return false;
		}
		handleUnitDrag(event, curX, curY);
		handleSceneScroll(event);

		return true;
	}

	/**
	 * Smog spots: entries 0-3 surround the player's fort on the left, 4-7 the enemy's on the
	 * right. playFortExplode reuses them with offset 0 or 4.
	 */
	int[] sSmogX = { -20, -50, -50, -20, 1080, 1060, 1080, 1060 };
	int[] sSmogY = { 0, 90, 190, 290, -10, 300, 80, 180 };

	/**
	 * True while showMainUI's grow-in runs; the update handler leaves the radar view alone until
	 * it clears.
	 */
	boolean isInAnimated;

	public ComposedAnimatedSprite[] mFortSprites;
	public ComposedAnimatedSprite[] mFortExplodeSprite;

	public SequenceEntityModifier mCameraShakeModifier;
	public LoopEntityModifier mFortShakeModifier;

	protected Sprite[] mSpriteBg;
	protected AnimatedSprite[] mSmogSprites;

	/**
	 * Unregistering first keeps the update handler from being registered twice when a stage
	 * restarts.
	 */
	@Override
	protected void registerHandlers() {
		this.unregisterUpdateHandler(mIUpdateHandler);
		this.registerUpdateHandler(mIUpdateHandler);
		this.setOnSceneTouchListener(this);
		this.setOnAreaTouchListener(this);
	}
	

	/**
	 * Attaches the current world's background pieces straight to the scene, then the forts.
	 * Odd-index fort sprites go on the front background layer, drawn over units, and even ones go
	 * behind. startNextStage calls it before initBattlefield, so these sit lowest.
	 */
	protected void attachBackground() {
		mFrontBgLayer.detachChildren();
		for (int i = 0; i < GameSceneTextureMgr.mBgNameExtStrings.length; i++) {
			this.attachChild(mSpriteBg[i + FortConquerActivity.sCurrentWorld * GameSceneTextureMgr.mBgNameExtStrings.length]);
		}
		for (int i = 0; i < mFortSprites.length; i++) {
			if(i % 2 == 1) {
				mFrontBgLayer.attachChild(mFortSprites[i]);
			}else {
				this.attachChild(mFortSprites[i]);
			}
		} 
	}

	/**
	 * Creates one Lane per lane index and six slot cost labels, each 26 px right of its card slot.
	 */
	@Override
	protected void attachEverything() {
		mLanes = new Lane[Lane.sLaneNumber];
		for (int i = 0; i < Lane.sLaneNumber; i++) {
			mLanes[i] = new Lane(this, i);
		}
		mRscText = new NumberSprite[6];
		for (int i = 0; i < 6; i++) {
			mRscText[i] = new NumberSprite(237.0f + 75.0f * i + 26.0f, 394.0f,
					GameSceneTextureMgr.mMainUITexture, "mine_spend_number.png", 3, false);
		}
	}

	@Override
	protected void initTextureRegions() {
		
	}

	/**
	 * mTexturesAL is the manager's own list, so the adds here and in onSwitchIn change that shared
	 * list.
	 */
	@Override
	protected void initTextures() {
		mTexturesAL = GameSceneTextureMgr.mTexturesAL;
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(GameDlg.tGameDlg);
	}

	/**
	 * One background sprite per world and extension name, world-major. In each world the first
	 * half of the pieces sits at x -5 and the rest at 1019, all scaled to half about the top-left;
	 * with four extension names, index 6 is world 1's third piece, at 1019.
	 */
	@Override
	protected void createBGAndSprites() {
		mSpriteBg = new Sprite[GameSceneTextureMgr.mBgNameStrings.length
				* GameSceneTextureMgr.mBgNameExtStrings.length];
		for (int i = 0; i < GameSceneTextureMgr.mBgNameStrings.length
				* GameSceneTextureMgr.mBgNameExtStrings.length; i++) {
			if ((i % GameSceneTextureMgr.mBgNameExtStrings.length) < GameSceneTextureMgr.mBgNameExtStrings.length / 2)
				mSpriteBg[i] = new Sprite(-5, 0, GameSceneTextureMgr.mBgTextureRegion[i]);
			else
				mSpriteBg[i] = new Sprite(1019, 0, GameSceneTextureMgr.mBgTextureRegion[i]);

			mSpriteBg[i].setIgnoreUpdate(true);
			mSpriteBg[i].setScale(0.5f);
			mSpriteBg[i].setScaleCenter(0, 0);
		}

		mSmogSprites = new AnimatedSprite[8];
		for (int i = 0; i < 8; i++) {
			mSmogSprites[i] = new ComposedAnimatedSprite(sSmogX[i], sSmogY[i],
					GameSceneTextureMgr.mSmogTextureRegion[i]);
			mSmogSprites[i].setScale(1.3f);
		}

		mFortSprites = new ComposedAnimatedSprite[GameSceneTextureMgr.mFortTextureRegion.length];
		// posXs covers four fort sprites: 0 and 1 for the player's fort on the left, 2 and 3 for
		// the enemy's at 1040, which the shake reset and the update handler rely on.
		int[] posXs = { -5, -5, 1040, 1040 };
		for (int i = 0; i < mFortSprites.length; i++) {
			mFortSprites[i] = new ComposedAnimatedSprite(posXs[i], -5,
					GameSceneTextureMgr.mFortTextureRegion[i]);
		}
		// Explosion sprites wait off screen at -200,-200 until playFortExplode places them.
		mFortExplodeSprite = new ComposedAnimatedSprite[4];
		for (int i = 0; i < 4; i++) {
			mFortExplodeSprite[i] = new ComposedAnimatedSprite(-200, -200,
					(PlistComposedTextureRegion) GameSceneTextureMgr
							.getUnitTextureRegion(0, 41, true));
		}

		mGamePauseDlg = new GamePauseDlg(this);

		mStageCompleteDlg = new StageCompleteDlg(this);

		mMineSprite = new ComposedAnimatedSprite(69, 400,
				GameSceneTextureMgr.mMineRegion);
		// The mine animates from creation; onPause and a loss freeze it with setIgnoreUpdate.
		mMineSprite.animate(180);

		createGameUI();
	}
	
	/**
	 * Builds the reusable camera shake: a 250 ms wait, then four 100 ms left/right pairs, nine
	 * steps in all. Left steps move left by mShakeRange, and up 5 on the first step or 1 after
	 * that. Right steps move back right by the same range and down 2. From a fresh start the
	 * ranges are 5, 4, 3, 2, and the Y moves add up to zero.
	 */
	protected void createCameraShakeModifier() {
		DelayModifier startDelay = new DelayModifier(250 / 1000f);
		DelayModifier[] moves = new DelayModifier[9];
		moves[0] = startDelay;

		for (int i = 0; i < 4; i++) {
			final DelayModifier shakeLeft = new DelayModifier(100 / 1000f,
					new IEntityModifierListener() {

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
							// The range wraps to 5 once it is 1 or less, so a later shake starts
							// from the leftover 2 and runs 1, 5, 4, 3.
							if (mShakeRange <= 1)
								mShakeRange = 5;
							else
								mShakeRange--;
							if (mShakeRange == 5) {
								mCameraX = mCamera.getCenterX();
								mCameraY = mCamera.getCenterY();
							}
							((SmoothCamera) mCamera).setMaxVelocity(50, 50);
							mCamera.setCenter(
									mCamera.getCenterX() - mShakeRange,
									mShakeRange == 5 ? mCamera.getCenterY()
											- mShakeRange : mCamera.getCenterY()
											- 1.0f);
						}
					});
			final DelayModifier shakeRight = new DelayModifier(100 / 1000f,
					new IEntityModifierListener() {

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							((SmoothCamera) mCamera).setMaxVelocity(1000, 1000);
						}

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
							mCamera.setCenter(mCamera.getCenterX() + mShakeRange,
									mCamera.getCenterY() + 2.0f);
						}
					});

			moves[i * 2 + 1] = shakeLeft;
			moves[i * 2 + 2] = shakeRight;
		}

		mCameraShakeModifier = new SequenceEntityModifier(
				new IEntityModifierListener() {

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier,
							IEntity pItem) {
						// X stays where the shake ended and Y goes back to the battle's fixed 240.
						mCamera.setCenter(mCamera.getCenterX(),	240);
					}

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
					}
				}, moves);
	}
	
	/**
	 * Fort shake: right 5, left 5, down 3, up 3, each 0.05 s, looped six times for 1.2 s, ending
	 * where it began.
	 */
	protected void createFortShakeModifier() {
		MoveByModifier moveRight = new MoveByModifier(0.05f, 5, 0);
		MoveByModifier moveLeft = new MoveByModifier(0.05f, -5, 0);
		MoveByModifier moveDown = new MoveByModifier(0.05f, 0, 3);
		MoveByModifier moveUp = new MoveByModifier(0.05f, 0, -3);
		MoveByModifier[] spriteMove = { moveRight, moveLeft, moveDown, moveUp };
		SequenceEntityModifier spriteModifier = new SequenceEntityModifier(
				spriteMove);
		mFortShakeModifier = new LoopEntityModifier(spriteModifier, 6) {

			@Override
			public void reset() {
				super.reset();
				// put the enemy fort back to its resting place before shaking again
				if (mFortSprites != null) {
					mFortSprites[2].setPosition(1040, -5);
					mFortSprites[3].setPosition(1040, -5);
				}
			}
		};
	}
	
	/**
	 * Creates every layer and HUD sprite. The layers are static fields, so each call replaces them
	 * for all users.
	 */
	protected void createGameUI() {
		mMainUILayer = new SmartEntity(0, 0);
		mEffectLayer = new SmartEntity(0, 0);
		mMineralLayer = new SmartEntity(0, 0);
		mFrontBgLayer = new SmartEntity(0, 0);
		mAnimalLayer = new SmartEntity(0, 0);
		
		mStageStartLayer = new SmartEntity(0, 0);

		mTopUILayer = new SmartSpriteGroup(
				GameSceneTextureMgr.mMainUITexture, 200);
		createMainUIBottom();

		mStageSprite = new Sprite(13.0f, 400.0f,
				UICommonTextureMgr.rLStage);
		mStageNumberSprite = new NumberSprite(29.0f, 440.0f,
				UICommonTextureMgr.tUICommon,
				"stage_number.png", 4, true);

		mStageStartSprite = new Sprite(0,140,GameSceneTextureMgr.mStageStartTextureRegion);
		mStageStartNumberSprite = new NumberSprite(270, 140, GameSceneTextureMgr.mMainUITexture, "stage_start_number.png", 4, true);

		// Stage banner: it slides in from x -100 to 230 in 0.6 s, holds 1.9 s and slides out to
		// 800 in 0.3 s, 2.8 s in all. The listener shows it at the start and hides it at the end.
		MoveModifier slideIn = new MoveModifier(0.6f, -100, 230, 0, 0);
		MoveModifier slideOut = new MoveModifier(0.3f, 230, 800, 0, 0);
		DelayModifier delay = new DelayModifier(1.9f);
		
		mStageStartModifier = new SequenceEntityModifier(
				new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
						pItem.setAlpha(1.0f);
						pItem.setVisible(true);
					}
					
					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier,
							IEntity pItem) {
						pItem.setVisible(false);
					}
				},slideIn, delay,slideOut);
		
		mMineralNumberSprite = new NumberSprite(160,425, GameSceneTextureMgr.mMainUITexture, 
				"mine_number.png", 5,false);

		mCardLockSprite = new ComposedAnimatedSprite[6];
		for(int i = 0; i < 6; ++i) {
			// Each lock gets a deep copy of the card-slot region so its tile index can be set per
			// slot.
			mCardLockSprite[i] = new ComposedAnimatedSprite(237.0f + (i ) * 75.0f, 397,UICommonTextureMgr.mrCardSlot.deepCopy());
		}
		mFireBallIconSprite = new Sprite(711.0f, 414.0f,
				GameSceneTextureMgr.mFireballIconTextureRegion);
		
		mFBCrystalSprite = new Sprite(755,440,UICommonTextureMgr.rIconCrystalBig);
		
		mTotalCrystalSprite = new Sprite(700,386,UICommonTextureMgr.rIconCrystal);
		mTotalCrystalSprite.setScale(0.8f);
		mTotalCrystalNumberSprite = new NumberSprite(730, 395, GameSceneTextureMgr.mMainUITexture, 
				"mine_number.png", 5,true);
		mFBCrystalNumberSprite = new NumberSprite(750, 452, GameSceneTextureMgr.mMainUITexture, 
				"crystal_number.png", 2,false);

		mFortIconLeftSprite = new Sprite(11.0f, 6.0f,
				GameSceneTextureMgr.mFortIconLeftTextureRegion);
		mFortIconRightSprite = new Sprite(731.0f, 6.0f,
				GameSceneTextureMgr.mFortIconRightTextureRegion);
		mFortIconLeftSprite.setScaleY(AppContext.getScaleYMakeup());
		mFortIconRightSprite.setScaleY(AppContext.getScaleYMakeup());
		mFortHealthBoxLeftSprite = new Sprite(7.0f, 4.0f,
				GameSceneTextureMgr.mFortHealthBoxLeftTextureRegion);
		mFortHealthBoxRightSprite = new Sprite(570.0f, 4.0f,
				GameSceneTextureMgr.mFortHealthBoxRightTextureRegion);
		mRadarMapSprite = new Sprite(270.0f, 5.0f,
				GameSceneTextureMgr.mRadarMapTextureRegion);
		mRadarViewSprite = new Sprite(289.0f, 4.0f,
				GameSceneTextureMgr.mRadarViewTextureRegion);
		mRadarViewSprite.setScaleY(1.02f);

		mRadarHLSprite = new Sprite(270.0f, 6.0f,
				GameSceneTextureMgr.mRadarHLTextureRegion);
		mRadarHLSprite.setBlendFunction(GLES10.GL_SRC_ALPHA,
				GLES10.GL_ONE_MINUS_SRC_ALPHA);
		// Both highlight fades last 1 s and hide their sprite at the end; handleUnitDrag and
		// handleSceneScroll reset and re-register them after each drop.
		mRadarHLModifier = new FadeOutModifier(1, new IEntityModifierListener() {

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				pItem.setVisible(false);
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
		});
		createPauseButton();

		mLaneHLSprite = new Sprite(0.0f, 100f,
				GameSceneTextureMgr.mLanesHLTextureRegion);
		mLaneHLSprite.setScaleCenter(0, 0);
		mLaneHLSprite.setScaleX(1.5f);
		mLaneHLSprite.setBlendFunction(GLES10.GL_SRC_ALPHA,
				GLES10.GL_ONE_MINUS_SRC_ALPHA);
		mLaneHLModifier = new FadeOutModifier(1, new IEntityModifierListener() {

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				pItem.setVisible(false);
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
		});

		// Cooldown and cover sprites share the slot's region and wait off screen until addPlayerUI
		// places them.
		mCoolDownSprite = new Sprite[6];
		mDeactiveSprite = new Sprite[6];
		for (int i = 0; i < 6; i++) {
			mCoolDownSprite[i] = new Sprite(-202.0F, -206.0F,
					GameSceneTextureMgr.mCoolDownTextureRegion[i]);
			mDeactiveSprite[i] = new Sprite(-202.0F, -206.0F,
					GameSceneTextureMgr.mCoolDownTextureRegion[i]);
			mCoolDownSprite[i].setScaleY(1.0F);
			mCoolDownSprite[i].setScaleX(1.0F);
			mDeactiveSprite[i].setScaleY(1.0F);
			mDeactiveSprite[i].setScaleX(1.0F);
		}
	}

	/**
	 * The bottom bar records the local touch point on down. From stage 4, an up is tested against
	 * a 125 px strip starting at x 297, cut into stage / 10 + 2 cells, one per card slot and so at
	 * most 6. Stage 15 gives 3 cells: 297-338, 338-380, 380-422.
	 */
	protected void createMainUIBottom() {
		mMainUIBottomSprite = new Sprite(0, 385f,
				GameSceneTextureMgr.mMainUIBottomTextureRegion) {
			int offsetX;
			int offsetY;
			boolean bClicked = false;
			
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				synchronized (this) {
					if (pSceneTouchEvent.isActionDown()) {
						bClicked = true;
						// The down's local point is kept, and the up is tested against where the
						// finger first landed.
						offsetX = (int) pTouchAreaLocalX;
						offsetY = (int) pTouchAreaLocalY;
					} else if (pSceneTouchEvent.isActionUp() && bClicked) {
						bClicked = false;
						if(FortConquerActivity.sCurrentStage > 3) {
							// Cells never exceed the six slots; stage 45 already gives 6.
							int dim = Math.min(FortConquerActivity.sCurrentStage / 10 + 2, mUnitAliveNum.length);
							for(int i = 0; i < dim; ++i) {
								int sx = i*125/dim + 297;
								int ex  = (i+1)*125/dim + 297;
								int sy = 8;
								if (sy <= offsetY && sx <= offsetX && offsetX <= ex) {
									Unit unit;
									int stonecost;
									// A slot with more than 8 units placed opens quick-buy dialog
									// 82, priced at three times the unit's base stone cost capped
									// at 999, so a base of 40 gives 120. Otherwise dialog 81 opens
									// with price 0.
									if(mUnitAliveNum[i] > 8) {
										unit = ((Card) mGameActivity.mPlayer.getChosenCards().get(i)).getUnit();
										stonecost = unit.getStoneCost() * 3;
										int newCost = Math.round(stonecost );
										if (newCost > 999) {
											newCost = 999;
										}
										AppContext.getActivity().createQuickBuyDialog(82, newCost);
									}else {
										AppContext.getActivity().createQuickBuyDialog(81, 0);
									}
									// The press went on to the HUD, which may have picked up
									// the card under it: a tap for the offer holds none.
									clearUserUnit();
									return true;
								}
							}
						}

					}else {
						// Moves go to the drag with the last scene touch point, not this area's
						// local coordinates.
						handleUnitDrag(pSceneTouchEvent, curX, curY);
					}
				}	
				// Touches the bar does not use go on to the HUD's listener, which starts and
				// places card drags over the bar.
				return false;
			}
		};

	}

	/**
	 * Declines every area touch, so one the sprite itself doesn't handle falls through to the
	 * scene touch listener.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		return false;
	}

	/**
	 * Pause icon: an up after a down on it posts mPauseRunnable while running with a positive time
	 * slot count. Other actions go to handleUnitDrag, and every touch is consumed.
	 */
	protected void createPauseButton() {
		mPauseIconSprite = new Sprite(7.0f, 70.0f,
				GameSceneTextureMgr.mPauseIconTextureRegion) {
			boolean bClicked = false;

			@Override
			public boolean onAreaTouched(
					final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				if (pSceneTouchEvent.isActionDown()) {
					bClicked = true;
				} else if (pSceneTouchEvent.isActionUp() && bClicked) {
					if (mState == GameSceneState.GAME_RUNNING && 
							StageData.mTotalTimeSlot > 0) {							
						mGameActivity.runOnUpdateThread(mPauseRunnable);
					}
				}else {
					handleUnitDrag(pSceneTouchEvent, curX, curY);
				}

				return true;
			}
		};
		mPauseIconSprite.setScaleY(AppContext.getScaleYMakeup());
	}

	/**
	 * Drag and drop for cards and the fireball. A down picks a deep copy of a usable card's unit,
	 * or the fireball, under the finger. A move drags it and highlights the lane under it. An up
	 * drops it into a lane and pays stone or crystals; clearUserUnit discards anything not
	 * dropped. Needs addPlayerUI to have built mCDScaleAtModifier.
	 */
	protected void handleUnitDrag(TouchEvent event,
			float tx, float ty) {

		if (event.isActionDown()) {

			mUserSelUnit = null;
			mUserSelFireBall = null;
			// Only presses on the card bar, x 237 to 790 and y 397 up to 480, start a drag.
			if (tx < 237 || tx > 790 || ty < 397 || ty >= 480) {
				return;
			}
			ArrayList<Card> chosenCards = mGameActivity.mPlayer
					.getChosenCards();
			if (chosenCards == null || chosenCards.size() == 0)
				return;
			int i = 0;
			for (; i < chosenCards.size(); i++) {
				int stoneCost = getUnitStoneCost(i);
				// Slot i spans x 237+75i up to 237+75(i+1), so x 400 is slot 2. A card is picked
				// only if its cooldown has finished or never started, enough stone is there and
				// the guide has reached step 4.
				if (mGameActivity.mPlayer.getChosenCards() != null
						&& tx >= (237 + 75 * i)
						&& tx < (237 + 75 * (i + 1))
						&& this.mCDScaleAtModifier[i] != null
						&& (this.mCDScaleAtModifier[i].isFinished() || (this.mCDScaleAtModifier[i]
								.getSecondsElapsed() <= 0.0F))
						&& (mGameActivity.mPlayer.getResource() >= stoneCost) && Guide.getCurrentStep() >= 4) {

					this.mUserSelUnit = ((Card) this.mGameActivity.mPlayer
							.getChosenCards().get(i)).getUnit().deepCopy();
					// Camp 0 units sit at the finger, and others are offset by -50,-25; the same
					// rule holds on move and up.
					if (mUserSelUnit.getCamp() == 0)
						mUserSelUnit.setSpritePos(tx, ty);
					else
						mUserSelUnit.setSpritePos(tx - 50, ty - 25);
					mUserSelUnit.setAlive(true);
					mUserSelUnit.attachToScene(mMainUILayer);
					mUserSelIndex = i;
					mUserSelUnit.setSelectedLink(i);
					break;
				}

			}
			// The fireball area is x 695 to 790 and is used only when no card was picked. Its
			// index is the card count plus one, past the cooldown arrays, so a fireball drop
			// restarts no cooldown.
			if (tx >= 695 && tx <= 790 && mUserSelUnit == null) {
				if (Player.getCrystals() >= getFBCrystal()) {
					mUserSelFireBall = new Sprite(tx - 44, ty - 50,
							GameSceneTextureMgr.mFireballIconTextureRegion);
					mMainUILayer.attachChild(mUserSelFireBall);
					mUserSelIndex = this.mGameActivity.mPlayer.getChosenCards()
							.size() + 1;
				} else {
					// Too few crystals: the game pauses and the purchase flow opens with code 12
					// instead of a drag.
					onPause();
					AppContext.getActivity().onBuyClicked(12);
				}

			}

		} else if (event.isActionMove()) {
			if (mUserSelUnit != null) {
				if (mUserSelUnit.getCamp() == 0)
					mUserSelUnit.setSpritePos(tx, ty);
				else
					mUserSelUnit.setSpritePos(tx - 50, ty - 25);
			} else if (mUserSelFireBall != null) {
				mUserSelFireBall.setPosition(tx - 44, ty - 50);
			} else {
				return;
			}

			// A lane is under the finger when ty lies strictly inside its row. The lane highlight
			// isn't moved while the guide's step-4 hint is showing.
			for (int i = 0; i < Lane.sLaneNumber; i++) {
				if (ty > Lane.sCellYStart + i * Lane.sCellHeight && ty < Lane.sCellYStart + (i + 1) * Lane.sCellHeight) {
					if( Guide.getCurrentStep() != 4 || Guide.isHide()) {
						mLaneHLSprite.setPosition(0, i * Lane.sCellHeight + Lane.sCellYStart);
						mLaneHLSprite.setAlpha(1.0f);
						mLaneHLSprite.setVisible(true);
					}
					
					mRadarHLSprite.setPosition(270, RADAR_LANE_START_Y + i * 10);
					mRadarHLSprite.setAlpha(1.0f);
					mRadarHLSprite.setVisible(true);

					if (mUserSelFireBall != null) {
						mLanes[i].showFBCircle(true);
					}
				} else {
					mLanes[i].showFBCircle(false);
				}

			}

			// Above y 100, or over the bar below 390, counts as off the lanes.
			if (ty < 100 || (ty > 390 
					&&(Guide.getCurrentStep() != 4 || Guide.isHide()))) {
				mLaneHLSprite.setVisible(false);
				mRadarHLSprite.setVisible(false);
			}
		} else if (event.isActionUp()) {
			if (mUserSelUnit != null) {
				if (mUserSelUnit.getCamp() == 0)
					mUserSelUnit.setSpritePos(tx, ty);
				else
					mUserSelUnit.setSpritePos(tx - 50, ty - 25);
			} else if (mUserSelFireBall != null) {
				mUserSelFireBall.setPosition(tx - 44, ty - 50);
			} else {
				return;
			}

			for (int i = 0; i < Lane.sLaneNumber; i++) {
				if (mUserSelUnit != null) {
					// Lane 0's lower bound is y 60 rather than sCellYStart; its upper bound is the
					// usual row end.
					int step = i == 0 ? 60 : Lane.sCellYStart;
					if (ty > step + i * Lane.sCellHeight
							&& ty < Lane.sCellYStart + (i + 1) * Lane.sCellHeight) {

						// While the step-4 hint shows, the drop must land inside the lane
						// highlight; otherwise nothing is placed, and the unit is discarded
						// further down.
						if (Guide.getCurrentStep() == 4 && !Guide.isHide()) {
							if(!mLaneHLSprite.contains(tx, ty)){
								break;
							}
							
						}else{
							mLaneHLSprite.setPosition(0, i * Lane.sCellHeight + Lane.sCellYStart);
						}

						mRadarHLSprite.setPosition(270, RADAR_LANE_START_Y + i
								* 10);

						// The unit is added to the lane first, then its sprite moves from the UI
						// layer to the lane layer for its camp.
						mUserSelUnit.setPos(0, i, mLanes[i]);
						mLanes[i].addUnit(mUserSelUnit, 0);
						mUserSelUnit.detachFromScene(mMainUILayer);

						if (mUserSelUnit.getCamp() == 0)
							mUserSelUnit.attachToScene(mLanes[i].mBipedLayer);
						else {
							mUserSelUnit
									.attachToScene(mLanes[i].mQuadLayer);
						}

						mUserSelUnit.updateRadarPosition();
						mUserSelUnit.flashRadarPoint();
						// The price is read before the slot's count goes up, so this unit pays the
						// old price and updateCDBoxes then shows the higher next one.
						int stoneCost = getUnitStoneCost(mUserSelUnit
								.getSelectedLink());

						mGameActivity.mPlayer.updateResource(-stoneCost);
						mUnitAliveNum[mUserSelUnit.getSelectedLink()]++;
						
						if(Guide.getCurrentStep() == 4) {
							Guide.hide();
						}
						updateCDBoxes();
						updateTotalMineral();
						// Restarts this slot's cooldown overlay; fireball drops skip it through
						// their out-of-range index.
						if (mUserSelIndex < mCDScaleAtModifier.length) {
							mCDScaleAtModifier[mUserSelIndex].reset();
							mCoolDownSprite[mUserSelIndex].setVisible(true);
							mCoolDownSprite[mUserSelIndex].registerEntityModifier(mCDScaleAtModifier[mUserSelIndex]);
						}
						// Cleared so the clearUserUnit call below doesn't detach the unit just
						// placed.
						mUserSelUnit = null;
						break;
					}

				} else if (mUserSelFireBall != null) {
					// A fireball drop starts that lane's fireball and charges getFBCrystal
					// crystals.
					if (ty > i * Lane.sCellHeight + Lane.sCellYStart && ty < (i + 1) * Lane.sCellHeight + Lane.sCellYStart) {
						mLaneHLSprite.setPosition(0, i * Lane.sCellHeight + Lane.sCellYStart);
						mRadarHLSprite.setPosition(270, RADAR_LANE_START_Y + i * 10);
						mUserSelFireBall.detachSelf();
						mLanes[i].startFireball();

						// update crystal
						Player.changeCrystals(-getFBCrystal());
						updateTotalCrystalText();
						mUserSelFireBall = null;
						mLanes[i].showFBCircle(false);

						FlurryLogHelper.log("Use FireBall", "Cost Crystal",
								getFBCrystal());
						break;
					}
				}
			}
			// Drops anything that found no lane and hides highlights and fireball circles.
			clearUserUnit();
			if(Guide.getCurrentStep() != 4 || Guide.isHide()) {
				mLaneHLModifier.reset();
				mLaneHLSprite.registerEntityModifier(mLaneHLModifier);
			}
			mRadarHLModifier.reset();
			mRadarHLSprite.registerEntityModifier(mRadarHLModifier);

		}

	}

	/**
	 * Drops what the finger held: nothing is dragged any more, so Back works at once.
	 */
	protected void clearUserUnit() {
		if (mUserSelUnit != null) {
			mUserSelUnit.detachUnit();
			mUserSelUnit = null;
		}
		if (mUserSelFireBall != null) {
			// The sprite is detached later on the update thread, but the field is cleared now so
			// checks such as onKeyDown's see no drag at once.
			final Sprite fireBall = mUserSelFireBall;
			mUserSelFireBall = null;
			mGameActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					fireBall.detachSelf();
				}
			});
		}
		
		// While the guide's step-4 hint shows, its highlights stay visible.
		if(Guide.getCurrentStep() != 4 || Guide.isHide()) {
			if (mLaneHLSprite != null) {
				mLaneHLSprite.setVisible(false);
				mRadarHLSprite.setVisible(false);
			}
		}
		hideFBCircle();
	}

	void hideFBCircle() {
		// Returns without work if the lanes aren't built.
		if (mLanes == null || mLanes.length != Lane.sLaneNumber) {
			return;
		}

		for (int i = 0; i < Lane.sLaneNumber; i++) {
			mLanes[i].showFBCircle(false);
		}
	}

	/**
	 * Horizontal camera drag, grabbed only above the bar (y below 397). Scrolling starts once the
	 * finger drifts 30 px from where it landed and then follows every move: a down at x 300 starts
	 * it at 330 or 270.
	 */
	protected void handleSceneScroll(TouchEvent event) {
		if (event.isActionDown()) {
			if (curY < 397) {
				bGrabbed = true;
				mGrabbedX = curX;
				mInitCameraX = mCamera.getCenterX();
			}
		} else if (event.isActionMove()) {
			if (bGrabbed
					&& (bXScrolled || curX >= mGrabbedX + 30 || curX <= mGrabbedX - 30)) {
				bXScrolled = true;
				onSceneScrolled();
			}
		} else if (event.isActionUp()) {
			if (bGrabbed && bXScrolled) {
				onSceneScrolled();
			}

			bGrabbed = false;
			bXScrolled = false;

			// An up below y 480 cancels the drag and fades the highlights.
			if (curY > 480) {
				clearUserUnit();
				mLaneHLModifier.reset();
				mLaneHLSprite.registerEntityModifier(mLaneHLModifier);
				mRadarHLModifier.reset();
				mRadarHLSprite.registerEntityModifier(mRadarHLModifier);
			}
		}

	}

	/**
	 * Camera centre X at grab time; onSceneScrolled measures the drag from it.
	 */
	protected float mInitCameraX;
	protected float mGrabbedX;
	/**
	 * Last scene touch point, also used by the bar and pause icon when they forward moves.
	 */
	protected float curX;
	protected float curY;
	protected Unit mUserSelUnit;
	/**
	 * The picked slot index, or the card count plus one for the fireball.
	 */
	protected int mUserSelIndex;
	protected boolean bGrabbed;
	protected boolean bXScrolled;

	/**
	 * Carried over between shakes; see createCameraShakeModifier.
	 */
	protected int mShakeRange = 0;
	protected float mCameraX;
	protected float mCameraY;

	/**
	 * Holds the m:ss battle time built in updateGameScene.
	 */
	protected StringBuffer mStringBuffer;
	protected Sprite mUserSelFireBall;

	/**
	 * Checks every lane except myLane for the unit that lane reports as facing the fort. A unit at
	 * column 80 or more wins at once; otherwise the unit with the highest column wins, and ties
	 * keep the earlier lane. With columns 30 in lane 0 and 55 in lane 2, lane 2 is returned; -1
	 * means no other lane has one.
	 */
	public int findNextFortEnemy(int myLane) {
		boolean findEnemy = false;
		int targetLane = -1;
		Unit targetUnit = null;
		for (int i = 0; i < Lane.sLaneNumber; i++) {
			if (i != myLane) {
				Unit unit = mLanes[i].getFortEnemy();
				if (unit != null) {
					findEnemy = true;
					int col = unit.mPosCol;
					if (col >= 80) {
						targetLane = i;
						return targetLane;
					} else if (targetUnit == null
							|| col > targetUnit.mPosCol) {
						targetLane = i;
						targetUnit = unit;
					}
				}
			}
		}

		return (findEnemy ? targetLane : -1);
	}

	/**
	 * Called every 0.1 s with the tick count. Each whole second it rebuilds the m:ss text (tick
	 * 750 gives 1:15, tick 650 gives 1:05) and clears the sound counters. Every tick it refreshes
	 * the numbers and adds a 600th of the minerals per minute, so 120 a minute adds 0.2.
	 */
	public void updateGameScene(int workerTimer) {// in 0.1 seconds
		if (workerTimer % 10 == 0) {
			int seconds = workerTimer / 10;
			mStringBuffer.setLength(0);
			mStringBuffer.append(seconds / 60).append(':');
			if (seconds % 60 >= 10) {
				mStringBuffer.append(seconds % 60);
			} else {
				mStringBuffer.append("0").append(seconds % 60);
			}
			
			// At 12 s the guide's step-3 hint hides.
			if(seconds == 12 && Guide.getCurrentStep() == 3) {
				Guide.hide();
			}
		}

		updateTotalCrystalText();
		mGameActivity.mPlayer.updateResource(mGameActivity.mPlayer
				.getMineralsPerMin() / 600.0F);
		updateCDBoxes();
		updateTotalMineral();
		if(workerTimer %10 == 0) {
			sAttackSoundCount = 0;
			sDieSoundCount[0] = 0;
			sDieSoundCount[1] = 0;
			sDieSoundCount[2] = 0;
		}
	}

	public void updateTotalCrystalText() {
		mTotalCrystalNumberSprite.setNumberDirect(Player.getCrystals());
	}
	
	protected void updateTotalMineral() {
		mMineralNumberSprite.setNumberDirect((int) this.mGameActivity.mPlayer
				.getResource());
	}

	/**
	 * Refreshes each card's price label and shows its grey cover while the stone is short or the
	 * guide is before step 4.
	 */
	public void updateCDBoxes() {
		ArrayList<Card> chosenCards = mGameActivity.mPlayer
				.getChosenCards();
		int cardNumber = chosenCards.size();

		for (int i = 0; i < cardNumber; i++) {
			if (chosenCards != null) {
				int unitCost = getUnitStoneCost(i);
				mRscText[i].setNumberDirect(unitCost);
				if (mGameActivity.mPlayer.getResource() < unitCost
						|| Guide.getCurrentStep() < 4) {
					mDeactiveSprite[i].setVisible(true);
				} else {
					mDeactiveSprite[i].setVisible(false);
				}
			}
		}
	}

	/**
	 * The price rises by an eighth of the base for each unit already placed from the slot, rounded
	 * and capped at 999: a base of 40 gives 60 with 4 placed and 80 with 8.
	 */
	protected int getUnitStoneCost(int unitIndex) {
		Unit unit = mGameActivity.mPlayer.getChosenCards().get(unitIndex)
				.getUnit();
		int stoneCost = 0;
		if (unit.getCamp() == 2)
			stoneCost = Math.round(unit.getStoneCost() * (1 + mUnitAliveNum[unitIndex] / 8.0F));
		else
			stoneCost = Math.round(unit.getStoneCost() * (1 + mUnitAliveNum[unitIndex] / 8.0F));

		if (stoneCost > 999)
			stoneCost = 999;
		return stoneCost;
	}

	/**
	 * Back is always consumed. It does nothing mid-drag or while StageData.mTotalTimeSlot isn't
	 * positive; while running it pauses, and otherwise it leaves for unit selection.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (StageData.mTotalTimeSlot > 0 
					&& mUserSelUnit == null 
					&& mUserSelFireBall == null) {
				if (mState == GameSceneState.GAME_RUNNING) {
					mState = GameSceneState.GAME_PAUSE;
					this.mHUD.clearTouchAreas();
					mGameActivity.runOnUpdateThread(mPauseRunnable);
				} else {
					mGameActivity.runOnUpdateThread(mUnitSelRunnable);
				}
			}
			return true;
		}
		return false;
	}

	final Runnable mAddPlayerUITask = new Runnable() {

		@Override
		public void run() {
			addPlayerUI();
		}
	};

	/**
	 * Resets everything for the current stage and starts the opening show. Order matters: the
	 * background is attached before initBattlefield so it draws lowest, the Enemy is made before
	 * addPlayerUI reads its fort, and addPlayerUI is posted after swithToScene because it only
	 * works while the game scene is current.
	 */
	public void startNextStage() {

		mGameActivity.mStageData.stopTimer();
		mState = GameSceneState.GAME_PAUSE;

		this.swithToScene();

		// log
		FlurryLogHelper.log("Stage Starts", "Stage",
				FortConquerActivity.sCurrentStage);

		AppContext.getActivity().onBuyClicked(
				FortConquerActivity.sCurrentStage * 100 + 80);

		FortConquerActivity.sSoundPlayer.stopAllSounds();
		
		mGameActivity.CheckAndHideAD();
		this.detachChildren();
		this.clearTouchAreas();
		attachBackground();
		hideMainUI();
		

		initBattlefield(mGameActivity.mStageData);
		mEnemy = new Enemy(this, mGameActivity.mStageData);

		mGameActivity.mPlayer.reset();

		addGameMenuSprites();
		mGameActivity.runOnUpdateThread(mAddPlayerUITask);

		for (int i = 0; i < 6; i++) {
			mUnitAliveNum[i] = 0;
		}

		this.registerHandlers();

		FortConquerActivity.mCurrentScore = 0;

		mUserSelUnit = null;
		mUserSelFireBall = null;
		// A pause, quit or loss of the last stage may have left the mine frozen.
		mMineSprite.setIgnoreUpdate(false);

		// Forts go back to tile 0; the update handler switches them to tile 1 below half health.
		for (int i = 0; i < mFortSprites.length; ++i) {
			mFortSprites[i].setCurrentTileIndex(0);
		}

		playStartShow();
	}

	/**
	 * Empties the battlefield layers and resets the lanes without re-attaching anything; each step
	 * skips what isn't built yet.
	 */
	void cleanBattleField() {

		if(mEffectLayer != null) {
			mEffectLayer.detachChildren();
		}  

		if(mMineralLayer != null) {
			mMineralLayer.detachChildren();
		}
		
		if(mAnimalLayer != null) {
			mAnimalLayer.detachChildren();
		}
		 

		if (mLanes == null || mLanes.length != Lane.sLaneNumber) {
			return;
		}

		for (int i = 0; i < Lane.sLaneNumber; i++) {
			mLanes[i].reset();
		}
	}

	/**
	 * Moves the main UI into the HUD and grows it in, then wires the pause icon and HUD scene
	 * touches. It returns after detaching if this isn't the current scene; the scale runs 0.1,
	 * 0.4, 0.7, then about 1.
	 */
	final void showMainUI() {
		mMainUILayer.detachSelf();
		if (FortConquerActivity.sCurrentScene != this)
			return;
		mMainUILayer.setScaleCenter(400, 240);
		mMainUILayer.setScale(0.1f);
		isInAnimated = true;

		// Runs on the timer thread, growing the scale from 0.1 by 0.3 every 10 ms until it reaches 1.
		// isInAnimated holds the radar view still until then.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				float scale = mMainUILayer.getScaleX();
				scale += 0.3f;
				if (scale >= 1) {
					scale = 1;
					isInAnimated = false;
					this.cancel();
				}
				mMainUILayer.setScale(scale);
			}
		};
		
		EffectUtil.timer.schedule(task, 0, 10);
		
		mHUD.attachChild(mMainUILayer);
		mHUD.registerTouchArea(mPauseIconSprite);
		mHUD.setOnSceneTouchListener(this);
	}

	/**
	 * Also drops the HUD's touch areas and listener, so the bar and pause icon stop getting
	 * touches.
	 */
	protected void hideMainUI() {
		mMainUILayer.detachSelf();
		this.mHUD.clearTouchAreas();
		this.mHUD.setOnSceneTouchListener(null);
	}

	@Override
	protected void registerTouchAreas() {
	}

	/**
	 * Created on first call with room for six characters, then right-aligned so its end stays at x
	 * 217.
	 */
	protected void updateRscLv() {
		if (this.mRscLvText == null) {
			mRscLvText = new ChangeableText(164.0F, 398.0F,
					GameSceneTextureMgr.mFontRsc, "Lv.1", 6);
		}
		this.mRscLvText.setText(AppContext.getString("common_lv_dot_s", mGameActivity.mPlayer.getMineralsLevel()));
		this.mRscLvText.setPosition(217.0F - this.mRscLvText.getWidth(), 395.0F);

	}
	
	Runnable mStageNumberRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Detached first so the banner is never attached twice before the slide restarts.
			mStageStartLayer.detachSelf();
			mHUD.attachChild(mStageStartLayer);
			mStageStartModifier.reset();
			mStageStartLayer.registerEntityModifier(mStageStartModifier);
		}
	};
	
	/**
	 * Last step of the opening show: the UI appears, the battle runs and the stage data begins
	 * updating.
	 */
	Runnable mStartRunnable = new Runnable() {
		@Override
		public void run() {
			showMainUI();
			mState = GameSceneState.GAME_RUNNING;
			mGameActivity.mStageData.updateStage();
		}
	};

	/**
	 * Holds the opening show until the UI textures are loaded.
	 */
	TriggerCondition mStartTrigger = new TriggerCondition() {
		@Override
		public boolean isTriggered() {
			return GameSceneTextureMgr.mUITextureLoaded;
		}
	};
	
	
	/**
	 * Queues the opening show: a wait for the textures with 2000 as its limit, the stage banner, a
	 * 200 pause, a pan to camera centre 800 (the right scroll limit) and back to 400, the guide
	 * jump for new players, then mStartRunnable.
	 */
	private void playStartShow() {
		if(mCamera.getHUD() != mHUD) {
			mCamera.setHUD(mHUD);
		}
		mHUD.detachChildren();
		EffectUtil.startQueue(mFrontBgLayer);
		EffectUtil.blockUntil(mFrontBgLayer, 2000, mStartTrigger);
		EffectUtil.delayCall(mAnimalLayer, mStageNumberRunnable, 0);
		EffectUtil.blank(mFrontBgLayer,  200);
		EffectUtil.moveCamera(mFrontBgLayer, 800, 240, 300);
		EffectUtil.moveCamera(mFrontBgLayer, 800, 240, 400, 240, 750);
		// A new player's first battle goes on to the guide's battle steps.
		if (Guide.getCurrentStep() < 3)
			EffectUtil.delayCall(mAnimalLayer, mShowStopeGuide, 0);
		EffectUtil.delayCall(mAnimalLayer, mStartRunnable, 10);
		EffectUtil.executeQueue();
	}
	
	/**
	 * Continues a lost battle: the player's fort is restored, the game runs again, the mine
	 * unfreezes, any drag is dropped and every lane's startFireball is called.
	 */
	public void revive() {
		Player.setPay(1);
		mGameActivity.mPlayer.getFort().reset();
		mState = GameSceneState.GAME_RUNNING;
		mMineSprite.setIgnoreUpdate(false);
		clearUserUnit();
		for(int i= 0; i < Lane.sLaneNumber; ++i) {
			mLanes[i].startFireball();
		}
		FortConquerActivity.sSoundPlayer.playBGMusic();
	}

	/**
	 * The camera moves 1.2 px per finger px, against the finger, clamped to 400..800: from 600, a
	 * finger moved 100 px right gives 480.
	 */
	private void onSceneScrolled() {
		if (mState == GameSceneState.GAME_RUNNING) {
			float x = mInitCameraX - (curX - mGrabbedX) * 1.2f;
			if (x <= 400) {
				mCamera.setCenter(400, 240);
			} else if (x >= 800) {
				mCamera.setCenter(800, 240);
			} else {
				mCamera.setCenter(x, 240);
			}
		}
	}
	
	@Override
	public boolean IsTexturesLoaded() {
		//check if the last texture is loaded
		return ((BitmapTextureAtlas)(mTexturesAL.get(mTexturesAL.size() - 1)))
				.isLoadedToHardware();
	}

	/**
	 * Settles a loss: coins for the damage done to the enemy fort, a time bonus if anything was
	 * killed, and a chance of crystals; then come the sounds, GAME_FAIL and the loss dialog.
	 */
	public void playerLost() {
		Player.setPay(2);
		int minicoin = Player.getLastStageCoins();
		// Half the win amount: the stage's coin speed times 40.
		int incrCoin = (int)(StageDataConstants
				.getCoinIncrSpeed(FortConquerActivity.sCurrentStage) * 80 / 2);
		
		Fort fort = mEnemy.getFort();
		// Paid for the enemy fort's lost share: 40 with the fort at a quarter health gives 30.
		int coin = (int)(incrCoin  * (1-fort.getHealth()/fort.getInitHealth()));
		
		if(Player.getLastStageKill() > 0) {
			// The time bonus grows to the full incrCoin at 150 s: 75 s with 40 gives 20.
			float ratio = (StageData.getTotalTime() / 150f);
			int bonus = (int)(incrCoin  * ((ratio > 1.0f) ? 1.0f : ratio));
			coin += bonus;
		}
		
		Player.updateLastStageCoins(coin);
		
		Player.changeCoins(minicoin + coin);
		
		// give gift
		int crystal = getBaseCrystal(FortConquerActivity.sCurrentStage);
		
		if(Player.getLastStageKill() > 0) {
			// Crystal roll: passedTime is total time minus 60, at most 120, and a draw from 0 to
			// 1200 keeps the full amount below passedTime, half below 3x, a quarter below 9x, else
			// none. At 120 s: under 60 full, 60-179 half, 180-539 a quarter. At 60 s or less
			// nothing is given.
			int passedTime = StageData.getTotalTime() - 60;
			passedTime = Math.min(passedTime, 120);
			int rand = MathUtils.random(0, 1200);
			
			if(rand >= passedTime) {
				if(rand < passedTime * 3) {
					crystal = Math.max(crystal/2, 1);
				}else if(rand < passedTime * 9) {
					crystal = Math.max(crystal/4, 1);
				}else {
					crystal = 0;
				}
			}
		}else {
			crystal = 0;
		}
		
		if(crystal > 0) {
			Player.setLastStageCrystals(crystal);
			Player.changeCrystals(crystal);
		}else {
			Player.setLastStageCrystals(0);
		}
		
		
		FortConquerActivity.sSoundPlayer.pauseBGMusic();
		FortConquerActivity.sSoundPlayer.stopAllSounds();
		FortConquerActivity.sSoundPlayer.playSound(3);
		mState = GameSceneState.GAME_FAIL;
		this.clearTouchAreas();
		clearUserUnit();
		playDialog(false);

		// log
		FlurryLogHelper.log("Stage failed", "Stage",
				FortConquerActivity.sCurrentStage);

		AppContext.getActivity().onBuyClicked(
				(int) (FortConquerActivity.sCurrentStage * 100) + 82);
	}
	
	/**
	 * Ends a battle with queued effects: a pan to 800 on a win or 400 on a loss, sounds, the
	 * complete or game-over dialog, then clearing the scene's touch areas. Before guide step 5 the
	 * guide moves to step 5's hint and hides, and a win saves the progress.
	 */
	protected void playDialog(final boolean isVictory) {
		if(Guide.getCurrentStep() < 5 ) {
			Guide.jump(4);
			Guide.showGuide(5);
			Guide.hide();
			if(isVictory) {
				Guide.saveProgress();
			}
		}
		
		EffectUtil.startQueue(mAnimalLayer);
		EffectUtil.moveCamera(mAnimalLayer, isVictory ? 800 : 400 , 240, 650);
		EffectUtil.delayCall(mAnimalLayer, new Runnable() {
			
			@Override
			public void run() {			
				FortConquerActivity.sSoundPlayer.playSound(24);
			}
		}, 500);
		EffectUtil.delayCall(mAnimalLayer, new Runnable() {
			
			@Override
			public void run() {
				if(isVictory) {
					FortConquerActivity.sSoundPlayer.playBGMusic(22);
				}else{
					FortConquerActivity.sSoundPlayer.playSound(23);
					FortConquerActivity.sSoundPlayer.playBGMusic(23);
				}
			}
		},
		1200);
		EffectUtil.delayCall(mAnimalLayer, new Runnable() {

			@Override
			public void run() {
				if(isVictory) {
					mStageCompleteDlg.setupLevelCompleteMenu();
				}else {
					mGamePauseDlg.setupGameOverMenu();
					AppContext.getActivity().CheckAndShowAD();
				}
			}
		}, 1000);
		EffectUtil.delayCall(mAnimalLayer, mSetupDlgTask, 500);
        EffectUtil.executeQueue();
	}
	
	Runnable mSetupDlgTask = new Runnable() {
		@Override
		public void run() {
			clearTouchAreas();
		}
	};

	@Override
	public void afterSwitchIn(SmartScene from) {
		
	}
	
	/**
	 * Queued by playStartShow for new players; step 3 is where the update handler starts asking
	 * for drag hints.
	 */
	Runnable mShowStopeGuide = new Runnable() {
		@Override
		public void run() {
			Guide.jump(3);
		}
	};
	
	/**
	 * The state is checked again under the Guide.class lock. The guide points at the newest enemy
	 * in the lane; with none it is hidden.
	 */
	public void playDragGuide(final int index) {
		if (Guide.getCurrentStep() == 3 && Guide.isHide()) {
			synchronized (Guide.class) {
				if(Guide.getCurrentStep() == 3 && Guide.isHide()) {
					AppContext.getActivity().runOnUpdateThread(new Runnable() {
						int laneIndex = index;
						
						@Override
						public void run() {
							int i = laneIndex;
							// Lane indexes outside the array are ignored.
							if (i < 0 || i >= Lane.sLaneNumber) {
								return;
							}
							Guide.reloadTexture();
							
							Lane lane = mLanes[i];
							LeftRightLayers pair = new LeftRightLayers(
									lane.mBipedLayerRight,lane.mQuadLayerRight);
							// The layers hold a unit's sprite layers, never the Unit, so the lane names it.
							Unit unit = lane.getNewestEnemy();
							
							if(unit instanceof Unit) {
								FortConquerActivity.sSoundPlayer.playSound(1);
								Guide.showDragGuide(GameScene.this, pair, unit,i);
							}else {
								Guide.hide();
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Sets off four explosions around one fort, each within 5 px of a smog spot (0-3 for the
	 * player, 4-7 for the enemy), after a random 0 to 1 s delay. Each plays a sound, animates once
	 * at 42 ms a frame and hides.
	 */
	protected void playFortExplode(boolean isPlayer) {
		int start = 0;
		if (isPlayer) {
			start = 0;
		} else {
			start = 4;
		}

		for (int i = 0; i < 4; i++) {
			int randX = MathUtils.random(-5, 5);
			int randY = MathUtils.random(-5, 5);
			mFortExplodeSprite[i].setPosition(randX + sSmogX[start + i] , randY + sSmogY[start + i]);
			mFortExplodeSprite[i].setVisible(false);
			mFrontBgLayer.attachChild(mFortExplodeSprite[i]);
			int time = MathUtils.random(0, 1000);
			DelayModifier delay = new DelayModifier(time / 1000f,
					new IEntityModifierListener() {

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
							FortConquerActivity.sSoundPlayer.playSound(22);
							pItem.setVisible(true);
							((AnimatedSprite) pItem).animate(42,false, new IAnimationListener() {
								
								@Override
								public void onAnimationEnd(AnimatedSprite pAnimatedSprite) {
									pAnimatedSprite.setVisible(false);
								}
							});
						}

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
						}
					});
			mFortExplodeSprite[i].registerEntityModifier(delay);
		}
	}
}
