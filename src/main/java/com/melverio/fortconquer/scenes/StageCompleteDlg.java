/*
 * Builds and runs the end-of-stage dialog shown on the game HUD, in a win layout and a loss
 * layout. setupLevelCompleteMenu calls showLevelCompleteUI, which fills the reward numbers, lays
 * out the icons around whichever message row is showing and makes this dialog the HUD touch
 * listener; clear() reverses that hand-over. Touches go from onSceneTouchEvent through
 * getChosenBtn to onClick, which either opens the next scene or, after stage 11 is won, first
 * shows a free-dragon card popup through popNewCard. An info panel lists health thresholds and
 * crystal rewards and is filled lazily by updateInfo, once per result.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.PlistTiledTextureRegion;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.kits.NumberSprite;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.Scene.IOnSceneTouchListener;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class StageCompleteDlg  extends GameDlg implements IOnSceneTouchListener{
	
	/**
	 * Right edge for the reward labels and the first x for the crystal columns; the coin amount
	 * column starts just past it (see NUM_X).
	 */
	static final int BASE_X = 291;
	/**
	 * Scale of the small per-row coin and crystal icons, also used when working out the width of
	 * the column beside them.
	 */
	static final float COIN_SCALE = 0.75F;
	/**
	 * Scale of the large kill and health digits; sPercent uses it too so the percent sign matches
	 * their height.
	 */
	static final float NUM_SCALE = 0.8F;
	
	private NumberSprite mLvCrystalNumber;
	private Sprite mLvCrystalSprite;
	private Sprite mLevelupSprite;

	/**
	 * Null until popNewCard first runs; isNewCardPoped tests whether it is attached.
	 */
	SmartEntity mPopCardLayer;
	
	/**
	 * Okay button of the dragon popup, rebuilt on each popNewCard call.
	 */
	ComposedAnimatedButton sBtnOkay;
	/**
	 * Indexes 0 to 3 are the kill, life, stage and total rows of the win layout, and index 4 is
	 * the loss message.
	 */
	private Text[] sFields = null; 
	private Sprite sBLEvolve;
	private Sprite sBLRetry;
	private Sprite sBLNext;
	/**
	 * Sprite picked on action-down and kept across move events until release.
	 */
	private ComposedAnimatedSprite btnChosen = null;
	
	protected PlistTextureRegion rCompleteBg;
	protected PlistComposedTextureRegion rBtn;
	protected PlistComposedTextureRegion rBtn2;
	private PlistComposedTextureRegion rInfo;
	protected PlistTextureRegion rLReward;
	protected PlistTextureRegion rLTry;
	protected PlistTextureRegion rLNext;
	protected PlistTextureRegion rLRetry;
	private TextureRegion mLevelUpTextureRegion;
	protected PlistComposedTextureRegion rLTitle;
	private PlistTextureRegion rLEvolve;
	protected PlistTiledTextureRegion rNumber;

	
	protected SmartEntity sPassLayer;
	SmartEntity sInfoLayer;
	private SmartEntity sFailLayer;
	
	
	private Sprite sBg;
	private Sprite sInfoBg;
	private ComposedAnimatedSprite sBtnR;
	private ComposedAnimatedSprite sBtnM;
	private ComposedAnimatedSprite sLTitle;
	private ComposedAnimatedButton sInfoClose;
	private ComposedAnimatedButton sInfo;
	private Sprite sLReward;
	private Sprite sLTry;
	
	private Sprite sCrystal;
	private Sprite sCoin;
	private Sprite[] sCoinSmalls;
	private Sprite[] sCrystalSmalls;
	/**
	 * Index map set in showLevelCompleteUI: 0 kill coins, 1 and 2 life coins and crystals, 3 and 4
	 * stage coins and crystals, 5 kill count, 6 fort health percent, 7 and 8 total coins and
	 * crystals.
	 */
	private NumberSprite[] sNumbers;
	private Sprite sPercent;
	private Rectangle sLine;
	
	protected GameScene mGameScene;
	private ChangeableText sTHead;
	private Text sTBottom;
	private Text sTBottom2;
	private Text[] sTTableHead;
	private ChangeableText[] sTArea;
	private ChangeableText[] sTCrystal;
	private ChangeableText[] sTNum;
	
	/**
	 * Each font gets its own 256x256 atlas; the constructor loads the atlases and fonts before
	 * init() so the texts built from them have glyphs ready.
	 */
	private BitmapTextureAtlas tFieldFont = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	private BitmapTextureAtlas tFieldFontSmall = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	private BitmapTextureAtlas tInfoFontG = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	private BitmapTextureAtlas tInfoFontB = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	private BitmapTextureAtlas tInfoFontBS = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	private BitmapTextureAtlas tInfoFontGS = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	private Font fFieldFont = new Font(tFieldFont, AppContext.getTypeFace(2, true), 28, true, Color.rgb(0x76, 0x0b, 0x09));
	private Font fFieldFontSmall = new Font(tFieldFontSmall, AppContext.getTypeFace(2, true), 20, true, Color.rgb(0xb5, 0x46, 0x46));
	private Font fInfoG = new Font(tInfoFontG, AppContext.getTypeFace(1, false), 24, true, Color.rgb(0xb5, 0x46, 0x46));
	private Font fInfoGS = new Font(tInfoFontGS, AppContext.getTypeFace(2, false), 22, true, Color.rgb(0xef, 0x90, 0x7c));
	private Font fInfoB = new Font(tInfoFontB, AppContext.getTypeFace(2, false), 22, true, Color.rgb(0xb5, 0x46, 0x46));
	private Font fInfoBS = new Font(tInfoFontBS, AppContext.getTypeFace(2, true), 20, true, Color.rgb(0xb5, 0x46, 0x46));
	private PlistTextureRegion rPercent;
	private PlistTiledTextureRegion rNumberSmall;
	private NumberSprite mXPNumber;
	
	
	/**
	 * Package-private; keeps the owning GameScene, whose enemy result, main UI and touch handling
	 * the dialog reads and changes.
	 */
	StageCompleteDlg(GameScene g){
		AppContext.loadTextures(tFieldFont, tFieldFontSmall, tInfoFontG, tInfoFontB
				,tInfoFontBS, tInfoFontGS);
		AppContext.loadFonts(fFieldFont, fFieldFontSmall, fInfoG, fInfoB, fInfoBS, fInfoGS);
		mGameScene = g;
		init();
	}
	

	
    /**
     * Picks the button under the touch. The okay button is tested before the visibility check
     * because popNewCard hides this dialog while that button stays live, and only while its popup
     * shows. With the info layer open, only its close button can be hit.
     */
    private ComposedAnimatedSprite getChosenBtn(float x, float y){
    	if (sBtnOkay != null && isNewCardPoped() && sBtnOkay.contains(x, y)) {
			return  sBtnOkay;
		}
    	if (!isVisible()) {
			return null;
		}
    	if (!sInfoLayer.isVisible()) {
			if(sBtnM.contains(x, y)){
				return sBtnM;
			}
			if(sBtnR.contains(x, y)){
				return sBtnR;
			}
			if (sInfo.contains(x,y)) {
				return sInfo;
			}
		}else {
			if (sInfoClose.contains(x, y)) {
				return sInfoClose;
			}
		}
    	
    	// A touch outside every live button selects nothing, so the move and up events that follow
    	// are ignored too.
    	return null;
    }
    
    
    /**
     * Called only for plain animated sprites (sBtnM and sBtnR); the info buttons and the okay
     * button run their own click tasks. Winning stage 11 detours through the dragon popup, which
     * opens the target scene only after Okay is pressed.
     */
    private  void onClick(ComposedAnimatedSprite sprite){
    	
    	if (sprite == sBtnM) {
        	if(FortConquerActivity.sCurrentStage == 11 && mGameScene.mEnemy.lost()){
        		
        		popNewCard(AppContext.getActivity().mUnitEvolveScene);
        	}else {
				clear();
				AppContext.getActivity().mUnitEvolveScene.setupScene();
			}
		}else if(sprite == sBtnR){
			if(FortConquerActivity.sCurrentStage == 11 && mGameScene.mEnemy.lost()){
        		
        		popNewCard(AppContext.getActivity().mUnitSelectScene);
        	}else if(FortConquerActivity.sCurrentStage >= 6 && !Guide.hasGuideDone()){
        		
        		clear();
        		FortConquerActivity.mStatusScene.setupScene();
        	}else {
				clear();
				AppContext.getActivity().mUnitSelectScene.setupScene();
			}
		}
    	

    }
    

    /**
     * Writes one table cell: threshold text, crystal count and label. A plain row shows one
     * decimal and a prefixed row none, so 87.5 gives "87.5%" and, with "<", 50 gives "<50%". The
     * count is right-aligned 5 px left of the crystal label. Visibility is applied to all three
     * parts even when vis is false and the texts are kept.
     */
    private void setInfoRow(String prefix, int index, float pct, int num, boolean vis){
    	if (vis) {
			if (prefix.length()>0) {
				sTArea[index].setText(prefix + String.format("%.0f", pct) + "%");
			}else {
				sTArea[index].setText(prefix + String.format("%.1f", pct) + "%");
			}
			
			sTNum[index].setText(String.valueOf(num));
			sTNum[index].setPosition(sTCrystal[index].getX() - sTNum[index].getWidth() - 5, sTNum[index].getY());
			if (num <= 1) {
				sTCrystal[index].setText(AppContext.getString("common_crystals"));
			}else {
				sTCrystal[index].setText(AppContext.getString("common_crystals"));
			}
		}		
		sTArea[index].setVisible(vis);
		sTNum[index].setVisible(vis);
		sTCrystal[index].setVisible(vis);
    }
    
    
    // Fills the info table of health thresholds and crystal rewards once per stage result.
    final void updateInfo(){
    	// The flag is cleared in setupLevelCompleteMenu, so the table is rebuilt only on the first
    	// open after each result.
    	if (bIsInfoUpdated) {
			return;
		}
    	bIsInfoUpdated = true;
    	int k = FortConquerActivity.sCurrentStage-1;
    	int base = GameScene.getBaseCrystal(FortConquerActivity.sCurrentStage-1);
    	// For any base that does not overflow when 1 is added, this equals base.
    	int end =Math.min(base + 1, base);
    	if (end >= 10) {
        	sTHead.setText(AppContext.getString("info_top", "450", "\u221e" ));
		}else {
			// Rounds the zero-based stage down to a multiple of 50; stage 73 gives k 72, prev 50
			// and a heading range of 50 to 99, while stage 1 gives prev 0, shown as 1 to 49.
			int prev = k - (k % 50);
			
						
        	sTHead.setText(AppContext.getString("info_top", prev == 0 ? 1 : prev, prev + 49 ));
		}
    	// Centres the heading on x 400, the middle of the normal camera view.
    	sTHead.setPosition(400 - sTHead.getWidth() / 2, sTHead.getY());

    	int i = 0;
    	float pct = 0;
    	// One row per step from end down to 1, with threshold 50 + 50 * (end - 1) / base and
    	// reward end + base. With base 4: 87.5% gives 8, 75% gives 7, 62.5% gives 6 and 50% gives
    	// 5.
    	while (end >= 1) {
        	pct = 50 + 100 * (float)(end- 1) / base / 2;
        	if (pct >= 100) {
        		end --;
				continue;
			}
        	setInfoRow("", i++, pct, end + base, true);
        	
        	
        	
    		end --;
		}
    	
    	
    	// Adds a closing row below the last threshold that pays base; in the base 4 example it
    	// reads "<50%" with 4, in cell 4.
    	if (i < 11) {
        	setInfoRow("<", i++, pct, base, true);
		}
    	// Hides every cell left over from an earlier, longer table.
    	while (i < sTArea.length) {
    		setInfoRow("<", i++, 0, 1, false);
		}
    	
    	
    }
    
    
	/**
	 * Attach order sets draw order: the gray cover and background go first, the info layer goes
	 * over the results and the title goes last. The total numbers 7 and 8 sit on the dialog itself
	 * rather than in a layer, so they show in both the win and the loss layout.
	 */
	protected void attachEverything() {
		attachChild(sGrayCover);
		attachChild(sBg);
		attachChild(sPassLayer);
		attachChild(sFailLayer);
		
		
		attachChild(sBtnR);
		attachChild(sBtnM);
		
		
		attachChild(sCoin);
		attachChild(sCrystal);
		
		// The middle button always carries the evolve label; the right button's label is swapped
		// per result in showLevelCompleteUI.
		sBtnM.attachChild(sBLEvolve);

		sPassLayer.attachChild(sLReward);
		sPassLayer.attachChild(sPercent);
		sFailLayer.attachChild(sLTry);
		
		for (int i = 0; i < 4; i++) {
			sPassLayer.attachChild(sFields[i]);

		}
		for (int i = 0; i < sCoinSmalls.length; i++) {
			sPassLayer.attachChild(sCoinSmalls[i]);
		}
		for (int i = 0; i < sCrystalSmalls.length; i++) {
			sPassLayer.attachChild(sCrystalSmalls[i]);
		}
		
		
		
		sFailLayer.attachChild(sFields[4]);
		
		for (int i = 0; i < 7; i++) {
			sPassLayer.attachChild(sNumbers[i]);
		}
		attachChild(sNumbers[7]);
		attachChild(sNumbers[8]);		

		
		attachChild(sInfo);
		attachChild(sInfoLayer);
		
		attachChild(sLTitle);
		sPassLayer.attachChild(sXP);
		sPassLayer.attachChild(mXPNumber);
	}
	
	/**
	 * Detaches the dialog and gives HUD touches back to the game scene, undoing the hand-over at
	 * the end of showLevelCompleteUI.
	 */
	public void clear() {
		detachSelf();
		GameScene.mHUD.setOnSceneTouchListener(mGameScene);
		GameScene.mHUD.registerTouchArea(mGameScene.mMainUIBottomSprite);
	}

	@Override
	protected final void initRegion() {
		// The parent's regions come first; every region here is cut from the tGameDlg atlas.
		super.initRegion();
		rPercent = PlistTextureRegionFactory.createFromAsset(tGameDlg, "percent.png" );
		rBtn = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg, "btn_up.png", "btn_down.png" );
		rBtn2 = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg, "pause_btn_up.png", "pause_btn_down.png" );
		// Frame 0 is the stage-complete title and frame 1 the game-over title, chosen in
		// showLevelCompleteUI.
		rLTitle = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg, "z_stage_complete.png",  "z_game_over.png");
		rInfo = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg, "info.png",  "info_closed.png");
		rLReward = PlistTextureRegionFactory.createFromAsset(tGameDlg, "z_reward.png" );
		rLTry = PlistTextureRegionFactory.createFromAsset(tGameDlg, "z_try.png" );
		rLNext = PlistTextureRegionFactory.createFromAsset(tGameDlg, "z_next.png" );
		rLRetry = PlistTextureRegionFactory.createFromAsset(tGameDlg, "z_retry.png" );
		rLEvolve = PlistTextureRegionFactory.createFromAsset(tGameDlg, "z_evolve.png" );
		rCompleteBg = PlistTextureRegionFactory.createFromAsset(tGameDlg, "complete_bg.png" );
		// Digit strips cut into 10 tiles in a single row, one per NumberSprite glyph.
		rNumber = PlistTextureRegionFactory.createTiledFromAsset(tGameDlg, "z_number.png",  10, 1);
		rNumberSmall = PlistTextureRegionFactory.createTiledFromAsset(tGameDlg, "z_number_small.png",  10, 1);
		mLevelUpTextureRegion = PlistTextureRegionFactory.createFromAsset(tGameDlg,"level-up.png");
	}


	@Override
	protected void initSprite() {

		sPassLayer = new SmartEntity(0, 0);
		sFailLayer = new SmartEntity(0, 0);
		sInfoLayer =new SmartEntity(0, 0);
		
		// Centred on x 400. sInfoBg uses the same region and position so the info panel fully
		// covers the result panel.
		sBg = new Sprite(400 - rCompleteBg.getWidth() / 2 
				, 33, rCompleteBg);
		sInfoBg = new Sprite(400 - rCompleteBg.getWidth() / 2 
				, 33, rCompleteBg);
		sInfoLayer.setVisible(false);
		// The middle button ends at x 360 and the right one starts at 440, an 80 px gap centred on
		// 400. Each gets a deep copy of its region so its pressed frame is its own.
		sBtnM  = new ComposedAnimatedSprite(360 - rBtn2.getTileWidth() , 330, rBtn2.deepCopy());
		sBtnR  = new ComposedAnimatedSprite(440, sBtnM.getY(), rBtn.deepCopy());
		
		
		
		sLTitle = new ComposedAnimatedSprite(402 - rLTitle.getTileWidth() / 2, 58, rLTitle);
		
		
		sInfo = new ComposedAnimatedButton(sBg.getX() + sBg.getWidth() - rInfo.getTileWidth() - 50
				, sBg.getY() + 50, rInfo, new SpriteClickTask(AppContext.getActivity()) {
					// Opens the info panel and fills it on the first open for this result.
					@Override
					public void doTask() {
						sInfoLayer.setVisible(true);
						updateInfo();
					}
				});
		sInfo.setEnableAnimated(false);
		sInfo.setAreaExtend(6);
		
		
		// Same spot and region as sInfo; frame 1 shows the closed-state icon while the panel is
		// open.
		sInfoClose = new ComposedAnimatedButton(sInfo.getX(), sInfo.getY(), rInfo.deepCopy(), new SpriteClickTask(AppContext.getActivity()) {
			
			@Override
			public void doTask() {
				setVisible(true);
				sInfoLayer.setVisible(false);
				// Hits the bIsInfoUpdated guard, so the table is not rebuilt.
				updateInfo();
			}
		});
		sInfoClose.setEnableAnimated(false);
		sInfoClose.setCurrentTileIndex(1);
		sInfoClose.setAreaExtend(6);
		
		
		
	
		
		sLReward = new Sprite(250, 118, rLReward);
		sLTry = new Sprite(250, 150, rLTry);

		// Button labels are centred inside their parent button, since they are attached as its
		// children.
		sBLNext = new Sprite((sBtnR.getWidth() - rLNext.getWidth()) / 2, (sBtnR.getHeight() - rLNext.getHeight()) / 2, rLNext);
		sBLRetry = new Sprite((sBtnR.getWidth() - rLRetry.getWidth()) / 2, (sBtnR.getHeight() - rLRetry.getHeight()) / 2, rLRetry);
		sBLEvolve = new Sprite((sBtnM.getWidth() - rLEvolve.getWidth()) / 2, (sBtnM.getHeight() - rLEvolve.getHeight()) / 2, rLEvolve);


		
		
		sFields = new Text[5];
		sCoin = new Sprite( 294, 260, UICommonTextureMgr.rIconCoin);
		sCrystal = new Sprite(477, sCoin.getY(), UICommonTextureMgr.rIconCrystal);
		
		sFields[0] = new Text( 240, 200, fFieldFontSmall, AppContext.getString("complete_bonus_kill"));
		sFields[1] = new Text( 219, 225, fFieldFontSmall, AppContext.getString("complete_bonus_life"));
		sFields[2] = new Text( 211, 250, fFieldFontSmall, AppContext.getString("complete_bonus_stage"));
		sFields[3] = new Text( 172, 292, fFieldFont, AppContext.getString("complete_bonus_total"));
		sFields[4] = new Text( sLTry.getX() - 5, 254, fFieldFont, AppContext.getString("complete_bonus_lost"));


		sNumbers = new NumberSprite[9];
		float coinWidth = UICommonTextureMgr.rIconCrystal.getWidth() * COIN_SCALE;
		// Start of the coin amount column: the scaled icon width plus 3 px gaps on each side of
		// it. With a 40 px wide crystal icon this is 30 + 3 + 291 + 3 = 327.
		final float NUM_X = (coinWidth + 3) + BASE_X + 3;
		// Each number's bottom sits 2 px above its label's baseline; the labels still hold their
		// construction y here, since they move only further down.
		sNumbers[0] = new NumberSprite( NUM_X, sFields[0].getY() - rNumberSmall.getHeight() - 2, rNumberSmall, 4, true);
		sNumbers[1] = new NumberSprite( NUM_X, sFields[1].getY() - rNumberSmall.getHeight() - 2, rNumberSmall, 3, true);
		sNumbers[2] = new NumberSprite( BASE_X, sFields[1].getY() - rNumberSmall.getHeight() - 2, rNumberSmall, 8, true);
		sNumbers[3] = new NumberSprite( NUM_X, sFields[2].getY() - rNumberSmall.getHeight() - 2, rNumberSmall, 4, true);
		sNumbers[4] = new NumberSprite( BASE_X, sFields[2].getY() - rNumberSmall.getHeight() - 2, rNumberSmall, 3, true);
		sNumbers[5] = new NumberSprite( 334, 130, rNumber, 3, true);
		sNumbers[6] = new NumberSprite( 448, sNumbers[5].getY(), rNumber, 8, true);
		// Scaling about the top-left corner keeps the top of these digits at y 130.
		sNumbers[5].setScaleCenter(0, 0);
		sNumbers[6].setScaleCenter(0, 0);
		sNumbers[5].setScale(NUM_SCALE);
		sNumbers[6].setScale(NUM_SCALE);
		sPercent = new Sprite( 225, sNumbers[5].getY(), rPercent );
		sPercent.setHeight(rNumber.getHeight() * NUM_SCALE);
		sNumbers[7] = new NumberSprite( 325, sFields[3].getY() - rNumber.getHeight() - 3, rNumber, 8, true);
		sNumbers[8] = new NumberSprite( 297, sFields[3].getY() - rNumber.getHeight() - 3, rNumber, 4, true);
		
		// The y given at construction acts as a baseline: each label moves up by its height and
		// right-aligns to BASE_X.
		sFields[0].setPosition(BASE_X - sFields[0].getWidth(), sFields[0].getInitialY() - sFields[0].getHeight());
		sFields[1].setPosition(BASE_X - sFields[1].getWidth(), sFields[1].getInitialY() - sFields[1].getHeight());
		sFields[2].setPosition(BASE_X - sFields[2].getWidth(), sFields[2].getInitialY() - sFields[2].getHeight());
		sFields[3].setPosition(BASE_X - sFields[3].getWidth(), sFields[3].getInitialY() - sFields[3].getHeight());
		sFields[4].setPosition(sLTry.getX() + 15, sFields[4].getInitialY() - sFields[4].getHeight());
		
		sCoinSmalls = new Sprite[3];
		sCrystalSmalls = new Sprite[2];
		// Each small icon is centred vertically on the middle of its label line. Only rows 1 and 2
		// get a crystal icon, stored at i - 1, because the kill row pays only coins.
		for (int i = 0; i < sCoinSmalls.length; i++) {
			float y = sFields[i].getInitialY() - sFields[i].getHeight() / 2;
			sCoinSmalls[i] = new Sprite( 294,  y - UICommonTextureMgr.rIconCoin.getHeight() / 2, UICommonTextureMgr.rIconCoin);
			sCoinSmalls[i].setScale(COIN_SCALE);
			if (i > 0) {
				sCrystalSmalls[i - 1] = new Sprite( 294, y - UICommonTextureMgr.rIconCrystal.getHeight() / 2, UICommonTextureMgr.rIconCrystal);
				sCrystalSmalls[i - 1].setScale(COIN_SCALE);
			}
		}
		
		
		
		sInfoLayer.attachChild(sInfoBg);
		sInfoLayer.attachChild(sInfoClose);
		sTHead = new ChangeableText(300, 120, fInfoBS,	"", 64);
		
		sTBottom = new Text(300, 348, fInfoBS,
				AppContext.getString("info_bottom"));
		sTBottom.setPosition(400 - sTBottom.getWidth() / 2, sTBottom.getY());
		sTBottom2 = new Text(300, 400, fInfoBS,
				AppContext.getString("info_bottom2"));
		// Placed directly under the first footer line, overriding the y given when it was built.
		sTBottom2.setPosition(400 - sTBottom2.getWidth() / 2, sTBottom.getY() + sTBottom.getHeight());
		sInfoLayer.attachChild(sTHead);
		sInfoLayer.attachChild(sTBottom);
		sInfoLayer.attachChild(sTBottom2);
		
		sTTableHead = new Text[4];
		int[] columnX = new int[]{ 210,300, 420, 510};
		
        // Four headings alternate HP and reward, one pair per table half.
        for (int i = 0; i < sTTableHead.length; i++) {
        	
        	sTTableHead[i] = new Text(columnX[i], 150, fInfoG,
        			AppContext.getString(i % 2 == 0 ? "common_hp":"info_reward"));
			sInfoLayer.attachChild(sTTableHead[i]);
		}
        sLine = new Rectangle(165, sTTableHead[0].getY() + sTTableHead[0].getHeight(), 470, 1F);
        sLine.setColor(0, 0.9647059f, 1);
        sInfoLayer.attachChild(sLine);
        
        sTArea = new ChangeableText[11];
        for (int i = 0; i < sTArea.length; i++) {
			// Even cells go in the left half (x 210) and odd cells in the right half (x 420), two
			// per line spaced 25 px apart, so the 11 cells fill 6 lines. The capacity of 6
			// characters fits texts such as "<100%" or "87.5%".
			sTArea[i] = new ChangeableText(columnX[(i%2) * 2],  180 + (i / 2) * 25, fInfoGS, "", 6);
			sInfoLayer.attachChild(sTArea[i]);
		}
        

        sTCrystal = new ChangeableText[sTArea.length];
        for (int i = 0; i < sTCrystal.length; i++) {
        	sTCrystal[i] = new ChangeableText(columnX[(i%2) * 2 + 1] + 24,  sTArea[i].getY(), fInfoB, AppContext.getString("common_crystals"));
			sInfoLayer.attachChild(sTCrystal[i]);
		}
        sTNum = new ChangeableText[sTArea.length];
        for (int i = 0; i < sTNum.length; i++) {
        	sTNum[i] = new ChangeableText(columnX[(i%2) * 2 + 1],  sTArea[i].getY(), fInfoGS, "", 5);
			sInfoLayer.attachChild(sTNum[i]);
		}
        
        // These three are attached only in showLevelCompleteUI, when a level-up reward is shown.
        mLevelupSprite = new Sprite(485,195,mLevelUpTextureRegion);
        mLvCrystalSprite = new Sprite(531,265,UICommonTextureMgr.rIconCrystal);
        mLvCrystalNumber = new NumberSprite(563,271,GameSceneTextureMgr.mMainUITexture,"mine_number.png",3,true);
        mXPNumber = new NumberSprite(290, 186, rNumberSmall, 2, true);
	}
	
	
	boolean isNewCardPoped(){
		return mPopCardLayer != null && mPopCardLayer.hasParent();
	}
	/**
	 * While this is the HUD listener every touch is consumed here. Plain sprites get their pressed
	 * frame while the finger stays inside and fire onClick on release inside; buttons have the
	 * events passed to onAreaTouched.
	 */
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent event) {
		
        float x = event.getX();
        float y = event.getY();
        if (event.isActionDown()) {
			btnChosen = getChosenBtn(x, y);
			if (btnChosen != null && !(btnChosen instanceof ComposedAnimatedButton)) {
				btnChosen.setCurrentTileIndex(1);
			}			
		}else {
			if (btnChosen != null) {
				btnChosen.onAreaTouched(event, event.getX(), event.getY());

				if (!(btnChosen instanceof ComposedAnimatedButton)) {
					if (btnChosen.contains(x, y)) {
						if (event.isActionUp()) {
							onClick(btnChosen);

						}else {
							btnChosen.setCurrentTileIndex(1);
						}
					}else {
						// Dragging off the sprite shows its up frame again, so a release outside
						// does not click.
						btnChosen.setCurrentTileIndex(0);
					}
					// Release always resets the frame and ends the selection, wherever it happens.
					if (event.isActionUp()) {
						btnChosen.setCurrentTileIndex(0);
						btnChosen = null;
					}
				}
				

			}
		}
		
		// For an action-down this is the only forwarding of the event to the chosen sprite.
		if (btnChosen != null) {
			btnChosen.onAreaTouched(event, event.getX(), event.getY());
		}

		return true;
	}



	/**
	 * Hides the dialog, shifts the camera centre 200 px right to (600, 240) and shows the new
	 * dragon card on a dimmed HUD layer. The textures and fonts loaded here belong to the popup
	 * and are unloaded by its okay task.
	 */
	void popNewCard(final SmartScene scene){
		final PlistTexture plistTexture = PlistTexture.getPlistTexture(AppContext.getAssets(), "gfx/unit_evolve/", "evolve_cn.png", "evolve_cn.plist", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		setVisible(false);
		AppContext.getActivity().getCamera().setCenter(600, 240);
		// The card is generated when the popup opens, before the player presses Okay.
		final Card newFreeDragon = AppContext.getPlayer().genFirstFreeDragon();
		mPopCardLayer = new SmartEntity();
		
		final BitmapTextureAtlas bigFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font mainTitleFont = new Font(bigFontTexture, AppContext.getTypeFace(2, true), 44, true, Color.rgb(0xf6, 0xe6, 0x8f));
		final BitmapTextureAtlas smallFontTexture = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font titleFont = new Font(smallFontTexture, AppContext.getTypeFace(2, true), 26, true, Color.rgb(0xf6, 0xe6, 0x8f));
		AppContext.loadTextures(bigFontTexture, smallFontTexture,plistTexture);
		AppContext.loadFonts(mainTitleFont, titleFont);
		final Text newTitle = new Text(360, 108, mainTitleFont, AppContext.getString("dragon_welldone"));
		final Text newDetail = new Text(newTitle.getX(), newTitle.getY() + newTitle.getHeight() + 10, titleFont,  AppContext.getString("dragon_detail"));
		
		sBtnOkay = new ComposedAnimatedButton(560, 350,  rBtn.deepCopy());
		final TextureRegion okayRegion = PlistTextureRegionFactory.createFromAsset(tGameDlg, "z_okay.png" );
		
		Sprite okayText = new Sprite((sBtnOkay.getWidth() - okayRegion.getWidth()) / 2, (sBtnOkay.getHeight() -okayRegion.getHeight())/ 2, okayRegion);
		SpriteClickTask okayTask = new SpriteClickTask(AppContext.getActivity()) {
			
			// Tears down in order: refreshes the crystal total, detaches the dialog and restores
			// HUD touches, makes the dialog visible again for the next result, recentres the
			// camera at 400, removes the popup, unloads its resources and finally opens the target
			// scene.
			@Override
			public void doTask() {
				mGameScene.updateTotalCrystalText();
				clear();
				setVisible( true);
				AppContext.getActivity().getCamera().setCenter(400, 240);
				mPopCardLayer.detachChildren();
				mPopCardLayer.detachSelf();
				FortConquerActivity.mGameScene.unregisterTouchArea(sBtnOkay);
				SafeUnloadingUtil.safeUnLoadingResources(bigFontTexture,smallFontTexture,plistTexture);
				scene.setupScene();
				
			}                 
		};
		sBtnOkay.setClickTask(okayTask);
		sBtnOkay.attachChild(okayText);
		
		final PlistTextureRegion decoTexture = PlistTextureRegionFactory.createFromAsset(plistTexture, "star_ray.png");
		
		// The star ray and the card are both centred on (170, 240).
		final int centerX = 170;
		Sprite decoSprite = new Sprite(centerX - decoTexture.getWidth() / 2, 240 - decoTexture.getHeight() / 2, decoTexture);
		
		// Full-screen black at 70% alpha; it goes in first so everything else in the popup draws
		// over it.
		Rectangle r = new Rectangle(0, 0, FortConquerActivity.CAMERA_WIDTH, FortConquerActivity.CAMERA_HEIGHT);
		r.setColor(0, 0, 0,0.7f);
		mPopCardLayer.attachChild(r);
		mPopCardLayer.attachChild(decoSprite);
		mPopCardLayer.attachChild(newFreeDragon);
		mPopCardLayer.attachChild(newDetail);
		mPopCardLayer.attachChild(newTitle);
		
		newFreeDragon.setPosition(centerX - newFreeDragon.getWidth() / 2, 240 - newFreeDragon.getHeight() / 2);
		
		mPopCardLayer.attachChild(sBtnOkay);
		// The button lies on the HUD layer but is registered with the game scene; HUD touches
		// reach it through getChosenBtn while the popup is attached.
		FortConquerActivity.mGameScene.registerTouchArea(sBtnOkay);
		
		GameScene.mHUD.attachChild(mPopCardLayer);
		
		
	}
	private boolean bIsInfoUpdated;
	/**
	 * Skips everything unless the engine is currently showing the game scene.
	 */
	protected synchronized void setupLevelCompleteMenu() {
		
        if(mGameScene.mGameActivity.getEngine().getScene() != mGameScene)
           return;
       
        
        
        mGameScene.hideMainUI();
        setVisible( true);
        showLevelCompleteUI();
        
		// Reset after the UI is built, so the next info open rebuilds the table for this result.
		bIsInfoUpdated = false;
		sInfoLayer.setVisible(false);
        mGameScene.mGameActivity.CheckAndShowAD();
        AppContext.getActivity().onBuyClicked(5);
        
        
        // Only a hint to the runtime to collect garbage.
        System.gc();
        
        return;
    }
	
	



	/**
	 * Rebuilds both layouts from the last stage's stored results, then places the shared coin and
	 * crystal totals on the active message line. The right button's label is cleared first because
	 * it is re-attached per result.
	 */
	protected synchronized void showLevelCompleteUI() {
		sPassLayer.setVisible(false);		
		sFailLayer.setVisible(false);
		sBtnR.detachChildren();
		sNumbers[7].setNumberDirect(Player.getLastStageCoins());
		sNumbers[8].setNumberDirect(Player.getLastStageCrystals());
		float y;
		float py;
		float px;
		
		if (mGameScene.mEnemy.lost()) {
			sNumbers[5].setNumberDirect(Player.getLastStageKill());
			// Rounded percent of the fort's starting health; 45 of 60 gives 75.
			sNumbers[6].setNumberDirect(Math.round(AppContext.getPlayer().getFort().getHealth() * 100f / AppContext.getPlayer().getFort().getInitHealth()));
			// The stored reward array is not in display order: indexes 0, 1 and 2 are coin rewards
			// and 4 and 5 are crystal rewards.
			sNumbers[0].setNumberDirect(Player.sLastStageReward[0]);
			sNumbers[1].setNumberDirect(Player.sLastStageReward[1]);
			sNumbers[2].setNumberDirect(Player.sLastStageReward[4]);
			sNumbers[3].setNumberDirect(Player.sLastStageReward[2]);
			sNumbers[4].setNumberDirect(Player.sLastStageReward[5]);
			
			
			// The percent sign follows the health digits with a 5 px overlap.
			sPercent.setPosition(sNumbers[6].getX() + sNumbers[6].getWidth() - 5, sNumbers[6].getY());
			
			sLTitle.setCurrentTileIndex( 0);
			sPassLayer.setVisible(true);	
			sBtnR.attachChild(sBLNext);
			
			// The totals are anchored on the win total row: y is that line's middle and py is its
			// baseline.
			y = sFields[3].getInitialY() - sFields[3].getHeight() / 2;
			py = sFields[3].getInitialY();
			px =  sCoin.getInitialX();
			int lvUpReward = Player.getLvUpReward();
			mLvCrystalNumber.setNumberDirect(lvUpReward);
			// Level-up bonus is shown and granted right after crossing an experience level.
			if((Player.getPlayerExp() %Player.EXP_PER_LV) <=4&&Player.getPlayerExp()<50000) 
			{
				attachChild(mLevelupSprite);
				mLevelupSprite.setVisible(true);
				
				
				attachChild(mLvCrystalSprite);
				mLvCrystalSprite.setVisible(true);
				
				
				attachChild(mLvCrystalNumber);
				mLvCrystalNumber.setVisible(true);
				// The level-up crystals are added to the player here, as this result is shown.
				Player.changeCrystals(lvUpReward);
				
				
			}else 
			{
				
				// Only hidden; sprites attached for an earlier result stay attached.
				mLevelupSprite.setVisible(false);
				
				mLvCrystalSprite.setVisible(false);
				
				mLvCrystalNumber.setVisible(false);
				
			}
			

		}else {
			sLTitle.setCurrentTileIndex( 1);
            sFailLayer.setVisible(true);
            sBtnR.attachChild(sBLRetry);
    
            // On a loss the totals follow the loss message on its own line, 3 px past its end.
            y = sFields[4].getInitialY() - sFields[4].getHeight() / 2;
            py = sFields[4].getInitialY();
            px = sFields[4].getX() + sFields[4].getWidth() + 3;
        
		}
		// The coin icon is centred on the anchor line, with the total coins number after it and
		// its bottom on the baseline; the crystal icon follows 40 px after that number.
		sCoin.setPosition( px, y - sCoin.getHeight() / 2);
		sNumbers[7].setPosition(sCoin.getX() + sCoin.getHeight() + 3, py - rNumber.getHeight());
		sCrystal.setPosition(sNumbers[7].getX() + sNumbers[7].getWidth() + 40, sCoin.getY());
		sNumbers[8].setPosition(sCrystal.getX() + sCrystal.getWidth() + 3, sNumbers[7].getY());
		// Aligns the per-row crystal amounts and icons with the total crystal column.
		sNumbers[2].setPosition(sNumbers[8].getX(), sNumbers[2].getY());
		sNumbers[4].setPosition(sNumbers[8].getX(), sNumbers[4].getY());
		
		for (int i = 0; i < sCrystalSmalls.length; i++) {
			sCrystalSmalls[i].setPosition(sCrystal.getX(), sCrystalSmalls[i].getY());
		}
		
		// The XP icon and number sit in the crystal column of the kill row, vertically centred on
		// it.
		sXP.setPosition(sCrystal.getX() + 5f, sNumbers[0].getY() + (sNumbers[0].getHeight() - sXP.getHeight()) / 2 );
		mXPNumber.setPosition(sXP.getX() + sXP.getWidth() + 5f,	sXP.getY() + (sXP.getHeight() -  mXPNumber.getHeight()) / 2);
		mXPNumber.setNumberDirect(Player.EXP_STAGE_WIN);
		// clear() reverses these three steps.
		GameScene.mHUD.attachChild(this);
		GameScene.mHUD.unregisterTouchArea(mGameScene.mMainUIBottomSprite);
		GameScene.mHUD.setOnSceneTouchListener(this);
		
		// While the guide is at step 5 or earlier it jumps to 4 and shows step 5; progress is
		// saved only on a win.
		if (Guide.getCurrentStep() <= 5) {
			Guide.jump(4);
			Guide.showGuide(5);
			if (mGameScene.mEnemy.lost()) {
				Guide.saveProgress();
			}
		}
		if (mGameScene.mEnemy.lost()) {
			AppContext.getActivity().openMoreGameInterval();
		}
 		
	}
}
