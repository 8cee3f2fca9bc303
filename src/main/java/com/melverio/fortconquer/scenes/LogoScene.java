/*
 * Logo splash scene: one half-scale image centered on (400, 240) whose sprite carries the
 * modifiers that drive startup. After SmartScene.init has built mBG, mBlock and mTrigger,
 * animate() registers mBlock and a delayed call on the sprite. mBlock's callbacks call
 * LayerManager.startInitialization and showStartMenuWhenInitialized, and the delayed call runs
 * mGameActivity.showAdvirtise(). Its only texture is one 512x256 atlas, loaded through AppContext
 * and unloaded through the engine's texture manager.
 */
package com.melverio.fortconquer.scenes;

import android.view.KeyEvent;

import com.melverio.andplugin.modifier.DelayCallModifier;
import com.melverio.andplugin.modifier.TriggerModifier;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.FortConquerActivity;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class LogoScene extends SmartScene{

	/**
	 * Used only to scale the delay of the call in mTrigger.
	 */
	private static final float TIME_PER_FRAME = 0.042f;
	
	protected TextureRegion mCoverBgRegion;
	protected BitmapTextureAtlas mStartBgTexture;
	protected SpriteBackground mStartMenuBg;
	
	
	/**
	 * Holds a single delayed call, created in createBGAndSprites.
	 */
	DelayCallModifier[] mTrigger;
	
	protected Sprite mBG;
	
	private TriggerModifier mBlock;
	

	public LogoScene(FortConquerActivity theGameActivity) {
		super(theGameActivity);
	}

	public void animate() {
		// Both modifiers are created in createBGAndSprites, so init must have run before this.
		mBG.registerEntityModifier(mBlock);
		mBG.registerEntityModifier(mTrigger[0]);
	}

	@Override
	protected void attachEverything() {
		this.attachChild(mBG);
	}

	@Override
	protected void createBGAndSprites() {
		// At scale 0.5 around (0, 0) the drawn size is half the region, so subtracting a quarter
		// of each side centers it: a 512x256 region draws 256x128 at (272, 176).
		mBG = new Sprite(400 - mCoverBgRegion.getWidth()/4, 240- mCoverBgRegion.getHeight()/4, mCoverBgRegion);
		mBG.setScale(0.5f);
		mBG.setScaleCenter(0, 0);
		
		mBlock = new TriggerModifier(1, new TimerCallback(){
			public void onTimePassed() {
				LayerManager.startInitialization();
			}
		}, new TimerCallback(){
			public void onTimePassed() {
				LayerManager.showStartMenuWhenInitialized();
			}
		});
		
		mTrigger = new DelayCallModifier[1];

		// Delay is 0.042 * 10 = 0.42.
		mTrigger[0] = new DelayCallModifier(TIME_PER_FRAME * 10, new TimerCallback(){
			public void onTimePassed() {
				mGameActivity.showAdvirtise();
			}
		});
		
	}

	@Override
	protected void initTextureRegions() {
		mCoverBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mStartBgTexture, mGameActivity, "gfx/cover/load.png", 0, 0);		
	}

	@Override
	protected void initTextures() {
		mStartBgTexture = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	}
	
	@Override
	protected void registerTouchAreas() {
	}
	@Override
	protected void registerHandlers() {}

	public void loadTexture()
	{
		AppContext.loadTextures(mStartBgTexture);
	}


	public void unloadResource()
	{
		AppContext.getActivity().getEngine().getTextureManager().unloadTextures(mStartBgTexture);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed on its down event but not on its up event; other keys are left
		// unhandled.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return event.getAction() == KeyEvent.ACTION_DOWN;
		}
		return false;
	}

	@Override
	public boolean IsTexturesLoaded() {
		// Checks only this scene's own atlas.
		return mStartBgTexture != null && mStartBgTexture.isLoadedToHardware();
	}
	
	
	private IEntityModifierListener animateListener = new IEntityModifierListener(){
		public void onModifierStarted(IModifier<IEntity> pModifier,
				IEntity pItem) {}
		public void onModifierFinished(IModifier<IEntity> pModifier,
				IEntity pItem) {
			if(pItem instanceof AnimatedSprite){
				((AnimatedSprite)pItem).nextTile();
			}
		}
	};
	
}
