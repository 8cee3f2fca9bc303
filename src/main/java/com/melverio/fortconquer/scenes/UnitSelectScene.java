/*
 * Runs the pre-battle screen where the player moves cards from a paged grid into a row of up to
 * six slots. updateCards rebuilds the grid from the player's card list: it keeps scaled copies in
 * mAllCards, pads them to whole pages with pooled BlankCards and attaches only the current page to
 * msCardsLayer. Touching a grid card calls onChooseCard, which appends a copy to the player's
 * chosen list and shades the grid card with a pooled gray cover. Touching a filled slot calls
 * onCardDechoose, which undoes both steps. updateChosenCards lays out the chosen list and switches
 * the start button between starting the battle and a selection prompt. The sprites are built from
 * the regions that initTextureRegions fills in, so texture setup has to run before
 * createBGAndSprites, attachEverything and registerTouchAreas.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.FlurryLogHelper;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.component.CoinBarEntity;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.kits.NumberSprite;
import com.melverio.fortconquer.layer.ComfirmDlg;
import com.melverio.fortconquer.units.BlankCard;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.Scene.IOnSceneTouchListener;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class UnitSelectScene extends SmartScene implements IOnSceneTouchListener  {
	/**
	 * One grid page holds two rows of CARD_NUM_PER_ROW cards; updateCards takes the column from
	 * idx % 4 and the row from idx / 4.
	 */
	private static final int NUM_PER_PAGE = 8;
	private static final int CARD_NUM_PER_ROW = 4;
	public static final String SHOW_DISCOUNT_PIC_TIME = "discount.showTime";

	/**
	 * Zero-based index of the grid page on show; updateCards adds the arrow's delta and clamps the
	 * result to 0..maxPage.
	 */
	int _page = 0;

	protected PlistTexture mUnitSelectTexture;
	
	private BitmapTextureAtlas mtDiscount;
	
	private PlistTextureRegion mrLUnlock;

	
	protected SmartEntity mUnitChosenLayer;
	protected SpriteBackground mUnitSelectBg;
	 
	
	private PlistTextureRegion mrLTitle;
	private PlistTextureRegion mrBottomFrame;
	private PlistComposedTextureRegion mrCardSlot;
	 
	private PlistComposedTextureRegion mrBtnArrow;
	private PlistComposedTextureRegion mrBtnUpgrade;
	private PlistComposedTextureRegion mrBtnMarket;
	private PlistComposedTextureRegion mrBtnEvolve;
	private PlistTextureRegion mrIconCircle;
	private PlistTextureRegion mrTipChoose;
	private TextureRegion mrDiscount;
	
	private ComposedAnimatedButton msBtnUpgrade;
	private ComposedAnimatedButton msBtnMarket;
	private ComposedAnimatedButton msBtnEvolve;
	private ComposedAnimatedButton msArrowL;
	private ComposedAnimatedButton msArrowR;
	
	private PlistComposedTextureRegion mrBtnStart;
	Sprite msTipsNoChoose;
	
	 
	private Sprite msIconCircle;
	private Sprite msBottomFrame;
	private Sprite msLTitle;
	private Sprite msDiscountPost;
	private Rectangle msPostBg;
	private CoinBarEntity msCoinBar;
	private Sprite msLUnlock;
	private Sprite msLNew;
	
	private ComposedAnimatedButton msBtnStart;
	
	
	private SmartEntity msUILayer;
 	private SmartEntity msCardsLayer;
	 
	private BitmapTextureAtlas commonFontTexture;
	private Font commonFont;
	private Sprite msLStage;
	private NumberSprite msStageNumber;
	
	/**
	 * Looping pulse for the "new" badge, built once in createUI and reset each time the scene is
	 * set up.
	 */
	public LoopEntityModifier mmLNew;
	SequenceEntityModifier mmNoChooseTip;
	
 
	
	/**
	 * Six slot buttons; slot i lies under the i-th chosen card and shows the lock frame when i is
	 * at or beyond the player's bag number.
	 */
	ComposedAnimatedButton[] msCardSlot;
	/**
	 * The scene's scaled copies of the player's cards, sorted and followed by BlankCard padding.
	 * Membership is tested with contains and indexOf, so whether a copy matches its source card
	 * depends on Card's equals.
	 */
	List mAllCards = new ArrayList();
	
	public UnitSelectScene(FortConquerActivity activity){
		super(activity);
		// With binding on, the move and up events of a gesture go to the area or scene listener
		// that took the down event.
		setOnAreaTouchTraversalFrontToBack();

		setTouchAreaBindingEnabled(true);
		setOnSceneTouchListenerBindingEnabled(true);
 	}
	
	/**
	 * Listener callback; returning true consumes any touch that reaches the scene without hitting
	 * a registered area.
	 */
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		return true;
	}

	/**
	 * On a press, when no discount post is on screen and the guide is visible at step 13, it
	 * switches to step 12, saves and hides the guide, then passes the event to the normal scene
	 * dispatch.
	 */
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		if(pSceneTouchEvent.isActionDown()){
			if(msPostBg == null || !msPostBg.hasParent()) {
				if(!Guide.isHide() ){
					switch (Guide.getCurrentStep()) {
					case 13:
						Guide.showGuide(12);
						Guide.saveProgress();
						Guide.hide();
					}
				} 
			}
		}
		return super.onSceneTouchEvent(pSceneTouchEvent);
	}

	@Override
	public boolean IsTexturesLoaded(){
		// Ready only when this scene's plist texture exists and is in hardware and the shared
		// dragon-wing textures from GameSceneTextureMgr are loaded too.
		return  (mUnitSelectTexture != null && mUnitSelectTexture.isLoadedToHardware()) && GameSceneTextureMgr.mDragonWingTextures.isLoadedToHardware();
	}

	@Override
	public void afterSwitchIn(SmartScene lastScene) {
		// Only a guide step below 1 passes both tests; the guide is then jumped to step 0.
		if(Guide.getCurrentStep() < 1 && Guide.getCurrentStep() < 13){
			Guide.jump(0);
		}
	}
	
	/**
	 * Attach order sets draw order. Chosen cards sit above the slots, and the arrows, stage
	 * labels, tip and "new" badge draw over everything else.
	 */
	protected void attachEverything() {
		 
		attachChild(msUILayer);
		{
			msUILayer.attachChild(msCoinBar);
			msUILayer.attachChild(msCardsLayer);
			msUILayer.attachChild(msLTitle);
			msUILayer.attachChild(msBottomFrame);
			
			msUILayer.attachChild(msIconCircle);
			msUILayer.attachChild(msBtnMarket);
			msUILayer.attachChild(msBtnEvolve);
			msUILayer.attachChild(msBtnUpgrade);
			
			msUILayer.attachChild(msBtnStart);
			for(int i = 0; i < msCardSlot.length; i++){
				msUILayer.attachChild(msCardSlot[i]);
			}
			
			msUILayer.attachChild(mUnitChosenLayer);
			
			msUILayer.attachChild(msArrowL);
			msUILayer.attachChild(msArrowR);
			msUILayer.attachChild(msLStage);
			msUILayer.attachChild(msStageNumber);
			msUILayer.attachChild(msTipsNoChoose);
			msUILayer.attachChild(msTRscSpeed);
			
			
			msUILayer.attachChild(msLNew);
			
			msTipsNoChoose.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
			msTipsNoChoose.setAlpha(0f);
		}
	}

	protected void createBGAndSprites() {
		setBackground(UICommonTextureMgr.sBackground);
		createUI();
	}
	
	/**
	 * Pixel layout. CARDS holds offsets inside the grid layer, with X_MG and Y_MG as column and
	 * row pitch. CARDS_CHOSEN is shared by slots and chosen cards, so each chosen card lands on
	 * its slot. CARD_LAYER places the grid layer.
	 */
	public interface POS{
		public interface CARDS{
			int X= 23;
			int Y= 5;
			int X_MG = 100;
			int Y_MG = 150;
		};
		public interface CARDS_CHOSEN{
			int X= 238;
			int Y= 399;
			int X_MG = 75;
		};
		public interface CARD_LAYER{
			int X= 35;
			int Y= 80;
		}
	};
	
	/**
	 * Builds the entities without attaching them. For example, slot i goes to x = 238 + 75·i, so
	 * slot 5 sits at 613.
	 */
	private void createUI(){
		msUILayer = new SmartEntity(0, 0);
		mUnitChosenLayer = new SmartEntity(0, 0);
		msLTitle = new Sprite(60, 20, mrLTitle);
 
		msCoinBar = new CoinBarEntity(this, 2);
		msCardSlot = new ComposedAnimatedButton[6];
		
		msTRscSpeed = new ChangeableText(0, 422, commonFont, "", 16);
		for(int i = 0; i < msCardSlot.length; i ++){
			final int index = i;
			// A slot holding a chosen card dechooses it, an empty unlocked slot ignores the tap,
			// and a locked slot opens the unlock dialog.
			msCardSlot[i] = new ComposedAnimatedButton(POS.CARDS_CHOSEN.X +i*POS.CARDS_CHOSEN.X_MG, POS.CARDS_CHOSEN.Y, mrCardSlot.deepCopy(), new Runnable() {
				public void run() {
					List chosenCards = mGameActivity.mPlayer.getChosenCards();
					if(index < chosenCards.size()){
						onCardDechoose((Card) chosenCards.get(index));
					}else if(index >= mGameActivity.mPlayer.getBagNumber()){
						// a locked slot offers the next slot for coins
						bIsShowingDialog = true;
						ComfirmDlg.showDialog(UnitSelectScene.this, 5, null, mTaskUnlock);
					}
				}
			});
			msCardSlot[i].setEnableAnimated(false);
		}
		
		msBottomFrame = new Sprite(0, 385, mrBottomFrame);
 		msCardsLayer = new SmartEntity(POS.CARD_LAYER.X, POS.CARD_LAYER.Y){
			// only cards may be attached to this layer
			public boolean canAttachChild(IEntity entity){
				return (entity instanceof Card || entity instanceof BlankCard) ;
			}
			// A touch hits the layer only on a real card of the page, and a press chooses it.
			Card cardAt(float x, float y){
				for(int i = 0; i < getChildCount(); i++){
					// canAttachChild admits only Card or BlankCard, so any child that is not a
					// BlankCard can be cast to Card.
					if(!(getChild(i) instanceof BlankCard) && ((Card) getChild(i)).contains(x, y)) return (Card) getChild(i);
				}
				return null;
			}
			// The registered touch area's hit test becomes the union of the page's real cards, so
			// touches on gaps and blanks miss the layer.
			public boolean contains(float x, float y){
				return cardAt(x, y) != null;
			}
			// Returns true for every event routed here, but only a down event on a card chooses
			// it.
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY){
				Card card = cardAt(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
				if(pSceneTouchEvent.isActionDown() && card != null) onChooseCard(card);
				return true;
			}
		};
		
 		msIconCircle = new Sprite(500, 90, mrIconCircle);
 		
 		msLStage = new Sprite(13, 400, UICommonTextureMgr.rLStage);
 		msStageNumber = new NumberSprite(5, 440, UICommonTextureMgr.rNStage, 4, true);
 		
 		createBtns();
 		msTipsNoChoose = new Sprite(260, 420, mrTipChoose);
 		 
 		// The badge is placed relative to the market button, so createBtns must already have run.
 		msLNew =new Sprite(msBtnMarket.getX() + 75, msBtnMarket.getY() - 5, UICommonTextureMgr.rLNew);
 		// The label is a child of a slot, so its position is centred horizontally in a slot tile
 		// and sits 5 px above the tile's bottom.
 		msLUnlock = new Sprite((mrCardSlot.getTileWidth() - mrLUnlock.getWidth()) /2, mrCardSlot.getTileHeight() - mrLUnlock.getHeight() - 5, mrLUnlock);

 		// Shrinks to 0.75 over 0.25 s and grows back, repeating.
 		mmLNew =  new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.25f, 1, 0.75f),new ScaleModifier(0.25f, 0.75f,  1)));
	}


	
	/**
	 * Places three buttons around the centre (x, y) of the icon circle, using a radius of a third
	 * of its width. Upgrade goes down-right at (x + √3/2·r, y + r/2 + 20), evolve mirrors it on
	 * the left, and market sits above at y − r·√3/2.5. For a circle 300 wide (r = 100), upgrade's
	 * centre is about +86.6, +70 from the circle's centre.
	 */
	private void createBtns() {
		
		float x = msIconCircle.getX() + msIconCircle.getWidth() / 2;
		float y = msIconCircle.getY()  + msIconCircle.getHeight() / 2;
		float radius = msIconCircle.getWidth() / 3;
		
		msBtnUpgrade = new ComposedAnimatedButton((float)(x + Math.sqrt(3) / 2 * radius - mrBtnUpgrade.getTileWidth() / 2), (y + radius / 2  - mrBtnUpgrade.getTileHeight() / 2 + 20), 
				mrBtnUpgrade,  mTaskUpgrade);
		
		msBtnEvolve = new ComposedAnimatedButton((float)(x - Math.sqrt(3) / 2 * radius - mrBtnEvolve.getTileWidth() / 2), msBtnUpgrade.getY(), 
				mrBtnEvolve,  mTaskEvolve);
		
		msBtnMarket = new ComposedAnimatedButton((float)(x - mrBtnMarket.getTileWidth() / 2), (float)(y - radius * Math.sqrt(3) /2.5 - mrBtnMarket.getTileHeight() / 2), 
				mrBtnMarket, mTaskMarket);
		
		
		msBtnUpgrade.setScaleY(AppContext.getScaleYMakeup()) ;
		msBtnEvolve.setScaleY(AppContext.getScaleYMakeup()) ;
		msBtnMarket.setScaleY(AppContext.getScaleYMakeup()) ;
		
		
		msBtnStart = new ComposedAnimatedButton(696.0f, 401.0f, mrBtnStart, mTaskStart);
		
		// The arrows step the page by −1 and +1; updateCards clamps the result, so an extra tap at
		// either end changes nothing.
		msArrowL = new ComposedAnimatedButton(15.0f, 205.0f, mrBtnArrow, new Runnable() {
			
			public void run() {
				updateCards(-1);
			}
		}){
			// hidden arrows stay registered as touch areas, so ignore their touches
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(!isVisible()){
					return false;
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		};
		// The left arrow reuses the arrow image, mirrored.
		msArrowL.setFlippedHorizontal(true);
		
		msArrowR = new ComposedAnimatedButton(475, msArrowL.getY(),mrBtnArrow.deepCopy(), new Runnable() {
			
			public void run() {
				updateCards(1);
			}
		}){
			// hidden arrows stay registered as touch areas, so ignore their touches
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(!isVisible()){
					return false;
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		};
	}
	
	/**
	 * Static, so it finds the activity through AppContext. It does nothing when there is no
	 * activity or a dialog is open. With chosen cards it opens the upgrade dialog; otherwise it
	 * shows a post on the update thread and hides the guide.
	 */
	public static final Runnable mTaskUpgrade = new Runnable() {
		public void run() {
			final FortConquerActivity activity = AppContext.getActivity();
			if(activity == null) return;
			if(!activity.mUnitSelectScene.bIsShowingDialog)
			if(activity.mPlayer.getChosenCards() != null && activity.mPlayer.getChosenCards().size() != 0){
				activity.showUpgradeDlg();
			}else{
				activity.runOnUpdateThread(new Runnable() {
					public void run() {
						activity.showPostDlg(AppContext.getString("lack_card_for_upgrade"));
						Guide.hide();
					}
				});
			}
		}
	};
	
	public static final Runnable mTaskEvolve = new Runnable() {
		public void run() {
			AppContext.getActivity().showEvolveDlg();
		}
	};
	
	/**
	 * Ignored while a dialog is open. Otherwise it locks the chosen cards, starts the game scene
	 * and hides the guide.
	 */
	private Runnable mTaskStart = new Runnable() {
		public void run() {
			if(!bIsShowingDialog){
				// chosen cards may no longer be moved once the battle starts
				List chosenCards = mGameActivity.mPlayer.getChosenCards();
				Card card;
				for(int i = 0; i < chosenCards.size();i++){
					card = ((Card)chosenCards.get(i));
					card.canMoveEnable = false;
				}
	 	 		mGameActivity.setupGameScene(true);
				Guide.hide();
	 		}
 		}
	};
	
	/**
	 * Start-button task while no card is chosen: shows a floating prompt and replaces any playing
	 * sounds with a single sound.
	 */
	private Runnable mTaskStartNoChoose= new Runnable() {
		public void run() {
			showFloating(AppContext.getString("please_select_towers"), 200, 20);
			FortConquerActivity.sSoundPlayer.stopAllSounds();
			FortConquerActivity.sSoundPlayer.playSound(12);		}
	};
	
	/**
	 * Needs mUnitSelectTexture and mtDiscount from initTextures. The button regions are deep
	 * copies of the shared UICommonTextureMgr ones, so this scene's buttons get their own copies.
	 */
	protected void initTextureRegions() {
	
		PlistTexture t = mUnitSelectTexture;
		//Unit select texture regions
		mrCardSlot = PlistTextureRegionFactory.createComposedFromAsset(t, "blank_slot.png", "lock_slot.png");
	 
		mrBottomFrame = PlistTextureRegionFactory.createFromAsset(t, "bottom_frame.png");
		
		mrBtnUpgrade = UICommonTextureMgr.rBtnUpgrade.deepCopy();
		mrBtnEvolve = UICommonTextureMgr.rBtnEvolve.deepCopy();
		
		mrBtnMarket = UICommonTextureMgr.rBtnMarket.deepCopy();
 		mrBtnStart = PlistTextureRegionFactory.createComposedFromAsset(t, "btn_start_up.png", "btn_start_down.png");

		mrLTitle = PlistTextureRegionFactory.createFromAsset(t, "z_select_troops.png");
 
		mrBtnArrow = PlistTextureRegionFactory.createComposedFromAsset(t, "arrow.png", "arrow_down.png");
		
		mrIconCircle = PlistTextureRegionFactory.createFromAsset(t, "icon_circle.png");
		mrTipChoose = PlistTextureRegionFactory.createFromAsset(t, "tips_please_choose.png");
		mrLUnlock = PlistTextureRegionFactory.createFromAsset(t, "z_unlock.png");
	 	
		// The discount picture uses the top-left 512×308 area of the 512×512 atlas.
		mrDiscount = new TextureRegion(mtDiscount,0, 0, 512, 308);
	}

	/**
	 * The locale index picks matching entries from the two parallel arrays, so it has to be 0, 1
	 * or 2. mTexturesAL is rebuilt on each call, while the font texture and font are loaded right
	 * away.
	 */
	protected void initTextures() { 
		String[] assetFile = {"unit_select.png", "unit_select_kr.png",  "unit_select_cn.png"};
		String[] assetConfig = {"unit_select.plist", "unit_select_kr.plist", "unit_select_cn.plist"};

		mUnitSelectTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit_select/", assetFile[AppContext.getLocale()],  assetConfig[AppContext.getLocale()],TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mtDiscount = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mTexturesAL = new ArrayList<>();
		mTexturesAL.add(mUnitSelectTexture);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(ComfirmDlg.tDlg);
		mTexturesAL.add(UICommonTextureMgr.tBackground);
		
		commonFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		commonFont = new Font(commonFontTexture, AppContext.getTypeFace(2, false), 16, true, Color.rgb(0x45, 0xE3, 0xEE));
		mGameActivity.getEngine().getTextureManager().loadTextures(commonFontTexture);
		mGameActivity.getEngine().getFontManager().loadFonts(commonFont);	
		

	}

	protected void registerHandlers() {
		this.setOnSceneTouchListener(this);
	}

	/**
	 * Each button, the grid layer and all six slots are registered; the arrows stay registered
	 * while hidden, which is why they check visibility.
	 */
	protected void registerTouchAreas() {
		registerTouchArea(msArrowL);
		registerTouchArea(msArrowR);
		
		registerTouchArea(msBtnEvolve);
		registerTouchArea(msBtnUpgrade);
		registerTouchArea(msBtnMarket);
		registerTouchArea(msBtnStart);
		registerTouchArea(msCardsLayer);
		for(int i = 0; i < msCardSlot.length;i++)
			registerTouchArea(msCardSlot[i]);
	}

	public void setupScene() {
		setupUnitSelectScene();
	}

	  
	/**
	 * Switches to this scene, restarts sound and music, and rebuilds the grid on the current page
	 * (delta 0), then the slots, coins, stage number, resource texts, badge, guide and chosen row.
	 * It ends by clearing the game scene's enemy and battlefield.
	 */
	public  void setupUnitSelectScene() {

		super.swithToScene();
		
 		FortConquerActivity.sSoundPlayer.stopAllSounds();
		FortConquerActivity.sSoundPlayer.playSound(0);
		FortConquerActivity.sSoundPlayer.playBGMusic();
		updateCards(0);
		updateSlots();
		updateCoinText();
		
		msStageNumber.setNumberDirect(mGameActivity.mStageData.mStage);
		// Shifts the number left 8 px per extra digit: stage 5 gives x 25, stage 42 gives 17 and
		// stage 100 gives 9.
		msStageNumber.setPosition(25 -(int) Math.log10(mGameActivity.mStageData.mStage) * 8, 440);
		
		FortConquerActivity.mGameScene.updateRscLv();
		msUILayer.attachChild(FortConquerActivity.mGameScene.mRscLvText);
		
		msTRscSpeed.setText(AppContext.getString("select_stope_speed", AppContext.getPlayer().getMineralsPerMin()));
		// Right-aligns the speed text at x 217 after its width is known.
		msTRscSpeed.setPosition(217 - msTRscSpeed.getWidth(), msTRscSpeed.getY());
		
		// The badge appears on stages 21, 31, 41 and so on: (stage − 1) % 10 == 0 and stage > 10,
		// unless prefs record it as checked.
		if((FortConquerActivity.sCurrentStage-1) % 10 ==0 && FortConquerActivity.sCurrentStage>10 && !CCPrefs.hasNewChecked(mGameActivity)){
			msLNew.setVisible(true);
			// The loop is reset so it starts over, and clearing first keeps it from being
			// registered twice.
			mmLNew.reset();
			msLNew.clearEntityModifiers();
			msLNew.registerEntityModifier(mmLNew);
			
		}else{
			msLNew.setVisible(false);
		}
		
		mGameActivity.CheckAndHideAD();
		
		// Tries guide steps 1, 6 and 9 in that order and stops at the first one showGuide accepts.
		if(Guide.isConcerned()){
			if(!Guide.showGuide(1)){
				if(!Guide.showGuide(6)){
					Guide.showGuide(9);
				}
			}
		}

		updateChosenCards();

		if(FortConquerActivity.mGameScene.mEnemy != null){
			FortConquerActivity.mGameScene.mEnemy = null;
		}
		FortConquerActivity.mGameScene.cleanBattleField();

	}


	/**
	 * Syncs mAllCards with the player's cards, prunes, sorts, pads to whole pages, clamps _page
	 * and attaches that page. With 10 cards it pads to 16, so maxPage = 15/8 = 1 and page 1 shows
	 * indices 8–15. With no cards, (0 − 1)/8 truncates to 0, so both arrows are hidden.
	 */
	public void updateCards(int deltaPage) {
 		// Only the current page stays attached; cards on other pages remain in mAllCards.
 		msCardsLayer.detachChildren();
		List cards = mGameActivity.mPlayer.getAllCards();
		Card card;

		for(int i = 0; i < cards.size(); i++){
			card = (Card)cards.get(i);
			if(!mAllCards.contains(card)){
				// New cards go in as copies, so scaling and placing the grid leaves the player's
				// objects alone.
				card = card.deepCopyWithoutScale();
				card.setIsSmall(false);
				card.setScale(0.61f);
				mAllCards.add(card);
			}
		}
		
		// Walks backwards so removals don't shift unvisited indices. Blanks are always pooled here
		// and added again after sorting, which keeps the padding at the end.
		for(int i = mAllCards.size() -1; i>=0; i--){
			if(mAllCards.get(i) instanceof BlankCard ){
				BlankCard bc = (BlankCard)mAllCards.remove(i);
				bc.detachSelf();
				BlankCard.POOL.put(bc);
				continue;
			}
			// Drops cards the player no longer owns and returns their gray cover, if any, to the
			// pool.
			if(!cards.contains(mAllCards.get(i))){ 
				card= (Card)mAllCards.remove(i);
				card.detachSelf();
				card.detachChildren();
				if(card.getCardFront() != null){
					UICommonTextureMgr.spGrayCoverPool.put((Rectangle)card.getCardFront());					
				}
			}
		}

		Player.sortCards(mAllCards, CARD_NUM_PER_ROW);
		while(mAllCards.size() % NUM_PER_PAGE != 0){
			BlankCard bc = BlankCard.get();
			bc.setScale(0.61f);
			bc.setType(0);
			mAllCards.add(bc);
		}
		
		
		int maxPage = (mAllCards.size() - 1) / NUM_PER_PAGE;
		if(maxPage < 0){
			maxPage = 0;
		}
		
		_page = _page +  deltaPage;
		
		if(_page < 0){
			_page = 0;
		}
		
		if(_page > maxPage){
			_page = maxPage;
		}
		
		int start = _page * NUM_PER_PAGE;
		// end = min(size, (page + 1)·8).
		int end = (mAllCards.size() < (_page+1) * NUM_PER_PAGE) ?  mAllCards.size() : (_page+1) * NUM_PER_PAGE;
		int idx=0;
		for(int i = start; i < end; i++){
			idx = i - _page* NUM_PER_PAGE;
			card = (Card)mAllCards.get(i);
			// For example, idx 5 is column 1, row 1, so the card goes to (123, 155).
			card.setPosition(POS.CARDS.X + POS.CARDS.X_MG * (idx % CARD_NUM_PER_ROW), POS.CARDS.Y + POS.CARDS.Y_MG * (idx / CARD_NUM_PER_ROW));
			msCardsLayer.attachChild(card);
			updateCardCover(card);
		}
		if(_page == 0){
			msArrowL.setVisible(false);
		}else{
			msArrowL.setVisible(true);
		}
		
		if (_page == maxPage){
			msArrowR.setVisible(false);
		}else{
			msArrowR.setVisible(true);
		}
		
	}

	/**
	 * A grid card gets a cover only if it has none and the chosen list holds a match. The cover is
	 * inset 5 px on every side, so a card scaled to 100 px wide gets a cover 90 px wide at x 5.
	 */
	private void updateCardCover(Card card) {
		List cards = mGameActivity.mPlayer.getChosenCards();

		if(card.getCardFront() == null && cards.contains(card)){
			Rectangle cover = (Rectangle) UICommonTextureMgr.spGrayCoverPool.get();
			card.setCardFront(cover);
			cover.setPosition(5, 5);
			cover.setSize(card.getWidthScaled() - 10, card.getHeightScaled() -10);
			card.updateView();
		}
		
	}

	public void updateCoinText() {
		msCoinBar.updateText();
	}

	/**
	 * One unlock label is shared: it is detached, then attached to the first locked slot only.
	 * With bag number 4, slots 0–3 are open, slot 4 carries the label and slot 5 shows only the
	 * lock frame.
	 */
	public void updateSlots() {
		msLUnlock.detachSelf();
		for(int i = 0; i < msCardSlot.length; i++){
			if(i < mGameActivity.mPlayer.getBagNumber()){
				msCardSlot[i].setFrameCount(1);
				msCardSlot[i].setCurrentTileIndex(0);
			}else{
				msCardSlot[i].setFrameCount(2);
				if(!msLUnlock.hasParent())
				msCardSlot[i].attachChild(msLUnlock);
				msCardSlot[i].setCurrentTileIndex(1);
			}
		}
	}

	private ChangeableText msTRscSpeed;
	
	/**
	 * Does nothing when the bag is full or the card is already chosen. Otherwise it covers the
	 * grid card, plays a sound, appends a copy to the chosen list and lays out the row, so the
	 * slot card and the grid card are separate objects.
	 */
	final void onChooseCard(Card card) {
		List cards =mGameActivity.mPlayer.getChosenCards();
		if(card.getCardFront() == null && cards.size() < mGameActivity.mPlayer.getBagNumber()){
			Rectangle cover = (Rectangle) UICommonTextureMgr.spGrayCoverPool.get();
			card.setCardFront(cover);
			cover.setPosition(5, 5);
			cover.setSize(card.getWidthScaled() - 10, card.getHeightScaled() -10);
			card.updateView();
		}
		if(!cards.contains(card)){
			if(cards.size() < mGameActivity.mPlayer.getBagNumber()){
				FortConquerActivity.sSoundPlayer.stopAllSounds();
				FortConquerActivity.sSoundPlayer.playSound(11);
				cards.add(card.deepCopyWithoutScale());

				updateChosenCards();
				updateCardCover(card);
			}
		}
	}

	/**
	 * Places each chosen card on its slot in small mode at scale 0.84 and reattaches it to the
	 * chosen layer. The start button is enabled only when at least one card is chosen, and the
	 * guide's step 2 fires at exactly three.
	 */
	private void updateChosenCards() {
		List cards = mGameActivity.mPlayer.getChosenCards();
		for(int i = 0; i < cards.size(); i++){
			Card card = (Card)cards.get(i);
			card.setPosition(POS.CARDS_CHOSEN.X + i * POS.CARDS_CHOSEN.X_MG, POS.CARDS_CHOSEN.Y);
			card.setIsSmall(true);
			card.setScale(0.84f);
			card.detachSelf();
			card.reset();
			mUnitChosenLayer.attachChild(card);
		}
		if(cards.size() > 0){
			msBtnStart.setEnableAnimated(true);
			msBtnStart.setCurrentTileIndex(0);
			msBtnStart.setClickTask(mTaskStart);
			
			if(cards.size() ==3){
				Guide.showGuide(2);
			}
		}else{
			msBtnStart.setEnableAnimated(false);
			msBtnStart.setClickTask(mTaskStartNoChoose);
			msBtnStart.setCurrentTileIndex(1);
		}
		
	}
	 
	/**
	 * Finds the matching chosen entry and grid entry by indexOf. It relies on mAllCards holding a
	 * match, which updateCards keeps for every owned card.
	 */
	public void onCardDechoose(Card card) {
		if(card == null) return;
		List chosenCards = mGameActivity.mPlayer.getChosenCards();
		if(chosenCards.contains(card)){
			FortConquerActivity.sSoundPlayer.stopAllSounds();
			FortConquerActivity.sSoundPlayer.playSound(11);
			Card chosenCard = (Card)chosenCards.get(chosenCards.indexOf(card));
			Card gridCard = (Card)mAllCards.get(mAllCards.indexOf(card));
			//Reset Cover
			gridCard.detachChildren();
			if(card.getCardFront() != null)
				UICommonTextureMgr.spGrayCoverPool.put((Rectangle)card.getCardFront());
		 
			gridCard.setCardFront(null);
			gridCard.updateView();
			chosenCard.detachSelf();
			
			chosenCards.remove(chosenCard);
			updateChosenCards();
		}
	}

	public static final Runnable mTaskMarket = new Runnable(){

		public void run() {
			AppContext.getActivity().onBuyClicked(0);
		}
		
	};

	/**
	 * Saves the chosen cards and unloads the discount texture before the base class switches out.
	 */
	public void onSwitchOut(SmartScene nextScene) {
		if(AppContext.getPlayer() != null){
			AppContext.getPlayer().saveChosenCard();
		}
 
		if (mtDiscount != null && mtDiscount.isLoadedToHardware())
			AppContext.unloadTextures(mtDiscount);
		
		super.onSwitchOut(nextScene);
	}
	
	/**
	 * Adds the guide texture when the guide needs it and moves guide steps 11–12 on to 13;
	 * otherwise it drops that texture from the list.
	 */
	public boolean onSwitchIn(SmartScene lastScene){

		if (Guide.shouldLoadTexture(this)){
			this.mTexturesAL.add(UICommonTextureMgr.getGuideTexture());
			
			if(Guide.getCurrentStep() >= 11 && Guide.getCurrentStep()< 13 ){
				Guide.jump(12);
				Guide.showGuide(13);
			}
		}else{
			if(UICommonTextureMgr.getGuideTexture() != null)
				this.mTexturesAL.remove(UICommonTextureMgr.getGuideTexture());
		 }
		return super.onSwitchIn(lastScene);
	}
	
	/**
	 * Shared dialog flag. It is set by a locked-slot tap, cleared by mTaskUnlock and by the exit
	 * dialog's runnable, and read by start, upgrade and the back key.
	 */
	public boolean bIsShowingDialog=false;
	 
	/**
	 * Button 0 deducts the unlock price, raises the bag number, refreshes the slots and logs the
	 * purchase. Any other button just clears the flag.
	 */
	ComfirmDlg.CallBack mTaskUnlock = new ComfirmDlg.CallBack() {
		
		public boolean onCall(int btnIdx) {
			switch (btnIdx) {
			case 0:
				// The button at index 0 buys a slot. If the coins cannot be deducted, the dialog
				// closes and the coin store opens. That path returns false.
				if(Player.changeCoins(-AppContext.getPlayer().getUnlockPackMoney())){
					AppContext.getPlayer().upgradeBagNumber();
					AppContext.getActivity().mUnitSelectScene.updateSlots();
					
					FlurryLogHelper.log("Buy Slot",  "Slot number", AppContext.getPlayer().getBagNumber());
				}else{
					ComfirmDlg.close();
					bIsShowingDialog = false;
					AppContext.getActivity().onBuyClicked(11);
					return false;
				}
				break;
			default:
				break;
			}
			bIsShowingDialog = false;
			return true;
		}
	};

	/**
	 * Handles only a back-key press, in this order: close an open dialog, else remove the discount
	 * post and the TAG_COVER rectangle, else prompt to exit. A back press returns true; other keys
	 * return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(event.getAction() == (KeyEvent.ACTION_DOWN)){
				if(bIsShowingDialog){
					// Scene and dialog changes are queued onto the engine's update thread.
					mGameActivity.runOnUpdateThread(new Runnable(){
						public void run() {
							ComfirmDlg.closeDlg(null);
						}
					});
				}else if(msDiscountPost!= null && msDiscountPost.hasParent()){
					mGameActivity.runOnUpdateThread(new Runnable(){
						public void run() {
							msUILayer.detachChild(msDiscountPost);
							msPostBg = null;
							
							Rectangle coverBg = (Rectangle) getChildByTag(FortConquerActivity.mGameScene.TAG_COVER);
							if(coverBg != null)
								coverBg.detachSelf();
						}
					});
				}else{
					mGameActivity.runOnUpdateThread(new Runnable(){
						public void run() {
							ComfirmDlg.showDlg(AppContext.getString("exit_the_game"),
							AppContext.getString("show_title"), 
							AppContext.getActivity().getLayoutInflater(), 
							false, 
							new Runnable() {
								public void run() {
									bIsShowingDialog = false;
								}
							});
						}
					});
				}
				ret = true;
			}
			break;
		
		default:
			ret = false;
			break;
		}
		
		return ret;
	}
	 
}
