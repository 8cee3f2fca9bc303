/*
 * Base for the game's scenes: init() builds a scene once through six abstract steps in a fixed
 * order, and swithToScene() makes it the engine's current scene. A switch lets onSwitchIn veto the
 * move, then swaps textures against the static list sCurrentTexturesAL that every scene shares. It
 * calls onSwitchOut on the old scene and afterSwitchIn on the new one, and restarts mLoadTrigger,
 * whose callbacks reach loadTexture() and onLoadDone(). The scene that was current at the switch
 * is kept in from, so back() can set it up again.
 */
package com.melverio.fortconquer.scenes;

import android.view.KeyEvent;

import com.melverio.andplugin.modifier.TriggerModifier;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.FortConquerActivity;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.FadeOutModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.util.modifier.IModifier;

public abstract class SmartScene extends Scene{

	public FortConquerActivity mGameActivity;
	/**
	 * Scene that was current when this one last switched in; null until then.
	 */
	private SmartScene from = null;
	public boolean mbInitialized;
	
	/**
	 * Textures of the scene switched in last, shared by all subclasses.
	 */
	public static ArrayList sCurrentTexturesAL = null;
	public ArrayList mTexturesAL;
	
	protected final TriggerModifier mLoadTrigger = new TriggerModifier(10, new TimerCallback(){
		public void onTimePassed() {
			onLoadDone();
		}
	},
	new TimerCallback(){
		public void onTimePassed() {
			loadTexture();
		}
	});
	
	protected SmartScene(FortConquerActivity theGameActivity) {
		mGameActivity = theGameActivity;
		mbInitialized = false;
	}
	
	public void init(){
		// The guard lets each swithToScene call init while building only once; regions need their
		// textures and sprites their regions, hence the order.
		if(!mbInitialized){
			initTextures();
			initTextureRegions();
			
			createBGAndSprites();
			
			attachEverything();
			
			registerTouchAreas();
			
			registerHandlers();
			
			mbInitialized = true;		
		}
	}
	
	protected abstract void createBGAndSprites();
	protected abstract void attachEverything();
	protected abstract void initTextureRegions();
	protected abstract void initTextures();
	protected abstract void registerTouchAreas();
	protected abstract void registerHandlers();
	
	private void swapInNewTexture(ArrayList newTexturesAL) {
		// Same list object: nothing to unload or load.
		if(sCurrentTexturesAL == newTexturesAL){
			return;
		}
		
		if(sCurrentTexturesAL != null){
			for(int i = 0; i < sCurrentTexturesAL.size(); i++){
				// Textures the new list also holds stay loaded, so a texture shared by both scenes
				// survives the swap.
				if(!newTexturesAL.contains(sCurrentTexturesAL.get(i))){
					mGameActivity.getEngine().getTextureManager().unloadTexture(
							(ITexture)sCurrentTexturesAL.get(i));
				}
			}
		}
		
		for(int i = 0; i < newTexturesAL.size(); i++){
			mGameActivity.getEngine().getTextureManager().loadTexture(
					(ITexture)newTexturesAL.get(i));
		}
		sCurrentTexturesAL = newTexturesAL;
	}
	
	public void loadTexture(){
		swapInNewTexture(mTexturesAL);
	}
	
	/**
	 * Returning false cancels the switch, after init has already run.
	 */
	public boolean onSwitchIn(SmartScene from){
		return true;
	}
	
	public void onSwitchOut(SmartScene to){}
	
	public void onLoadDone(){}
	
	public void afterSwitchIn(SmartScene from){}
	
	public void setupScene(){
		swithToScene();
	}
	
	public void show(){
		setupScene();
	}
	
	/**
	 * A tip that stays a second, then rises and fades out, and leaves the scene.
	 */
	public void showFloating(String text, int x, int y){
		final Text tip = new Text(x, y, UICommonTextureMgr.fTotalCoin, text);
		attachChild(tip);
		tip.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1), new ParallelEntityModifier(
				new MoveByModifier(0.5f, 0, -20), new FadeOutModifier(0.5f, new IEntityModifierListener() {
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						tip.detachSelf();
					}
				}))));
	}
	
	@Override
	public synchronized void attachChild(IEntity entity) {
		entity.detachSelf();
		super.attachChild(entity);
	}	

	@Override
	public synchronized boolean attachChild(IEntity pEntity, int pZIndex) {
		// The index is clamped to the child count: with 3 children, 7 becomes 3.
		pEntity.detachSelf();
		// A z-index past the last child puts the entity on top.
		return super.attachChild(pEntity, Math.min(pZIndex, getChildCount()));
	}
	
	public final void swithToScene(){
		init();
		
		// Read before sCurrentScene changes; back() returns to this scene.
		from = FortConquerActivity.sCurrentScene;
		if(onSwitchIn(from)){

			swapInNewTexture(mTexturesAL);
			
			mGameActivity.getEngine().setScene(this);
			
			// Skips onSwitchOut when no scene was current or the scene is switching to itself.
			if(from != null && from != this){
				FortConquerActivity.sCurrentScene.onSwitchOut(this);
			}		
			FortConquerActivity.sCurrentScene = this;
			
			afterSwitchIn(from);
			// The reset lets the trigger run again on every switch, not only the first.
			mLoadTrigger.reset();
			registerEntityModifier(mLoadTrigger);
			
		}
	}
	
	public final void back(){
		// Does nothing if this scene never switched in from another.
		if(from != null){
			from.setupScene();
		}
	}
	
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);
	
	public abstract boolean IsTexturesLoaded();
	
	public String getString(String format, Object...args){
		return AppContext.getString(format, args);
	}
	
	public String getString(int resId){
		return mGameActivity.getString(resId);
	}
}
