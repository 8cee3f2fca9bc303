/*
 * Shows a pause dialog over the game HUD and takes all HUD touches until one of its two buttons is
 * tapped. setupGamePauseMenu pauses the music, stops sounds, hides two highlight sprites, attaches
 * the dialog to GameScene.mHUD, makes itself the HUD's touch listener and freezes mMineSprite;
 * clear() hands the HUD back. onSceneTouchEvent tracks one pressed button at a time through
 * btnChosen, and onClick runs only when the finger lifts on the same button it went down on.
 * Resume restores the running state and music, while Quit goes through mGameScene.back() and marks
 * the game failed.
 */
package com.melverio.fortconquer.scenes;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.scenes.GameScene.GameSceneState;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.Scene.IOnSceneTouchListener;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

public class GamePauseDlg extends GameDlg  implements IOnSceneTouchListener
{
	protected PlistComposedTextureRegion rBtn;
	protected PlistTextureRegion rLPause;
	private PlistTextureRegion rLQuit;
	private PlistTextureRegion rLResume;
	
	private ComposedAnimatedSprite sBtnQuit;
	private ComposedAnimatedSprite sBtnResume;
	
	private Sprite sLPause;
	private Sprite sLQuit;
	private Sprite sLResume;
	
	
	/**
	 * Button under the last ACTION_DOWN, or null; kept until that touch's up event.
	 */
	private ComposedAnimatedSprite btnChosen = null;
	
	protected GameScene mGameScene;
	
	public GamePauseDlg(GameScene theScene)
	{
		super();
		mGameScene = theScene;
		init();
	}
	
	private ComposedAnimatedSprite getChosenBtn(float x, float y)
	{
		// Quit is tested first, so it would win if the two areas ever overlapped.
		if(sBtnQuit.contains(x, y))
			return sBtnQuit;
		else if(sBtnResume.contains(x, y)){
			return sBtnResume;
		}else {
			return null;
		}
	}
	
	private void onClick(ComposedAnimatedSprite theSprite)
	{
		if(theSprite == sBtnResume){
			clear();
			GameScene.mState = GameSceneState.GAME_RUNNING;
			FortConquerActivity.sSoundPlayer.playBGMusic();
			// Undoes the setIgnoreUpdate(true) from setupGamePauseMenu.
			mGameScene.mMineSprite.setIgnoreUpdate(false);
			mGameScene.clearUserUnit();
		} else if(theSprite == sBtnQuit){
			clear();
			mGameScene.back();
			GameScene.mState = GameSceneState.GAME_FAIL;
		}
	}
	
	@Override
	protected void attachEverything() {
		this.attachChild(sGrayCover);
		this.attachChild(sLPause);
		this.attachChild(sBtnQuit);
		this.attachChild(sBtnResume);
		this.attachChild(sLQuit);
		this.attachChild(sLResume);
	}

	public void clear()
	{
		detachSelf();
		// Gives touches back to the game scene and re-registers the two areas that
		// setupGamePauseMenu removed.
		GameScene.mHUD.setOnSceneTouchListener(mGameScene);
		GameScene.mHUD.registerTouchArea(mGameScene.mMainUIBottomSprite);
		GameScene.mHUD.registerTouchArea(mGameScene.mPauseIconSprite);
		
		mGameScene.mGameActivity.CheckAndHideAD();
	}
	
	@Override
	protected void initRegion()
	{
		super.initRegion();
		
		rBtn = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg, "btn_up.png", "btn_down.png");
		rLPause = PlistTextureRegionFactory.createFromAsset(tGameDlg, "z_pause.png");
		rLQuit = PlistTextureRegionFactory.createFromAsset(tGameDlg, "z_quit.png");
		rLResume = PlistTextureRegionFactory.createFromAsset(tGameDlg, "z_resume.png");
	}
	
	@Override
	protected void initSprite() {
		// Centers the title on x = 400: a 200-wide label starts at x = 300.
		sLPause = new Sprite(400 -rLPause.getWidth()/2, 120, rLPause);
		
		// Resume's left edge sits at x = 430 and Quit's right edge at x = 370, so the pair
		// straddles x = 400 with a 60-pixel gap.
		sBtnResume = new ComposedAnimatedSprite(430, 240, rBtn);
		// Quit gets a deep copy of rBtn rather than sharing the region object with the resume
		// button.
		sBtnQuit = new ComposedAnimatedSprite(370 -rBtn.getTileWidth(), sBtnResume.getY(), rBtn.deepCopy());
		
		// Centers each label on its button: a 120-wide button and an 80-wide label give an offset
		// of (120 - 80) / 2 = 20.
		sLQuit = new Sprite(sBtnQuit.getX() + (sBtnQuit.getWidth()-rLQuit.getWidth())/2,
						sBtnQuit.getY() + (sBtnQuit.getHeight()-rLQuit.getHeight())/2, rLQuit);
		sLResume = new Sprite(sBtnResume.getX() + (sBtnResume.getWidth()-rLResume.getWidth())/2,
				sBtnResume.getY() + (sBtnResume.getHeight()-rLResume.getHeight())/2, rLResume);
		
	}

	public boolean onSceneTouchEvent(Scene theScene, TouchEvent theTouchEvent) {
		
		float x = theTouchEvent.getX();
		float y = theTouchEvent.getY();
		
	    // Down picks the button and shows pressed tile 1; later events keep tile 1 while the
	    // finger stays inside and drop to tile 0 when it leaves.
	    if(theTouchEvent.isActionDown()){
	    	btnChosen = getChosenBtn(x, y);
	    	if(btnChosen != null){
	    		btnChosen.setCurrentTileIndex(1);
	    	}
	    } else if(btnChosen != null){
	    	if(btnChosen.contains(x, y)){
	    		// A click needs the up event to land inside the button chosen on down.
	    		if(theTouchEvent.isActionUp()){
	    			onClick(btnChosen);
				}else{
					btnChosen.setCurrentTileIndex(1);
				}
	    	}else{
	    		btnChosen.setCurrentTileIndex(0);
	    	}
	    	
	    	// Every up, inside or not, resets the tile and forgets the button, after any click has
	    	// already run.
	    	if(theTouchEvent.isActionUp()){
	    		btnChosen.setCurrentTileIndex(0);
	    		btnChosen = null;
	    	}
	    }
		// Always consumed, so no touch reaches the game under the dialog.
		return true;
	}
	
	public synchronized void setupGamePauseMenu()
	{
		FortConquerActivity.sSoundPlayer.pauseBGMusic();
		FortConquerActivity.sSoundPlayer.stopAllSounds();
		
		mGameScene.mLaneHLSprite.setVisible(false);
		mGameScene.mRadarHLSprite.setVisible(false);
		
		mGameScene.clearUserUnit();

		// Detaching first lets the dialog be attached to the HUD even if it still has a parent.
		detachSelf();
		setPosition(0.0f, 0.0f);

		GameScene.mHUD.attachChild(this);
		// The bottom UI stops taking touches while the game is paused.
		GameScene.mHUD.unregisterTouchArea(mGameScene.mMainUIBottomSprite);
		// clear() registers the icon again on Resume.
		GameScene.mHUD.unregisterTouchArea(mGameScene.mPauseIconSprite);
		GameScene.mHUD.setOnSceneTouchListener(this);
		
		// Stops the mine sprite's updates until Resume.
		mGameScene.mMineSprite.setIgnoreUpdate(true);
	}
	
	/**
	 * The loss dialog is the result dialog's fail layer, with its Retry.
	 */
	public void setupGameOverMenu()
	{
		mGameScene.mStageCompleteDlg.setupLevelCompleteMenu();
	}
	
}
