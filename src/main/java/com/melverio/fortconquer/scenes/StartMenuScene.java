/*
 * Start menu: a locale-specific cover image as the background and a plist button atlas chosen by
 * the same locale index, with a pulsing play button and music and sound toggles stored in CCPrefs.
 * setupScene is overridden to call backToStartMenu, so show() and back() from another scene both
 * replay sounds, refresh the toggle tiles and switch the scene in. They then call CheckAndShowAD
 * and one onBuyClicked code. Touches go to the registered button areas first, and the scene
 * listener swallows whatever is left. The texture list built in initTextures is what SmartScene
 * swaps in.
 */
package com.melverio.fortconquer.scenes;

import android.view.KeyEvent;

import com.melverio.andplugin.ButtonSprite;
import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.FortConquerActivity;

import java.util.ArrayList;

import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.Scene.IOnSceneTouchListener;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class StartMenuScene extends SmartScene implements IOnSceneTouchListener
{
	protected TextureRegion mCoverBgRegion;
	protected BitmapTextureAtlas mStartBgTexture;
	protected SpriteBackground mStartMenuBg;

	protected PlistTexture mStartBtnsTexture;
	protected PlistComposedTextureRegion mBtnPlayRegion, mBtnMusicRegion, mBtnSoundRegion, mBtnAboutRegion, mBtnMoreRegion;
	protected ComposedAnimatedButton mBtnPlaySprite, mBtnMusicSprite, mBtnSoundSprite, mBtnAboutSprite, mBtnMoreSprite;
	
	
	public StartMenuScene(FortConquerActivity theGameActivity) 
	{
		super(theGameActivity);
		// With binding on, a button that took a touch's down event keeps getting that touch's move
		// and up events even off its area, and the scene listener is bound the same way.
		this.setTouchAreaBindingEnabled(true);
		this.setOnSceneTouchListenerBindingEnabled(true);
	}
	
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) 
	{
		// Returning true consumes every touch that no button took.
		return true;
	}

	@Override
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) 
	{
		return super.onSceneTouchEvent(pSceneTouchEvent);
	}

	@Override
	protected void attachEverything() 
	{
	}

	@Override
	protected void createBGAndSprites() 
	{
		// Drawn at half scale anchored at its top-left, so the background starts at (0, 0).
		Sprite bgsprite = new Sprite(0, 0, mCoverBgRegion);
		bgsprite.setScale(0.5f);
		bgsprite.setScaleCenter(0, 0);
		mStartMenuBg = new SpriteBackground(bgsprite);
		
		setBackground(mStartMenuBg);

		// Centers the play button on (400, 320): a 200-wide, 100-tall tile starts at (300, 270).
		mBtnPlaySprite = new ComposedAnimatedButton(400 - mBtnPlayRegion.getTileWidth()/2, 320 - mBtnPlayRegion.getTileHeight()/2, mBtnPlayRegion, 
				new ButtonSprite.OnClickListener(){
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,	float pTouchAreaLocalY){
				FortConquerActivity.sSoundPlayer.playSound(0);
				FortConquerActivity activity = mGameActivity; 
				// Players who haven't finished the tutorial get startIntro with SCENE_GAME instead
				// of mission selection.
				if(activity.isTutorialCompleted()){
					activity.gotoScene(LayerManager.SCENE_MISSION_SELECTION);
				}else{
					activity.startIntro(LayerManager.SCENE_GAME);
				}
				AppContext.getActivity().onBuyClicked(4 + FortConquerActivity.sBoughtCoin);
			}
		});
		
		// Grows to 1.1 over 0.5 seconds and shrinks back over 0.5, looping forever: a one-second
		// pulse.
		ScaleModifier scaleUp = new ScaleModifier(0.5f, 1.0f, 1.1f);
		ScaleModifier scaleDown = new ScaleModifier(0.5f, 1.1f, 1.0f);
		SequenceEntityModifier seqModifier = new SequenceEntityModifier(scaleUp, scaleDown);
		LoopEntityModifier loopModifier = new LoopEntityModifier(seqModifier);
		
		mBtnPlaySprite.registerEntityModifier(loopModifier);
		
		mBtnAboutSprite = new ComposedAnimatedButton(10, 320, mBtnAboutRegion, 
				new ButtonSprite.OnClickListener(){
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,	float pTouchAreaLocalY)
			{
				FortConquerActivity.sSoundPlayer.playSound(0);
				AppContext.getActivity().onBuyClicked(100);
			}
		});		
		
		mBtnMoreSprite = new ComposedAnimatedButton(mBtnAboutSprite.getX(), mBtnAboutSprite.getY() + 80, mBtnMoreRegion,
				new ButtonSprite.OnClickListener()
				{
					public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
							float pTouchAreaLocalY)
					{
						FortConquerActivity.sSoundPlayer.playSound(0);
						AppContext.getActivity().onBuyClicked(110);
					}
				});
		// Music toggle at (680, 16); the sound toggle sits 60 to its right, at x = 740.
		mBtnMusicSprite = new ComposedAnimatedButton(680, 16, mBtnMusicRegion, 
				new ButtonSprite.OnClickListener()
				{
					public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
							float pTouchAreaLocalY)
					{
						// Flips the stored preference, has the player apply the mute state, then
						// redraws both toggles.
						CCPrefs.enableMusic(mGameActivity, !CCPrefs.isMusicEnabled(mGameActivity));
						FortConquerActivity.sSoundPlayer.applyMute();
						FortConquerActivity.sSoundPlayer.playSound(0);
						updateMusicSwitch();
					}
				});
		mBtnSoundSprite = new ComposedAnimatedButton(mBtnMusicSprite.getX() + 60, mBtnMusicSprite.getY(), mBtnSoundRegion, 
				new ButtonSprite.OnClickListener()
				{
					public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
							float pTouchAreaLocalY)
					{
					FortConquerActivity.sSoundPlayer.playSound(0);
					CCPrefs.enableSound(mGameActivity, !CCPrefs.isSoundEnabled(mGameActivity));
					FortConquerActivity.sSoundPlayer.applyMute();
					FortConquerActivity.sSoundPlayer.playSound(0);					
					updateMusicSwitch();
					}
				});

		this.attachChild(mBtnPlaySprite);
		this.attachChild(mBtnMusicSprite);
		this.attachChild(mBtnSoundSprite);
		
	}

	@Override
	public void initTextureRegions() {
		// AppContext.getLocale() indexes three-entry arrays here and in initTextures, so it must
		// return 0, 1 or 2, and all three arrays must list the locales in the same order.
		String[] coverBgFiles = {"gfx/cover/cover_bg.jpg", "gfx/cover/cover_bg_kr.jpg", "gfx/cover/cover_bg_cn.jpg"};

		mCoverBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mStartBgTexture, mGameActivity, coverBgFiles[AppContext.getLocale()], 0, 0);
		mBtnPlayRegion = PlistTextureRegionFactory.createComposedFromAsset(mStartBtnsTexture, "cover_btn_start_up.png", "cover_btn_start_down.png");
		mBtnMusicRegion = PlistTextureRegionFactory.createComposedFromAsset(mStartBtnsTexture, "cover_btn_music_up.png", "cover_btn_music_down.png");
		mBtnSoundRegion = PlistTextureRegionFactory.createComposedFromAsset(mStartBtnsTexture, "cover_btn_sound_up.png", "cover_btn_sound_down.png");
		mBtnAboutRegion = PlistTextureRegionFactory.createComposedFromAsset(mStartBtnsTexture, "cover_btn_help_up.png", "cover_btn_help_down.png");
		mBtnMoreRegion = PlistTextureRegionFactory.createComposedFromAsset(mStartBtnsTexture, "cover_btn_more_up.png", "cover_btn_more_down.png");
	}

	@Override
	public void initTextures() 
	{
		// Must exist before initTextureRegions places the cover image in it at (0, 0).
		mStartBgTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		String[] coverBtnsImages = {"cover_btns.png", "cover_btns_kr.png", "cover_btns_cn.png"};
		String[] coverBtnsPlists = {"cover_btns.plist", "cover_btns_kr.plist", "cover_btns_cn.plist"};

		mStartBtnsTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/cover/", coverBtnsImages[AppContext.getLocale()], coverBtnsPlists[AppContext.getLocale()],
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// SmartScene.swithToScene loads this list; listing UICommonTextureMgr.tUICommon keeps it
		// loaded when moving between scenes that also list it.
		mTexturesAL = new ArrayList();
		mTexturesAL.add(mStartBgTexture);
		mTexturesAL.add(mStartBtnsTexture);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		
	}
	
	/**
	 * The shared UI texture isn't checked.
	 */
	public boolean IsTexturesLoaded() {
		return mStartBgTexture != null && mStartBgTexture.isLoadedToHardware() && 
				mStartBtnsTexture != null && mStartBtnsTexture.isLoadedToHardware();
	}

	@Override
	protected void registerTouchAreas() 
	{
		this.registerTouchArea(mBtnPlaySprite);
		this.registerTouchArea(mBtnMusicSprite);
		this.registerTouchArea(mBtnSoundSprite);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				// Back on its down event returns whatever onBuyBacked decides; back's up event and
				// other keys aren't handled.
				return AppContext.getActivity().onBuyBacked();
			}
			return false;
		}
		return false;
	}

	@Override
	protected void registerHandlers() 
	{
		this.setOnSceneTouchListener(this);
	}
	
	protected void updateMusicSwitch()
	{
		// Tile 0 means on and 1 means off: with music disabled, the music button shows tile 1.
		mBtnMusicSprite.setCurrentTileIndex(CCPrefs.isMusicEnabled(mGameActivity)?0:1);
		mBtnSoundSprite.setCurrentTileIndex(CCPrefs.isSoundEnabled(mGameActivity)?0:1);
		// The tile just chosen also goes to setOffTileIndex, so both follow the stored preference.
		mBtnMusicSprite.setOffTileIndex(mBtnMusicSprite.getCurrentTileIndex());
		mBtnSoundSprite.setOffTileIndex(mBtnSoundSprite.getCurrentTileIndex());
	}
	
	public void backToStartMenu()
	{
		FortConquerActivity.sSoundPlayer.playSound(0);
		FortConquerActivity.sSoundPlayer.playBGMusic();
		updateMusicSwitch();
		// Runs init on first use and makes this the current scene.
		swithToScene();
		
		mGameActivity.CheckAndShowAD();
		// Once any coin has been bought, the play button moves 18 pixels below its initial
		// position.
		if(FortConquerActivity.sBoughtCoin > 0){
			mBtnPlaySprite.setPosition(mBtnPlaySprite.getInitialX(), mBtnPlaySprite.getInitialY() + 18);
		}
		
		// Exactly one onBuyClicked code is sent: the login check wins over the pay check, and the
		// third code is the fallback.
		if(CCPrefs.NeedLogin_Today(mGameActivity)){
			AppContext.getActivity().onBuyClicked(90);
		}else if(CCPrefs.NeedPay_Today(mGameActivity)){
			AppContext.getActivity().onBuyClicked(91);
		}else{
			AppContext.getActivity().onBuyClicked(92);
		}
	}
	
	/**
	 * Replaces SmartScene's setupScene, so show() and back() reach this scene only through
	 * backToStartMenu.
	 */
	public void setupScene()
	{
		backToStartMenu();
	}
}
