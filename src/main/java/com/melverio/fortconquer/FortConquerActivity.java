/*
 * Hosts the AndEngine game and keeps its shared state in static fields so other classes can reach
 * scenes, coins and stage without holding a reference. onCreate sets the locale, reads saved
 * progress and builds the sound player. onLoadEngine sets up an 800x480 landscape camera, and
 * onLoadScene shows the logo scene. startInitThread later runs initializeGame on the update
 * thread, which builds the scenes, pools, texture managers and player in dependency order. onPause
 * and onResume toggle flags that make Back a no-op while textures count as unloaded, and onDestroy
 * uses reflection to unload textures and null references.
 */
package com.melverio.fortconquer;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melverio.andplugin.BitmapTextureAtlasSource;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.kits.GreedPool;
import com.melverio.fortconquer.kits.ObjectPool;
import com.melverio.fortconquer.layer.ComfirmDlg;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.scenes.ArenaScene;
import com.melverio.fortconquer.scenes.CoinStoreScene;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.scenes.GameSceneTextureMgr;
import com.melverio.fortconquer.scenes.LogoScene;
import com.melverio.fortconquer.scenes.ShopScene;
import com.melverio.fortconquer.scenes.SmartScene;
import com.melverio.fortconquer.scenes.StartMenuScene;
import com.melverio.fortconquer.scenes.StatusScene;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;
import com.melverio.fortconquer.scenes.UnitEvolveScene;
import com.melverio.fortconquer.scenes.UnitSelectScene;
import com.melverio.fortconquer.scenes.UpgradeScene;
import com.melverio.fortconquer.sounds.SoundPlayer;
import com.melverio.fortconquer.stages.StageData;
import com.melverio.fortconquer.units.BlankCard;
import com.melverio.fortconquer.units.Mineral;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.UnitMotion;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.atlas.ITextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public abstract class FortConquerActivity extends MelverioGameActivity {
	
	public interface IntegrationConstant {
		public static final int SHOP_ITEM_NUMBER = 6;
	}
	
	/**
	 * The camera's logical size; initializeGame compares the real screen aspect to 5:3, which is
	 * 800/480.
	 */
	public static final int CAMERA_WIDTH = 800;
	public static final int CAMERA_HEIGHT = 480;
		
	public static final int DLG_CANNOT_CONNECT_ID = 123;
	public static final int DLG_BILLING_NOT_SUPPORTED_ID = 124;

	public static final String GA_ID = "UA-00000000-0";
	public static String PACKAGE_NAME = "com.melverio.fortconquer";

	/**
	 * Assigned only in initializeGame and null until then; storeBuyCoin dereferences mGameScene
	 * for coin type 3.
	 */
	public static GameScene mGameScene = null;
	public static StartMenuScene mStartMenuScene = null;
	public static ArenaScene mArenaScene = null;
	public static StatusScene mStatusScene = null;
	
	protected static RelativeLayout adLayout;
	
	public static int[] sBestScore;
	public static int sBoughtCoin = 0;
	public static int sTotalCoin = 0;
	/**
	 * Set by loadPrefs to one past the levels passed in world 0; for example, 3 passed gives stage
	 * 4.
	 */
	public static int sCurrentStage = 1;
	public static int sCurrentWorld = 0;
	
	public static SmartScene sCurrentScene = null;
	public static SoundPlayer sSoundPlayer;
	public static int mCurrentScore = 0;
	public static boolean bHasRecord = true;
	
	/**
	 * adLayout may be null, so each ad runnable checks it before touching the view; all of them
	 * must run on the UI thread.
	 */
	public static final Runnable showAdRunnable = new Runnable() {
		@Override
		public void run() {
			if(adLayout != null){
				adLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	
	protected static final Runnable hideAdRunnable = new Runnable() {
		@Override
		public void run() {
			if(adLayout != null){
				adLayout.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Reuses the current layout params, adds bottom alignment and assigns them back, since
	 * setLayoutParams is what requests a new layout.
	 */
	protected static final Runnable setAdLBRunnable = new Runnable() {
		@Override
		public void run() {
			if(adLayout != null){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)adLayout.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				adLayout.setLayoutParams(params);
			}
		}
	};
	
	protected SmoothCamera mCamera;
	protected BitmapTextureAtlas mFontTexture;
	
	LogoScene mLogoScene;
	public StageData mStageData;
	public Player mPlayer;
		
	public UnitSelectScene mUnitSelectScene;
	public UnitEvolveScene mUnitEvolveScene;
	protected int TextureCount = 0;
	/**
	 * True from construction until initActivity, and again from onPause until onResume; while it
	 * is true onKeyDown swallows Back.
	 */
	private boolean bGameTexturesUnloaded = true;
	/**
	 * Makes the onPause and onResume work run once per pause cycle even if either is called twice.
	 */
	private boolean bActivityPaused = false;

	public CoinStoreScene mCoinStoreScene;
	public ShopScene mShopScene;
	public UpgradeScene mUpgradeScene;
	
	public BitmapTextureAtlasSource mDiscountPost;
	
	/**
	 * The entity the guide arrow points at.
	 */
	public IEntity mGuideTarget;
	public SmartScene mHomeScene;
	
	Handler mHandler = new Handler();
	
	// Releases and nulls every non-final reference field of the object via reflection.
	private void cleanChildren(Object o) {
		if (o != null) {
			Field[] fields = o.getClass().getDeclaredFields();
			
			for (Field field : fields) {
				if (!Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					try {
						if (!field.getType().isPrimitive()) {
							cleanInstance(field.get(o), false);
							field.set(o, null);
						}		
					} catch (Exception e) {
						e.printStackTrace();
					} 
					
				}
			}
		}
	}
	
	/**
	 * Picks the cleanup by type. A scene is emptied and its textures are unloaded through the
	 * engine's texture manager, and an entity is detached from its parent. An atlas has its
	 * sources cleared, and lists and arrays are cleaned element by element and then emptied.
	 * SmartScene must be tested before IEntity because a scene is also an entity and would
	 * otherwise only be detached. With recursive set, the object's own fields are nulled
	 * afterwards.
	 */
	private void cleanInstance(Object o, boolean recursive) {
		if (o != null) {
			if (o instanceof SmartScene) {
				SmartScene scene = (SmartScene) o;
				scene.detachChildren();
				scene.clearChildScene();
				scene.clearTouchAreas();
				scene.clearUpdateHandlers();
				scene.clearEntityModifiers();
				if (scene.mTexturesAL != null) {
					for (int i = 0; i < scene.mTexturesAL.size(); i++) {
						BitmapTextureAtlas t = (BitmapTextureAtlas)scene.mTexturesAL.get(i);
						t.clearTextureAtlasSources();
						this.mEngine.getTextureManager().unloadTexture(t);
					}
					// Runs only when the scene holds a texture list, so scenes without one keep
					// their field references.
					cleanChildren(scene);
				}
				
			} else if (o instanceof IEntity) {
				IEntity entity = (IEntity) o;
				entity.detachSelf();
			} else if (o instanceof ITextureAtlas) {
				((ITextureAtlas)o).clearTextureAtlasSources();
			} else if (o instanceof List) {
				List l = (List) o;
				for (int i = 0; i < l.size(); ++i) {
					cleanInstance(l.get(i), false);
				}
				// Elements are cleaned before clear() so nested entities are detached before the
				// list drops them.
				l.clear();
			} else if (o instanceof Object[]) {
				Object[] array = (Object[]) o;
				for (int i = 0; i < array.length; ++i) {					
					cleanInstance(array[i], false);
					array[i] = null;
				}
			}
			
			if (recursive) {
				cleanChildren(o);
			}
		}
		
	}
	
	// Releases and nulls every static non-final reference field of the class.
	private void cleanStatic(Class cls) {
		if (cls != null) {
			Field[] fields = cls.getDeclaredFields();
			for (Field field : fields) {
				if (Modifier.isStatic(field.getModifiers()) &&
				  !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					try {
						if (!field.getType().isPrimitive()) {
							cleanInstance(field.get(null), false);
							field.set(null, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
		}
	}


	/**
	 * Clears the unloaded flag so Back is handled again, and centres the camera on (400, 240) so
	 * the view's top-left sits at the origin.
	 */
	private void initActivity(){
		
		this.bGameTexturesUnloaded = false;
		
		this.mCamera.setCenterDirect(CAMERA_WIDTH / 2, CAMERA_HEIGHT / 2);
		
	}
	

	private synchronized void loadPrefs(){
		sBoughtCoin = CCPrefs.getSafeInt(this, "bought_coin");

		bHasRecord = CCPrefs.getRecord(this);
		
		// getLevelPassed for world 0 plus one gives the next stage to play.
		sCurrentStage = CCPrefs.getLevelPassed(this, 0) + 1;
		
		Player.loadPrefs();
	}
	
	@Override
	public Engine onLoadEngine() {
		bActivityPaused = false;
		// Arguments: an origin of 0,0, the camera size, a maximum pan speed of 1000 on each axis,
		// and a maximum zoom change of 1.0.
		this.mCamera = new SmoothCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT,  1000, 1000, 1.0f);

		// FillResolutionPolicy stretches to the whole screen without keeping the aspect ratio;
		// initializeGame therefore computes a vertical makeup scale.
		final EngineOptions engineOptions = new EngineOptions(true, 
				ScreenOrientation.LANDSCAPE, 
				new FillResolutionPolicy(), this.mCamera);
		engineOptions.setNeedsSound(true);
		engineOptions.setNeedsMusic(true);
		
		// Touch events are delivered on the update thread so handlers don't race scene updates.
		engineOptions.getTouchOptions().setRunOnUpdateThread(true);
		
		engineOptions.getRenderOptions().disableExtensionVertexBufferObjects();
		return new Engine(engineOptions);
	}

	@Override
	public void onLoadResources() {

		// onLoadScene dereferences mLogoScene, so it must be created here first.
		mLogoScene = new LogoScene(this);
		mLogoScene.init();
	}

	@Override
	public void onLoadComplete() {
	}
		
	@Override
	public Scene onLoadScene() {
		mLogoScene.loadTexture();
		mLogoScene.animate();
		
		return mLogoScene;
	}

	/**
	 * Called through startInitThread on the update thread.
	 */
	protected void initializeGame(){
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scale = 0f;
		// Long side over short side, divided by 5/3. For example, 1280x720 gives 1.778 / 1.667 ≈
		// 1.067, while 800x480 gives 1.0.
		if(dm.widthPixels > dm.heightPixels){
			scale = (float) dm.widthPixels / dm.heightPixels;
		}else{
			scale = (float) dm.heightPixels / dm.widthPixels;
		}
		scale = scale / (5f/3f);
		AppContext.setScaleYMakeup(scale);
		
		GameDlg.initTexture();
		ComfirmDlg.initTexture();
		
		// The game scene must exist before StageData and createPlayer below, which both receive
		// it.
		mStartMenuScene = new StartMenuScene(this);
		mUnitSelectScene = new UnitSelectScene(this);
		mHomeScene = mUnitSelectScene;
		mUnitEvolveScene = new UnitEvolveScene(this);
		mGameScene = new GameScene(this);
		mCoinStoreScene = new CoinStoreScene(this);
		mUpgradeScene = new UpgradeScene(this);
		mShopScene = new ShopScene(this);
		mStatusScene = new StatusScene(this);
		mArenaScene = new ArenaScene(this);
		
		// Empties all pools before BlankCard and Mineral initialise theirs, so a second run starts
		// fresh.
		ObjectPool._pools.clear();
		
		BlankCard.initPool();
		Mineral.initPool();
		Guide.reinit();		
		
		GameSceneTextureMgr.mTexturesAL = null;
		UICommonTextureMgr.init();
		ComfirmDlg.reinit();	
				
		this.mStageData = new StageData(mGameScene, sCurrentStage);
		
		initActivity();
		
		mStartMenuScene.init();
		
		// The activity reference is set before the texture calls, which follow in this order.
		GameSceneTextureMgr.mGameActivity = this;
		GameSceneTextureMgr.initUnitTextures();
		GameSceneTextureMgr.createUnitTextureRegions();
		GameSceneTextureMgr.initTextures();
		GameSceneTextureMgr.initTextureRegions();
		UnitMotion.init(this);
		
		createPlayer();
		
		// Re-reads purchased coins, and creates ads only when the count is zero or less.
		sBoughtCoin = CCPrefs.getSafeInt(this, "bought_coin");
		if(sBoughtCoin <= 0){
			createAds();
		}
		runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				"hello".trim();
			}
		});
		
	}
		
	protected void createAds(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	public void initLocale()
	{
		AppContext.setLocale(2);
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		AppContext.setActivity(this);
		super.onCreate(savedInstanceState);
		
		initLocale();
		loadPrefs();
		
		sSoundPlayer = new SoundPlayer(this);
		// Sound and music settings are applied once, at creation.
		sSoundPlayer.setSoundEnabled(CCPrefs.isSoundEnabled(this));
		sSoundPlayer.setMusicEnabled(CCPrefs.isMusicEnabled(this));
		
		// Makes the hardware volume keys adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		DataProvider.init(this);
	}

	@Override
	protected void onDestroy() {
		// Textures in the current list are unloaded before cleanStatic nulls that static list,
		// after which they could no longer be reached.
		if (SmartScene.sCurrentTexturesAL != null) {
			for (int i = 0; i < SmartScene.sCurrentTexturesAL.size(); ++i) {
				Texture t = (Texture) SmartScene.sCurrentTexturesAL.get(i);
				AppContext.unloadTextures(t);
			}
		}
		cleanStatic(SmartScene.class);
		cleanStatic(UICommonTextureMgr.class);
		cleanStatic(GameSceneTextureMgr.class);
		cleanStatic(UnitMotion.class);
		
		cleanStatic(BlankCard.class);
		cleanInstance(sSoundPlayer, true);
		cleanInstance(mPlayer, true);
		// Only fields declared in this class are nulled, so the base class's engine is still there
		// for super.onDestroy.
		cleanInstance(this, true);
		GreedPool.resetAll();
		ObjectPool._pools.clear();
		Guide.clear();
		
		// AppContext is cleared last because unloadTextures above still uses it.
		cleanStatic(AppContext.class);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {

		// While textures count as unloaded, Back is consumed and ignored. Otherwise the current
		// scene, cast to SmartScene, handles it first. With no scene the key is reported as
		// unhandled.
		if(pKeyCode == KeyEvent.KEYCODE_BACK && pEvent.getAction() == KeyEvent.ACTION_DOWN) {
			if (bGameTexturesUnloaded) {
				return true;
			}

			if (this.mEngine.getScene() != null) {
				
				if(((SmartScene)this.mEngine.getScene()).onKeyDown(pKeyCode, pEvent)){
					return true;
				}
				return super.onKeyDown(pKeyCode, pEvent);
			}
			return false;
		}
		return super.onKeyDown(pKeyCode, pEvent);
	}
		
	public void CheckAndHideAD()
	{
	}
	
	public void CheckAndShowAD()
	{
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryLogHelper.logInstallReferrer(this);
	}

	@Override
	public void onStop() {
		super.onStop();

	}
	
	public void openMoreGameInterval()
	{
	
	}
	
	public void openMoreGameScreen()
	{
	
	}
	
	public void openRateScreen()
	{
		
	}
	
	@Override
	protected void onPause() {
		
		// Sounds stop on every call, even repeated ones.
		sSoundPlayer.stopAllSounds();
		if (!bActivityPaused) {
			bActivityPaused = true;
			this.bGameTexturesUnloaded = true;
			// The game scene is paused only when the stage data reports more than zero time slots.
			if(mGameScene != null && StageData.mTotalTimeSlot > 0){
				mGameScene.onPause();
			}			
		}
		super.onPause();		
	}

	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// On API 14 and later, dims the system bars before the base resume.
		if (Build.VERSION.SDK_INT >= 14) {
			mRenderSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		super.onResume();
		
		if (bActivityPaused) {
			bActivityPaused = false;
			this.bGameTexturesUnloaded = false;
			// Pools are reset only after a real pause.
			GreedPool.resetAll();
		}
	}
	
	public void startInitThread() {
		// The new thread only posts initializeGame to the update thread, so scene creation runs
		// there and does not race the update loop.
		Thread loadThread = new Thread(new Runnable() {	
			@Override
			public void run() {
				runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						initializeGame();
					}
				});
			}
		});
		loadThread.start();
	}
	
	public void checkPurchaseSupportted() {
	}
	
	public abstract void onBuyClicked(int which);
	
	public void setADLeftBottom() {
		runOnUiThread(setAdLBRunnable);
		
	}
	
	/**
	 * Rewards are granted only when resultCode is 1; for example, type 3 gives 1000 coins and 20
	 * crystals and revives the player. Any other result for type 3 makes the player lose, and
	 * unknown types change nothing.
	 */
	public final void storeBuyCoin(int coinType, int resultCode) {
		
		if (resultCode == 1) {
			if (coinType == 1) {
				Player.changeCoins(5000);
			} else if (coinType == 2) {
				Player.changeCrystals(50);
			} else if (coinType == 3) {
				Player.changeCoins(1000);
				Player.changeCrystals(20);
				mGameScene.revive();								
			} else if (coinType == 4) {
				Player.changeCoins(3000);
				Player.changeCrystals(30);
				CCPrefs.SetPay_Today(this);
			} else if (coinType == 5) {
				Player.changeCoins(3000);
				Player.changeCrystals(25);
			} else if (coinType == 6) {
				Player.changeCoins(3000);
				Player.changeCrystals(25);
			} else if (coinType == 90) {
				Player.changeCoins(100);
				Player.changeCrystals(1);
				CCPrefs.SetLogin_Today(this);
			} else if (coinType == 1001) {
				Player.changeCoins(500);
				Player.changeCrystals(5);
			}
		} else {
			if(coinType == 3) {
				mGameScene.playerLost();
			}
		}
	}
	
	public abstract boolean onBuyBacked();
	
	public void setPostData(byte[] data) {
		// A null argument is ignored and leaves any earlier post in place.
		if (null!=data) {
			mDiscountPost = new BitmapTextureAtlasSource(data);	
		}
	}
	
	public void createPlayer() {
		// Needs mGameScene and mStageData already set, which initializeGame ensures by calling
		// this last.
		this.mPlayer = new Player(mGameScene, mStageData);
		this.mPlayer.genCards();
	}
	
	public abstract ShopItem[] getShopItems();
	
	public SmoothCamera getCamera() {
		return mCamera;
	}
	
	public void showAdvirtise() {
		runOnUiThread(showAdRunnable);
	}
	
	public boolean isTutorialCompleted() {
		return Guide.hasGuideDone();
	}
	
	/**
	 * Every target of the start menu begins at the troop selection.
	 */
	public void gotoScene(int scene) {
		mUnitSelectScene.setupScene();
	}
	
	/**
	 * A new player starts at the troop selection too, where the tutorial shows its first steps.
	 */
	public void startIntro(int scene) {
		gotoScene(scene);
	}
	
	public void setupGameScene(boolean fromUnitSelect) {
		// fromUnitSelect is ignored; every call starts the next stage.
		mGameScene.startNextStage();
	}
	
	public void showUpgradeDlg() {
		mUpgradeScene.setupScene();
	}
	
	public void showEvolveDlg() {
		mUnitEvolveScene.setupScene();
	}
	
	/**
	 * A short message, shown on the UI thread.
	 */
	public void showPostDlg(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(FortConquerActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * The in-battle offer (81, or 82 priced at cost) is put to the store under its kind.
	 */
	public void createQuickBuyDialog(int kind, int cost) {
		onBuyClicked(kind);
	}
	
	@Override
	public Engine getEngine(){
		return this.mEngine;
	}	
}
