/*
 * Runs one arena battle. The player's chosen cards are laid out on the left, and after a random
 * wait of 1 to 5 seconds a random enemy line-up, scaled to the player's level, is built and
 * mirrored on the right. Pressing the start button seats both lines and zooms in the VS letter,
 * and then rounds repeat. In each round the two front cards trade attacks, at least one of them
 * dies, the survivors scroll forward, and this goes on until one side's live health sum reaches
 * zero. Progress is held in mCurrentAttackStep, which moves from PREPARING to DATA_RECEIVED, then
 * BATTLE, then WIN or LOSE. Most callbacks fire later from modifiers, so they return early once
 * the battle has ended or another scene is showing, and the shared modifier objects are built once
 * and reset before each reuse.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.modifier.DelayCallModifier;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.component.LoadingCircle;
import com.melverio.fortconquer.layer.ComfirmDlg;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.stages.StageDataConstants;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.Unit;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationByModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene.IOnAreaTouchListener;
import org.anddev.andengine.entity.scene.Scene.ITouchArea;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.AnimatedSprite.IAnimationListener;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.IModifier;

public class ArenaScene extends ButtonSupportScene {
	//============Data============
	protected final int STEP_PREPARING = 0;
	/**
	 * Phases kept in mCurrentAttackStep after STEP_PREPARING. The start button reacts only in
	 * STEP_DATA_RECEIVED, and the back key leaves the arena in every step except STEP_BATTLE.
	 */
	protected final int STEP_DATA_RECEIVED = 1;
	protected final int STEP_BATTLE = 2;
	/**
	 * STEP_WIN and STEP_LOSE are terminal. checkWinLose sets one of them, and from then on
	 * attachPlayerCards, the damage runnables, scrollCards, getNextCardSeated and
	 * startNextBattleStep all return at once, so animations still running cannot start another
	 * round.
	 */
	protected final int STEP_WIN = 3;
	protected final int STEP_LOSE = 4;	
	
	public static boolean bArenaFinished = false;
	
	protected static PlistTexture mArenaTexture;
	protected BitmapTextureAtlas mArenaBgTexture;
	
	protected BitmapTextureAtlas mFontErrorTextureAtlas;	
	protected BitmapTextureAtlas mFontWhiteTextureAtlas;
	protected BitmapTextureAtlas mFontGreenTextureAtlas;
	protected static BitmapTextureAtlas mFontInfoTexture;	
	
	//============Texture Regions============	
	protected TextureRegion mBgTextureRegion;
	protected PlistComposedTextureRegion mBattleStartTR;	
	protected PlistComposedTextureRegion mCancelTR;
	protected PlistComposedTextureRegion mAttackExplodeTR;
	protected TextureRegion mSTextureRegion;
	protected TextureRegion mVTextureRegion;
	
	//============Sprites============
	protected Rectangle sGrayCover;

	protected SpriteBackground mSpriteBackground;	
	protected Sprite mFortIconLeftSprite;
	protected Sprite mFortIconRightSprite;
	protected Sprite mSSprite;
	
	//The sprite show error information
	protected Sprite mErrorIconSprite;
	
	protected BaseSprite mLeftAttackSprite;
	protected BaseSprite mRightAttackSprite;
	protected BaseSprite mLeftExplodeSprite;
	protected BaseSprite mRightExplodeSprite;
	
	//============Texts============
	protected String mPlayerInfoLeft;
	protected String mEnemyInfoRight;
		
	protected ChangeableText mPlayerText;
	protected ChangeableText mEnemyText;
	
	//============Buttons============
	protected ComposedAnimatedButton mBattleStartButton;
	protected ComposedAnimatedButton mRetryButton;
	protected ComposedAnimatedButton mCancelButton;	
	
	
	//============Fonts============
	protected static Font mFontPlayerInfo;
	
	protected Font mFontError;	
	protected static Font mFontWhite;
	protected static Font mFontGreen;
	
	
	//============Modifiers============
	protected IEntityModifier mLeftColorModifiers;	
	protected IEntityModifier mRightColorModifiers;	
	/**
	 * Attack sprite flights for each side. Only the left sequence has a finish listener, so an
	 * exchange is resolved once per round.
	 */
	protected IEntityModifier mLeftAttackModifiers;	
	protected IEntityModifier mRightAttackModifiers;	
	/**
	 * Zooms the VS letter in; its finish listener starts the first round.
	 */
	protected ScaleAtModifier mSScaleAtModifier;
	protected ScaleAtModifier mVScaleAtModifier;
	protected IEntityModifier mLeftBeAttackedModifiers;
	protected IEntityModifier mRightBeAttackedModifiers;	
	/**
	 * Death animations, one instance per side. That is enough because checkLeftCardDead and
	 * checkRightCardDead only start one for the single front card of their side.
	 */
	protected IEntityModifier mLeftDeadModifier;
	protected IEntityModifier mRightDeadModifier;	
	
			
	//============Runtime variables============
	protected ArrayList mPlayerCards;
	/**
	 * Both card lists hold Card objects and must have 1 to 6 entries. CARD_POS_LEFT and the seat
	 * modifier tables only have rows for those counts and are indexed by size minus one.
	 */
	protected ArrayList mEnemyCards;	
	
	/**
	 * Seat-in animations indexed as [cardCount-1][cardIndex], so every card of a line-up gets its
	 * own instance.
	 */
	protected IEntityModifier[][] mLeftSeatModifiers; 
	protected IEntityModifier[][] mRightSeatModifiers;	

	protected float mCurrentTotalDamage=0;	
	/**
	 * Current values are sums of positive card health, refreshed after every exchange and tested
	 * against zero by checkWinLose. The totals are the sums of initial health taken when the cards
	 * are attached.
	 */
	protected float mPlayerHP;
	protected float mEnemyHP;
	protected float mPlayerTotalHP;
	protected float mEnemyTotalHP;
	protected int mCurrentAttackStep=STEP_PREPARING;				//the current battle step
	/**
	 * Index into the card list of the card in seat 0, the attacker. showVSandStart resets it to 0,
	 * and scrollCards moves it to the first living card after the current one.
	 */
	protected int mLeftAttackIndex;
	protected int mRightAttackIndex;
	protected int mScrollingSides;		//sides whose cards are still moving to their seats
	
	public String mEnemyName;
	protected int mEnemyLevel;
	
	protected int mCurrentDragonIndex=0;

	protected int mErrorCode;
	private LoadingCircle mLoadingCircle;
	private ChangeableText mLoadingText;
	protected SmartEntity mAttackEffectLayer;
	
	protected ArenaCompleteDlg mArenaCompleteDlg;
	
	/**
	 * Pre-battle layout for the left side: row n-1 holds the top-left corners for a line-up of n
	 * cards. The right side mirrors each corner as CAMERA_WIDTH - x - scaled width. Cards are 156
	 * units wide at scale 1 and are drawn at 0.72 when there are two or more.
	 */
	protected final int[][][] CARD_POS_LEFT = new int[][][]{ //per card, start at the left top corner
		{  //for one card
			{55, 122}
		},  //for one card

		//==========================================//

		{  //for two cards
			{75, 34},//start pos
			{75, 296}//start pos
		},  //for two cards

		//==========================================//

		{  //for three cards
			{162, 34},//start pos
			{31, 158},//start pos
			{162, 296}//start pos				
		},

		//==========================================//

		{  //for four cards
			{193, 9},//start pos
			{37, 75},//start pos
			{37, 252},//start pos
			{193, 307},//start pos			
		},

		//==========================================//

		{  //for five cards
			{236, 10},//start pos
			{11, 10},//start pos
			{123, 156},//start pos
			{236, 302},//start pos
			{11, 302},//start pos			
		},

		//==========================================//

		{  //for six cards
			{236, 10},//start pos
			{123, 40},//start pos
			{10, 75},//start pos
			{10, 252},//start pos
			{123, 280},//start pos
			{236, 302},//start pos
		}	
	};
	
	/**
	 * Battle seats on the left, seat 0 being the attacker. Seat 0 is drawn at scale 1, seat 1 at
	 * 0.8 and the rest at 0.7, and the right side uses the same mirroring as the layout table.
	 */
	protected final int[][] CARD_SEAT_LEFT = new int[][]{  // per seat, start at the left top corner
			{126, 147},		
			{90, 172},		
			{73, 185},		
			{59, 185},		
			{45, 185},		
			{31, 185},		
	};

	public FortConquerActivity mGameActivity;
	
	public ArenaScene(FortConquerActivity activity) {
		super(activity);
		mGameActivity=activity;		
	}
	
	@Override
	protected void attachEverything() {
		// Seat and attack modifiers are created here once; battles only reset and re-register
		// them.
		setBackground(mSpriteBackground);
		
		createSeatModifiers();
		createAttackModifiers();
	}

	/**
	 * Puts a line-up at its pre-battle positions, restores every unit to its initial health, and
	 * returns the sum of initial health as that side's total. If the battle is over or another
	 * scene is showing, it attaches nothing and returns 0.
	 */
	protected float attachPlayerCards(boolean left, ArrayList cards) {
		float totalHP=0;
		if(mCurrentAttackStep==STEP_WIN||mCurrentAttackStep==STEP_LOSE){
			return totalHP;
		}
		
		if(mGameActivity.getEngine().getScene()!=this){    //protect attach objects to other seen
			return totalHP;
		}
		
		int cardCount = cards.size();

		for (int i = 0; i < cardCount; i++) {
			if (cards == null) {
				continue;
			}
			int cardX, cardY;

			// Row cardCount-1 of the layout: with 3 cards, card 1 starts at (31, 158).
			int[] cardPo = CARD_POS_LEFT[cardCount - 1][i];
			cardX = cardPo[0];
			cardY = cardPo[1];

			Card card = (Card) cards.get(i);		
			card.setIsSmall(false);
			card.updateView();
			float cardNeedWidth;
			if (cardCount == 1 && i == 0) {   //if only one card, card will be in the value position
				card.setScale(1f);
				cardNeedWidth=156;
			} else {
				card.setScale(0.72f);
				cardNeedWidth=156*0.72f;
			}
			
			if (!left) {   //mirror for the right side
				// Example: a card at x 162 drawn at 0.72 (width 112.32) goes to CAMERA_WIDTH - 162
				// - 112.32, truncated to int.
				cardX = (int) (FortConquerActivity.CAMERA_WIDTH - cardX-cardNeedWidth);
			}
			
			card.setPosition(cardX, cardY);			
			card.showHPBar();			
			card.setHPercentDirect(100f);
			
			Unit unit = card.getUnit();
			// Health is restored here, so each battle starts every card full; the bar is set
			// straight to 100 to match.
			unit.setHealth(unit.getInitHealth());
			totalHP+=unit.getInitHealth();
			
			
			// Inserted at child index 0, so the card draws beneath children attached later, such
			// as the effect layer.
			attachChild(card, 0);
			card.setVisible(true);
			
			// Each unit's effects go on the shared effect layer, which handleLocalData attaches
			// last so the effects draw above the cards.
			unit.attachAttackEffects(mAttackEffectLayer);
		}
		
		return totalHP;
	}

	/**
	 * Adds the fort icons and a "Lv.N  name" label for each side.
	 */
	public void attachPlayersInfo() {
		if(mCurrentAttackStep==STEP_WIN||mCurrentAttackStep==STEP_LOSE){
			return;
		}
		
		if(mGameActivity.getEngine().getScene()!=this){    //protect attach objects to other seen
			return;
		}
		
		attachChild(mFortIconLeftSprite);
		attachChild(mFortIconRightSprite);

		mPlayerInfoLeft = "Lv." + Player.getPlayerLevel()+"  "+Player.getPlayerName();
		mPlayerText = new ChangeableText(95, 22, mFontPlayerInfo, mPlayerInfoLeft, 30);
		attachChild(mPlayerText);

		// Keeps at most the first 12 characters; a 15-character name is cut to 12, and a shorter
		// one stays whole.
		String shortEnemyName=mEnemyName.substring(0, 12>mEnemyName.length()?mEnemyName.length():12);
		mEnemyInfoRight = "Lv." + mEnemyLevel+"  "+shortEnemyName;

		int start = 650-shortEnemyName.length()*12;

		mEnemyText = new ChangeableText(start, 430, mFontPlayerInfo, mEnemyInfoRight, 30);							
		// Right-aligns the enemy label to end at x 700, replacing the start x computed above.
		mEnemyText.setPosition(700 - mEnemyText.getWidth(), 430);
		attachChild(mEnemyText);	
	}

	/**
	 * Resolves the exchange between the two front cards in one step. Each side's hit count is its
	 * health divided by the opponent's attack; the smaller count decides who falls, and the
	 * survivor loses the opponent's attack times that count. Example: left 300 HP with 50 attack
	 * against right 200 HP with 40 attack gives counts 7.5 and 4, so the right card dies and the
	 * left loses 40*4=160, keeping 140.
	 */
	protected void bothSideBeAttacked() {
		if(mCurrentAttackStep==STEP_WIN||mCurrentAttackStep==STEP_LOSE){
			return;
		}
		
		if(mGameActivity.getEngine().getScene()!=this){    //protect attach objects to other seen
			return;
		}
		
		Card leftCard = (Card) mPlayerCards.get(mLeftAttackIndex);
		Card rightCard = (Card) mEnemyCards.get(mRightAttackIndex);

		float leftAttack = leftCard.getUnit().getAttack();
		float rightAttack = rightCard.getUnit().getAttack();
		// Camp 2 units hit 1.5 times as hard before the counts are taken, so attack 40 becomes 60.
		if (leftCard.getUnit().getCamp() == 2) {
			leftAttack *= 1.5f;
		}
		
		if (rightCard.getUnit().getCamp() == 2) {
			rightAttack *= 1.5f;
		}

		float leftCount = leftCard.getUnit().getHealth() / rightAttack;
		float rightCount = rightCard.getUnit().getHealth() / leftAttack;
		float doneCount = Math.min(leftCount, rightCount);
			
		float leftBeDamage = rightAttack * doneCount;
		float rightBeDamage = leftAttack * doneCount;
		
		//colorModifiers
		mRightColorModifiers.reset();
		rightCard.getCardFrame().registerEntityModifier(mRightColorModifiers);

		// Equal counts also take this branch. The right card drops to 0 and the left loses exactly
		// its own health, so both die in the same exchange.
		if (leftCount >= rightCount) {
			rightCard.getUnit().setHealth(0);
		} else {
			rightCard.getUnit().setHealth(rightCard.getUnit().getHealth() - rightBeDamage);
		}
		// mRightDamageDoneRunnable is handed to the bar animation; the death check happens in that
		// runnable, not here.
		rightCard.setHPercent(rightCard.getUnit().getHealth()
				/ rightCard.getUnit().getInitHealth() * 100, mRightDamageDoneRunnable, 1000);
		mRightBeAttackedModifiers.reset();
		rightCard.registerEntityModifier(mRightBeAttackedModifiers);
		mLeftColorModifiers.reset();
		leftCard.getCardFrame().registerEntityModifier(mLeftColorModifiers);

		if (leftCount >= rightCount) {
			leftCard.getUnit().setHealth(leftCard.getUnit().getHealth() - leftBeDamage);
		} else {
			leftCard.getUnit().setHealth(0);
		}
		leftCard.setHPercent(leftCard.getUnit().getHealth()
				/ leftCard.getUnit().getInitHealth() * 100, mLeftDamageDoneRunnable, 1000);
		mLeftBeAttackedModifiers.reset();
		leftCard.registerEntityModifier(mLeftBeAttackedModifiers);		

		// checkWinLose, reached through the damage runnables, reads mPlayerHP and mEnemyHP, which
		// these calls refresh from the new health values.
		updateLeftHealthBar();
		updateRightHealthBar();

		// Both attack sprites have landed; hiding them leaves the explosions to show the hit.
		mLeftAttackSprite.setVisible(false);
		mRightAttackSprite.setVisible(false);
		
		//sound in card-frame-hit
		playExplode(leftCard,rightCard);
	}

	/**
	 * Queued on the update thread by onKeyDown. It sets the step back to PREPARING and sets up the
	 * status scene.
	 */
	Runnable mUnitSelRunnable = new Runnable() {
		@Override
		public void run() {
			if(mGameActivity.getEngine().getScene()!=ArenaScene.this){    //protect attach objects to other seen
				return;
			}
			
			mCurrentAttackStep=STEP_PREPARING;
			FortConquerActivity.mStatusScene.setupScene();
		}
	};

	/**
	 * Passed to the right card's HP bar animation; it checks only the right front card.
	 */
	Runnable mRightDamageDoneRunnable = new Runnable() {
		@Override
		public void run() {

			if(mCurrentAttackStep==STEP_WIN||mCurrentAttackStep==STEP_LOSE){
				return;
			}
			
			if(mGameActivity.getEngine().getScene()!=ArenaScene.this){    //protect attach objects to other seen
				return;
			}

			checkRightCardDead();
		}
	};
	
	/**
	 * If the left front card has no health left, it spins away, the living left cards move up a
	 * seat, and the win/lose test runs. A surviving card is left alone, because the side whose
	 * card died scrolls and its new attacker starts the next round.
	 */
	public void checkLeftCardDead() {
		Card card = (Card) mPlayerCards.get(mLeftAttackIndex);
		if (card.getUnit().getHealth() <= 0) {

			// 78 is half the 156-unit card width, so the spin turns about the card's horizontal
			// middle.
			card.setRotationCenter(78, 116);
			mLeftDeadModifier.reset();
			card.registerEntityModifier(mLeftDeadModifier);
			// scrollCards runs before checkWinLose. When no card is left alive it seats nothing,
			// and checkWinLose then ends the battle.
			scrollCards(true);
			checkWinLose();
		}
	}

	public void checkRightCardDead() {
		Card card = (Card) mEnemyCards.get(mRightAttackIndex);

		if (card.getUnit().getHealth() <= 0) {
			card.setRotationCenter(78, 116);
			mRightDeadModifier.reset();
			card.registerEntityModifier(mRightDeadModifier);
			scrollCards(false);
			checkWinLose();
		}
	}

	Runnable mLeftDamageDoneRunnable = new Runnable() {
		@Override
		public void run() {
			if(mCurrentAttackStep==STEP_WIN||mCurrentAttackStep==STEP_LOSE){
				return;
			}
			
			if(mGameActivity.getEngine().getScene()!=ArenaScene.this){    //protect attach objects to other seen
				return;
			}
			
			checkLeftCardDead();
		}
	};

    /**
     * Queued on the update thread by mDelayShowRunnable after a win or loss. It shows the result
     * dialog and hands it a one-second DelayCallModifier for mAttachInfoRunnable.
     */
    Runnable mArenaCompleteRunnable= new  Runnable(){
		public void run() {
			if(mGameActivity.getEngine().getScene()!=ArenaScene.this){    //protect attach objects to other seen
				return;
			}
			
			attachPlayersInfo();
			mArenaCompleteDlg.show(new DelayCallModifier(1,mAttachInfoRunnable));
		}
	};	
	
    /**
     * Queued by showVSandStart; adds the labels only while the battle has not ended.
     */
    Runnable mAttachInfoRunnable= new  Runnable(){
		@Override
		public void run() {
			if(mCurrentAttackStep!=STEP_WIN&&mCurrentAttackStep!=STEP_LOSE){
				attachPlayersInfo();
			}
			
		}
	};	
	
	/**
	 * Shows each front unit's explosion over the opposing card. The left unit's explosion is
	 * centred at (596, 240) on the enemy side, and the right unit's, flipped, at (204, 240); units
	 * with head race 1 sit at y 250 instead. Either sprite may be null, and the sound plays once
	 * if at least one is shown.
	 */
	public void playExplode(Card leftCard,Card rightCard){
		if(mCurrentAttackStep==STEP_WIN||mCurrentAttackStep==STEP_LOSE){
			return;
		}
		if(mGameActivity.getEngine().getScene()!=this){    //protect attach objects to other seen
			return;
		}
		mLeftExplodeSprite=leftCard.getUnit().getExplodeSprite();
		mRightExplodeSprite=rightCard.getUnit().getExplodeSprite();
		boolean isExplode=false;	
		
		if(mLeftExplodeSprite!=null){
			float oriX=596-mLeftExplodeSprite.getWidth()/2f;
			float oriY=240-mLeftExplodeSprite.getHeight()/2f;	
			mLeftExplodeSprite.setPosition(oriX,oriY);
			if(leftCard.getUnit().mUnitPartHead.mRace==1){
				mLeftExplodeSprite.setPosition(oriX,250);
			}			
			mLeftExplodeSprite.setVisible(true);	
			// Only animated explosions get mExplodeListener, which hides them when the animation
			// ends.
			if(mLeftExplodeSprite instanceof AnimatedSprite){
				((AnimatedSprite)mLeftExplodeSprite).animate(83, 1,mExplodeListener);
			}			
			isExplode=true;
		}
		
		if(mRightExplodeSprite!=null){
			mRightExplodeSprite.setFlippedHorizontal(true);
			float oriX=204-mRightExplodeSprite.getWidth()/2f;
			float oriY=240-mRightExplodeSprite.getHeight()/2f;	
			mRightExplodeSprite.setPosition(oriX,oriY);
			if(rightCard.getUnit().mUnitPartHead.mRace==1){
				mRightExplodeSprite.setPosition(oriX,250);
			}
			
			mRightExplodeSprite.setVisible(true);	
			if(mRightExplodeSprite instanceof AnimatedSprite){
				((AnimatedSprite)mRightExplodeSprite).animate(83, 1,mExplodeListener);
			}
			isExplode=true;
		}
		
		if(isExplode){
			//play the sound
			mGameActivity.sSoundPlayer.playSound(22);
		}
	}

    /**
     * Hides a finished explosion and moves it to (900, 500) until playExplode positions it again.
     */
    IAnimationListener mExplodeListener=new IAnimationListener() {

		@Override
		public void onAnimationEnd(AnimatedSprite animatedsprite) {
			animatedsprite.setVisible(false);
			animatedsprite.setPosition(900f, 500f);
		}
	};
	
	Runnable mShowDlgRunnable = new Runnable() {
		@Override
		public void run() {
			if(mCurrentAttackStep!=STEP_WIN&&mCurrentAttackStep!=STEP_LOSE){
				attachPlayersInfo();
			}
		}
	};

	/**
	 * Run by the 1.2 s DelayCallModifier from checkWinLose; passes the dialog work to the update
	 * thread.
	 */
	Runnable mDelayShowRunnable = new Runnable() {
		@Override
		public void run() {
			mGameActivity.runOnUpdateThread(mArenaCompleteRunnable);
		}
	};
	
	/**
	 * Run by the random 1 to 5 second delay that startBattle registers.
	 */
	Runnable mDelayHandleData = new Runnable() {
		@Override
		public void run() {
			handleLocalData();	
		}
	};
	
	/**
	 * Builds the enemy line-up, but only in STEP_PREPARING. It moves the step to DATA_RECEIVED,
	 * charges arena stamina, makes 3 to 6 random enemy cards that grow stronger with enemy level,
	 * and then swaps the loading indicator for the start button.
	 */
	protected void handleLocalData(){
		if(mGameActivity.getEngine().getScene()!=this){    //protect attach objects to other seen	
			return;
		}	
		
		// Without this step check, a second call would charge stamina again and build a second
		// enemy line-up.
		if(mCurrentAttackStep==STEP_PREPARING){
			
			mCurrentAttackStep=STEP_DATA_RECEIVED;
			mGameActivity.sSoundPlayer.playSound(0);
			Player.payArenaStam();  //minus the stamina
			mGameActivity.sSoundPlayer.playBGMusic();
			
			ArrayList cards=new ArrayList();
			int maxLevel;
			int minLevel;
			int cardMinCount;
			int cardMaxCount;
			
			// Enemy level is drawn from player level minus 1 to plus 1, inclusive, so level 5
			// gives 4 to 6. When that minimum falls below 1 the range becomes 1 to 3, so a level-1
			// player meets levels 1 to 3.
			minLevel=Player.getPlayerLevel()-1;
			maxLevel=minLevel+2;
			if(minLevel<1){
				minLevel=1;
				maxLevel=3;
			}			
			mEnemyLevel=MathUtils.random(minLevel, maxLevel);
			mEnemyName=getEnemyName();
			
			// Card count by enemy level: above 10 always 6; 7 to 10 gives 5 or 6; 5 to 6 gives 4
			// to 6; 3 to 4 gives 4 or 5; 1 to 2 gives 3 or 4.
			if(mEnemyLevel>10){
				cardMinCount=6;
				cardMaxCount=6;
			}else if(mEnemyLevel>6){
				cardMinCount=5;
				cardMaxCount=6;
			}else if(mEnemyLevel>4){
				cardMinCount=4;
				cardMaxCount=6;
			}else if(mEnemyLevel>2){
				cardMinCount=4;
				cardMaxCount=5;
			}else if(mEnemyLevel>1){
				cardMinCount=3;
				cardMaxCount=4;
			}else{
				cardMinCount=3;
				cardMaxCount=4;
			}		

			int cardCount=MathUtils.random(cardMinCount, cardMaxCount);
			for(int i=0;i<cardCount;i++){
				int quality;
				int roll=MathUtils.random(1, 100);
				// Quality roll using integer division, with worse odds for later cards. At level
				// 3, card 0 has threshold 90+10=100, so rolls 1 to 99 are gold and 100 is silver.
				// Card 2 has threshold 30+10=40, so rolls 1 to 39 are gold, 40 to 79 silver and 80
				// to 100 bronze.
				if(roll<mEnemyLevel*30/(i+1)+10){ //which one gold
					quality=2;
				}else if(roll<mEnemyLevel*30/(i+1)+50){ //which one silver
					quality=1;
				}else{   //bronze
					quality=0;
				}
				
				int chestRace=0;
				int limbsRace=0;
				int extraAttack=0;
				int extraHP=0;
				int headRace=0;
				
				roll=MathUtils.random(1, 100);				
				// Race band roll: below luckyProbility picks races 16 to 19, below the midpoint
				// between it and 100 picks 0 to 7, and anything else picks 8 to 15. At level 2,
				// card 1 gets 25, so rolls 1 to 24 give 16 to 19, 25 to 61 give 0 to 7, and 62 to
				// 100 give 8 to 15. Above level 8, card 0 gets 200 and always lands in 16 to 19.
				int luckyProbility=mEnemyLevel*25/(i+1);
				if (mEnemyLevel>8) {
					luckyProbility=200/(i+1);
				}
				if(roll<luckyProbility){//which is lucky 						
					headRace=MathUtils.random(16, 19);
					chestRace=MathUtils.random(16, 19);
					limbsRace=MathUtils.random(16, 19);
				}else if(roll<(100+luckyProbility)/2){//which is common
					headRace=MathUtils.random(0, 7);
					chestRace=MathUtils.random(0, 7);
					limbsRace=MathUtils.random(0, 7);
				}else{ //which is rare				
					headRace=MathUtils.random(8, 15);
					chestRace=MathUtils.random(8, 15);
					limbsRace=MathUtils.random(8, 15);
				}	
								
				// Bonuses scale with quality, so bronze (0) gets only the level part. A silver
				// card at level 4 with draws 150 and 10 gains 150+80=230 HP and 10+8=18 attack.
				extraHP=MathUtils.random(0, 300)*quality+mEnemyLevel*20;   //extra HP
				extraAttack=MathUtils.random(0, 15)*quality+mEnemyLevel*2;  //extra attack
				
				Unit unit=new Unit(headRace,chestRace,limbsRace,true);
				// Speed keeps the unit's own value; only HP and attack get the bonus.
				unit.setKeyValues(unit.getHP()+extraHP, unit.getAttack()+extraAttack, unit.getSpeed());
				unit.setQuality(quality);
				cards.add(new Card(unit));
			}
			
	    	mEnemyCards=cards;		
			// Enemy cards are attached mirrored, and their summed initial health becomes both the
			// total and the current enemy HP.
			mEnemyTotalHP=this.attachPlayerCards(false, mEnemyCards);
			mEnemyHP=mEnemyTotalHP;
	         
			
			//remove the loading stuff
			mLoadingCircle.detachSelf();
			mLoadingText.detachSelf();
			detachChild(sGrayCover);
			
	        //attach the button
	        attachChild(mBattleStartButton);
			// The start button is attached and becomes touchable only here, so the battle cannot
			// begin before the enemy exists.
			registerTouchArea(mBattleStartButton);
			mBattleStartButton.setVisible(true);
			attachChild(mAttackEffectLayer);	         
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in every step, so during a battle it is swallowed rather than passed
		// on.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(mCurrentAttackStep!=STEP_BATTLE){
				mGameActivity.sSoundPlayer.stopBGMusic();
				mGameActivity.runOnUpdateThread(mUnitSelRunnable);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Ends the battle when a side's live health sum reaches zero. The enemy is tested first, and
	 * both sums are refreshed together after an exchange, so when both sides die at once the
	 * player wins. The result follows 1.2 s later through mDelayShowRunnable.
	 */
	public synchronized void checkWinLose() {
		if(mCurrentAttackStep==STEP_WIN||mCurrentAttackStep==STEP_LOSE){
			return;
		}
		
		if(mGameActivity.getEngine().getScene()!=this){    //protect attach objects to other seen
			return;
		}
		
		if (mEnemyHP <= 0) {
			mCurrentAttackStep = STEP_WIN;
			this.registerEntityModifier(new DelayCallModifier(1.2f,
					mDelayShowRunnable));
		} else if (mPlayerHP <= 0) {
			mCurrentAttackStep = STEP_LOSE;
			this.registerEntityModifier(new DelayCallModifier(1.2f,
					mDelayShowRunnable));
		}
	}
	
	/**
	 * Stops each card's running animations and clears the rotation left by a death spin; null or
	 * empty lists are skipped.
	 */
	public void clearCardModifiers(ArrayList cards) {
		if (cards != null && cards.size() != 0) {
			int cardCount = cards.size();
			for (int i = 0; i < cardCount; i++) {
				Card card = (Card) cards.get(i);
				card.clearEntityModifiers();
				card.setRotation(0);
			}
		}
	}

	/**
	 * Hides the sprite, clears its modifiers and stops an animated sprite on frame 0. Null is
	 * skipped because the attack and explosion sprites are only set once a round has used them.
	 */
	protected void clearModifier(BaseSprite sprite) {
		if (sprite != null) {
			sprite.setVisible(false);
			sprite.clearEntityModifiers();
			if(sprite instanceof AnimatedSprite){
				((AnimatedSprite)sprite).stopAnimation(0);
			}
		}
	}

	protected void clearModifiers() {
		clearModifier(mLeftAttackSprite);
		clearModifier(mRightAttackSprite);
		clearModifier(mLeftExplodeSprite);
		clearModifier(mRightExplodeSprite);
		clearModifier(mSSprite);
		clearCardModifiers(mPlayerCards);
		clearCardModifiers(mEnemyCards);
	}

	/**
	 * Red stays at 1 while green and blue rise from 0.3 to 1 in 0.1 s, so the frame starts
	 * red-tinted and returns to full colour.
	 */
	protected void createAttackModifiers() {
		mLeftColorModifiers = new ColorModifier(0.1f, 1f, 1f, 0.3f, 1f, 0.3f,1f);
		mRightColorModifiers = new ColorModifier(0.1f, 1f, 1f, 0.3f, 1f, 0.3f,1f);
		createOneSideModifiers(true);
		createOneSideModifiers(false);
	}
	
	/**
	 * Builds the scene's fixed pieces once: background, fort icons, start button, VS letter,
	 * effect layer, result dialog and loading indicator.
	 */
	@Override
	protected void createBGAndSprites() {
		// Pooled gray rectangle covering (-20, -20) to (820, 500) at 60% opacity.
		sGrayCover=(Rectangle) UICommonTextureMgr.spGrayCoverPool.get();
		sGrayCover.setPosition(-20, -20);
		sGrayCover.setSize(840, 520);			
		sGrayCover.setAlpha(0.6f);
		
		// The sprite is halved about its top-left corner, so offsetting by a quarter of the region
		// size centres the half-size image on (400, 240). For example, a 1600x960 region would be
		// drawn at 800x480 from (0, 0).
		Sprite bgSprite=new Sprite(400 - mBgTextureRegion.getWidth() / 4, 240 - mBgTextureRegion.getHeight() / 4, mBgTextureRegion);
		bgSprite.setScale(0.5f);
		bgSprite.setScaleCenter(0, 0);			
		mSpriteBackground=new SpriteBackground(bgSprite);
		
		mFortIconLeftSprite = new Sprite(12, 11, GameSceneTextureMgr.mFortIconLeftTextureRegion);
		mFortIconRightSprite = new Sprite(FortConquerActivity.CAMERA_WIDTH - 90, 400, GameSceneTextureMgr.mFortIconRightTextureRegion);
	    
		mFortIconLeftSprite.setScaleY(AppContext.getScaleYMakeup());
		mFortIconRightSprite.setScaleY(AppContext.getScaleYMakeup());
		
		IOnAreaTouchListener listener =new IOnAreaTouchListener() {
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Setting STEP_BATTLE first makes repeated taps do nothing; the listener consumes
				// every touch either way.
				if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN&&mCurrentAttackStep==STEP_DATA_RECEIVED){
					//start the battle: hide the button and seat the cards of both sides
					mCurrentAttackStep=STEP_BATTLE;
					mBattleStartButton.setVisible(false);
					getNextCardSeated(true);
					getNextCardSeated(false);
				}
				return true;
			}
			
		};

		mBattleStartButton = new ComposedAnimatedButton(290, 180,mBattleStartTR,listener);	
		mSSprite = new Sprite(400 - mSTextureRegion.getWidth() / 2,
				190, mSTextureRegion);		

		// Shrinks the letter from 3x to 1x in 0.2 s. When it ends, the letter moves to child index
		// 0, behind the cards, and the first round starts.
		mSScaleAtModifier = new ScaleAtModifier(0.2f, 3, 1, 0,
				mSSprite.getScaleCenterY(), new IEntityModifierListener() {
					public void onModifierStarted(IModifier<IEntity> modifier,
							IEntity item) {
					}

					public void onModifierFinished(
							IModifier<IEntity> modifier, IEntity item) {
						setChildIndex(mSSprite, 0);
						startNextBattleStep();
					}
				});
		
		mAttackEffectLayer=new SmartEntity();
					
		mArenaCompleteDlg=new ArenaCompleteDlg(this);
		
		//init the loading component
		mLoadingCircle=new LoadingCircle(360, 180, PlistTextureRegionFactory.createFromAsset(mArenaTexture, "waiting_point.png"), 40, 16);
		// startBattle attaches the loading circle and text, and handleLocalData detaches them once
		// the enemy is ready.
		mLoadingCircle.animate(0.1f);
		mLoadingText=new ChangeableText(310, 180, mFontError, AppContext.getString("arena_loading"), 20);
		// Centres the text on x 400, at y 270.
		mLoadingText.setPosition(400 - mLoadingText.getWidth() / 2f, 270);
	}

	/**
	 * Builds one side's reusable attack, hit and death modifiers; the right side's values are the
	 * left's mirrored.
	 */
	protected void createOneSideModifiers(boolean left) {
		System.out.printf("======= Create One Side Modifiers =====\n");
		IEntityModifier delayModifier = new DelayModifier(0.4f);

		// The attack sprite flies 236 units toward the enemy. Centred at 282 on the left it ends
		// at 518, where the right sprite starts, and the right sprite flies the other way. It is
		// shown and animated when the move starts and hidden when it ends.
		IEntityModifier attackMoveModifier = new MoveByModifier(0.25f,
				(left ? 236 : -236), 0, new IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> modifier,
							IEntity item) {
						item.setVisible(true);
						if(item instanceof AnimatedSprite){
							((AnimatedSprite)item).animate(50, 1);
						}
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> modifier, IEntity entity) {
						entity.setVisible(false);
					}
				});
		
		// Both sequences have the same 0.4 s delay and 0.25 s flight and start together, so the
		// single listener on the left resolves each exchange once.
		if (left) {
			mLeftAttackModifiers = new SequenceEntityModifier(
					new IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> modifier, IEntity item) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> modifier, IEntity entity) {
							bothSideBeAttacked();
						}
					}, delayModifier, attackMoveModifier);
		} else {
			mRightAttackModifiers = new SequenceEntityModifier(delayModifier,
					attackMoveModifier);
		}
		

		// Hit shake: 10 units along y and back, 0.05 s each way, in opposite directions on the two
		// sides.
		IEntityModifier shakeModifier = new MoveByModifier(0.05f, 0,
				(left ? -10 : 10));
		IEntityModifier shakeBackModifier = new MoveByModifier(0.05f, 0,
				(left ? 10 : -10));
		if (left) {
			mLeftBeAttackedModifiers = new SequenceEntityModifier(
					shakeModifier, shakeBackModifier);
		} else {
			mRightBeAttackedModifiers = new SequenceEntityModifier(
					shakeModifier, shakeBackModifier);
		}


		// Death: two full turns in 0.4 s while sliding 300 units toward the side's own edge.
		RotationByModifier deadSpinModifier = new RotationByModifier(0.4f,
				(left ? -720 : 720));
		IEntityModifier deadSlideModifier = new MoveByModifier(0.4f,
				(left ? -300 : 300), 0);
		if (left) {
			mLeftDeadModifier = new ParallelEntityModifier(deadSpinModifier,
					deadSlideModifier);
		} else {
			mRightDeadModifier = new ParallelEntityModifier(deadSpinModifier,
					deadSlideModifier);
		}
		
	
	}

	/**
	 * Precomputes the seat-in animation for every line-up size from 1 to 6 and every card in it.
	 * After a stagger of 0.25 + 0.05*j s, the card scales and moves to seat 0's column at its own
	 * seat's height, waits 0.25 s, then slides sideways to its seat's x.
	 */
	protected void createOneSideSeatModifiers(boolean left,
			IEntityModifier[][] seatModifiers) {
		for (int i = 0; i < 6; i++) {
			seatModifiers[i] = new IEntityModifier[i + 1];

			for (int j = 0; j <= i; j++) {
				float startScale;
				// Start scale matches attachPlayerCards: full size only when there is a single
				// card.
				if (i == 0) {  //only use in one card
					startScale = 1.0f;
				} else {
					startScale = 0.72f;
				}

				float endScale;
				if (j == 0) {
					endScale = 1.0f;
				} else if (j == 1) {
					endScale = 0.8f;
				} else {
					endScale = 0.7f;
				}

				IEntityModifier scaleModifier = new ScaleModifier(0.25f,
						startScale, endScale);

				float startX = CARD_POS_LEFT[i][j][0];
				float startY = CARD_POS_LEFT[i][j][1];
				// endX is seat 0's x for every card, so the line gathers in one column before each
				// card slides out to its own seat.
				float endX = CARD_SEAT_LEFT[0][0];
				float endY = CARD_SEAT_LEFT[j][1];
				// Example for 3 cards, left card 2: it starts at (162, 296) and, after 0.35 s,
				// moves to (126, 185), waits, then slides to x 73, taking 1.1 s in all. Card 0
				// takes 1.0 s, so the highest index always finishes last.
				float finalX = CARD_SEAT_LEFT[j][0];

				float startWidth = 156 * startScale;
				float endWidth = 156 * endScale;

				// from left to center

				if (!left) {    //mirror for the right side

					// Each position is mirrored with its own width: the start uses the start-scale
					// width, and both end positions use the seat width.
					endX = FortConquerActivity.CAMERA_WIDTH - endX - endWidth;
					startX = FortConquerActivity.CAMERA_WIDTH - startX - startWidth;
					finalX = FortConquerActivity.CAMERA_WIDTH - finalX - endWidth;
				}
				
				
				IEntityModifier moveModifier = new MoveModifier(0.25f, startX,
						endX, startY, endY);
				
				// compose
				IEntityModifier scaleAndMoveModifier = new ParallelEntityModifier(
						scaleModifier, moveModifier);

				// last move to the right destination

				IEntityModifier delayModifier = new DelayModifier(0.25f + 0.05f * j);
				IEntityModifier lastDelayModifier = new DelayModifier(0.25f);
				IEntityModifier slideToSeatModifier = new MoveXModifier(0.25f, endX,
						finalX, new IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> modifier, IEntity item) {
								// Only on the left (x below 400) does card 0 play the sound as its
								// slide begins.
								if(item.getX()<400&&mPlayerCards.indexOf(item)==0){
									//play sound of playerCard0
									mGameActivity.sSoundPlayer.playSound(10);								
								}
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> modifier, IEntity item) {
								// showVSandStart must run once. The side with more cards (the left
								// on a tie) finishes last, and only its last card triggers it; the
								// side is told from x against the 400 centre line.
								int playerCardCount=mPlayerCards.size();
								int enemyCardCount=mEnemyCards.size();
								if(item.getX()<400){
									if(playerCardCount>=enemyCardCount){
										if (playerCardCount == mPlayerCards.indexOf(item)+1) {
											showVSandStart();
										}
									}
								}else {
									if(playerCardCount<enemyCardCount){
										if (enemyCardCount == mEnemyCards.indexOf(item)+1) {
											showVSandStart();
										}
									}
								}								
							}
						});



				// seq
				seatModifiers[i][j] = new SequenceEntityModifier(
							delayModifier, scaleAndMoveModifier, lastDelayModifier,
						slideToSeatModifier);

			}
		}
	}

	/**
	 * One table per side with six rows, row i holding i+1 modifiers.
	 */
	protected void createSeatModifiers() {
		mLeftSeatModifiers = new IEntityModifier[6][];
		mRightSeatModifiers = new IEntityModifier[6][];
		createOneSideSeatModifiers(true, mLeftSeatModifiers);
		createOneSideSeatModifiers(false, mRightSeatModifiers);
	}

	/**
	 * Joins a random entry from each 30-entry list; MathUtils.random is inclusive, so indices 0 to
	 * 29 reach every entry.
	 */
	protected String getEnemyName(){
		String [] firstWords=new String[]{
				"AI ",
				"",
				"Killer " ,
				"Mica ",
				"Ice ",
				"Fire ",
				"Love ",
				"SOS ",
				"Lady ",
				"IT",
				
				"DJ ",
				"MAX ",
				"DR ",
				"Funny ",
				"GM ",
				"Evil ",
				"",
				"CEO ",
				"AT ",
				"Mo" ,
				
				"Blue" ,
				"Flower ",
				"Super ",
				"Legend" ,
				"So",
				"AK",
				"CK",
				"Monster",
				"MoneY",
				"Tiger"
		};
		
		String secondWords[]=new String[]{
				"God",
				"Ghost",
				"Kidd" ,
				"Boy", 
				"Girl" ,
				"Gloria",
				"Dolly",
				"Tom",
				"dORIS" ,
				"",
				
				"Taylor",
				"Jessica",
				"Zero",
				"Alan",
				"Andy",
				"Moon",
				"Sky",
				"Wind",
				"Sakura",
				"Sasuki",								
				
				"Dale",
				"Billy",
				"Danie",
				"Clare",
				"Snow",
				"Eva",
				"Laucher",
				"Saber",
				"Fiona",
				"Kaka"
		};
		return firstWords[MathUtils.random(0, 29)]+secondWords[MathUtils.random(0,29)];

	}
	
	/**
	 * Starts the seat-in animation for every card on one side. Each card uses the modifier for its
	 * line-up size and position, reset first because the same instance serves every battle.
	 */
	protected synchronized void getNextCardSeated(boolean left) {
		if(mCurrentAttackStep==STEP_WIN||mCurrentAttackStep==STEP_LOSE){
			return;
		}
		
		if(mGameActivity.getEngine().getScene()!=this){    //protect attach objects to other seen
			return;
		}
		
		ArrayList cards;
		int cardCount;
		if (left) {
			cards = mPlayerCards;
		} else {
			cards = mEnemyCards;
		}
		cardCount = cards.size();

		IEntityModifier[][] seatModifiers;
		if (left) {
			seatModifiers = mLeftSeatModifiers;
		} else {
			seatModifiers = mRightSeatModifiers;
		}

		for (int i = 0; i < cardCount; i++) {
			Card card = (Card) cards.get(i);			
			seatModifiers[cardCount - 1][i].reset();
			card.registerEntityModifier(seatModifiers[cardCount - 1][i]);
			if (i == 0&&left) {
				//play sound of the first player card
				mGameActivity.sSoundPlayer.playSound(10);
			}
		}
	}

	/**
	 * Cuts regions from mArenaBgTexture and mArenaTexture, so initTextures must have created them
	 * first.
	 */
	@Override
	protected void initTextureRegions() {
		//bg
		mBgTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mArenaBgTexture, mGameActivity,"gfx/bg/arena_bg.jpg", 0, 0);
		
		//battle start button
		mBattleStartTR=PlistTextureRegionFactory.createComposedFromAsset(mArenaTexture, "btn_attack_up.png","btn_attack_down.png");
		
		//cancel button
		mCancelTR=PlistTextureRegionFactory.createComposedFromAsset(ComfirmDlg.tDlg, "btn_cancel_up.png","btn_cancel_down.png");

		//VS letters
		mSTextureRegion = PlistTextureRegionFactory.createFromAsset(mArenaTexture, "font_vs.png");
	}

	@Override
	public boolean IsTexturesLoaded() {	
		return false;
	}

	/**
	 * Creates the arena's own atlases and fonts, picks the arena sprite sheet for the locale, and
	 * lists in mTexturesAL the textures this scene uses.
	 */
	@Override
	protected void initTextures() {
		//bg
		mArenaBgTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		//font
		
		mFontErrorTextureAtlas = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mFontWhiteTextureAtlas = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mFontGreenTextureAtlas = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		mFontInfoTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR);
		// The player info font is yellow; -1 as a colour int is white, used for the error and
		// white fonts.
		mFontPlayerInfo=new Font(mFontInfoTexture,AppContext.getTypeFace(0,false),20,true, Color.rgb(255, 246, 0)); //yellow info		
		mFontError = new Font(mFontErrorTextureAtlas, AppContext.getTypeFace(2,true), 36, true, -1);
		mFontWhite = new Font(mFontWhiteTextureAtlas, AppContext.getTypeFace(2,false), 24, true, -1);		
		mFontGreen = new Font(mFontGreenTextureAtlas, AppContext.getTypeFace(2,false), 20, true, Color.rgb(13, 157, 4));		
		AppContext.loadTextures(mFontInfoTexture, mFontErrorTextureAtlas,mFontGreenTextureAtlas,mFontWhiteTextureAtlas);
		AppContext.loadFonts(mFontPlayerInfo,mFontError,mFontGreen,mFontWhite);
		
		// AppContext.getLocale() indexes both arrays, so it must return 0, 1 or 2; the image and
		// plist at the same index go together.
		String[] files={"arena.png","arena_kr.png","arena_cn.png"};
		String[] plists={"arena.plist","arena_kr.plist","arena_cn.plist"};
		mArenaTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/game_common/",
				files[AppContext.getLocale()],plists[AppContext.getLocale()], TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// onSwitchIn later removes the game background textures from this list.
		mTexturesAL=new ArrayList();
		mTexturesAL.add(GameSceneTextureMgr.mMainUITexture);  //main ui
		mTexturesAL.add(UICommonTextureMgr.tUICommon);  //common UI
		mTexturesAL.add(GameDlg.tGameDlg);  //game dialog
		mTexturesAL.add(ComfirmDlg.tDlg); //confirm dialog
		mTexturesAL.add(mArenaTexture);
		mTexturesAL.add(mArenaBgTexture);
	}
	
	@Override
	protected void registerHandlers() {
		
	}

	@Override
	protected void registerTouchAreas() {
		
	}
	
	/**
	 * Moves one side's living cards into seats 0, 1, 2 and so on, starting from the card after the
	 * current attacker and wrapping around the list; the card given seat 0 becomes the attacker.
	 * mScrollingSides counts sides still moving, and each side's new attacker decrements it on
	 * arrival, so the next round starts only when every scrolling side is seated.
	 */
	protected void scrollCards(boolean left) {
		if(mCurrentAttackStep==STEP_WIN||mCurrentAttackStep==STEP_LOSE){
			return;
		}
		
		if(mGameActivity.getEngine().getScene()!=this){    //protect attach objects to other seen
			return;
		}
		
		//play sound of progress in battle
		mGameActivity.sSoundPlayer.playSound(10);
		mScrollingSides++;
	
		ArrayList cards;

		if (left) {
			cards = mPlayerCards;
		} else {
			cards = mEnemyCards;
		}
		
		int attackIndex=left?mLeftAttackIndex:mRightAttackIndex;
		
		// Dead cards keep their slot in the list; only living ones are counted and seated.
		int needCount = 0;
		for (int i = 0; i < cards.size(); i++) {
			Card card = (Card) cards.get(i);
			if (card.getUnit().getHealth() > 0) {
				needCount++;
			}
		}
		
		int seatIndex=0;
		while (seatIndex < needCount) {

			// With 4 cards, dead attacker 1 and the rest alive, j visits 2, then 3, then wraps to
			// 0. Card 2 takes seat 0 and becomes the attacker, card 3 seat 1, and card 0 seat 2.
			// The inner loop only ends through the break once every living card is seated.
			int nextIndex=(attackIndex+1)%cards.size();
			//find the next card, wrapping around the list
			for (int j =nextIndex; j < cards.size(); j=(j+1)%cards.size()) {
				Card card = (Card) cards.get(j);
				if (card.getUnit().getHealth() > 0) {  // alive
					// Scaling starts from the card's current scale, so a card moving between seats
					// changes size smoothly.
					float startScale = card.getScaleX();

					float endScale;
					if (seatIndex == 0) {
						endScale = 1.0f;
					} else if (seatIndex == 1) {
						endScale = 0.8f;
					} else {
						endScale = 0.7f;
					}

					IEntityModifier scaleModifier = new ScaleModifier(0.2f,
							startScale, endScale);

					float startX = card.getX();
					float startY = card.getY();
					float finalX = CARD_SEAT_LEFT[seatIndex][0];
					float finalY = CARD_SEAT_LEFT[seatIndex][1];

					float endWidth = 156 * endScale;

					// The right side mirrors the seat with the seat's own scaled width, as in the
					// seat-in table.
					if (!left) {//mirror for the right side

						finalX = FortConquerActivity.CAMERA_WIDTH - finalX - endWidth;
					}

					IEntityModifier moveModifier = new MoveModifier(0.2f,
							startX, finalX, startY, finalY);

					// first card will be attacker 
					card.registerEntityModifier(new SequenceEntityModifier(
							new IEntityModifierListener() {
								public void onModifierStarted(
										IModifier<IEntity> modifier,
										IEntity pItem) {
								}

								public void onModifierFinished(
										IModifier<IEntity> modifier,
										IEntity pItem) {
									// Every scrolled card gets this listener, but only the card
									// that became the attacker (seat 0) counts its side as seated.
									// The next round starts once, when the last scrolling side
									// is seated, even if both attackers died in the same exchange.
									if(pItem.getX()<400){
										if(mPlayerCards.indexOf(pItem)==mLeftAttackIndex&&--mScrollingSides==0){
											startNextBattleStep();
										}
									}else{								
										if(mEnemyCards.indexOf(pItem)==mRightAttackIndex&&--mScrollingSides==0){
											startNextBattleStep();
										}
									}	
								}

								
							}, scaleModifier, moveModifier));
			
					
					//change attacker index
					if(seatIndex==0){
						// The attacker index is set now, before the animation ends, so the finish
						// listener above can recognise the new attacker by its index.
						if(left)
							mLeftAttackIndex=j;
						else
							mRightAttackIndex=j;
					}

					seatIndex++;
					if (seatIndex == needCount) {					//only scroll the need counts
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Called once per battle when the last seat-in slide ends. It queues the labels on the update
	 * thread, points both attackers at card 0, clears the scrolling count, and plays the VS zoom
	 * whose end starts the first round.
	 */
	public void showVSandStart() {
		//current scene is not ArenaScene
		if(mGameActivity.getEngine().getScene()!=this){              
			return;
		}
		
		mGameActivity.runOnUpdateThread(mAttachInfoRunnable);
		mGameActivity.sSoundPlayer.playSound(21);
		mLeftAttackIndex = 0;
		mRightAttackIndex = 0;
		mScrollingSides = 0;
		attachChild(mSSprite);
		mSSprite.setVisible(true);
		mSScaleAtModifier.reset();
		mSSprite.registerEntityModifier(mSScaleAtModifier);
	}

	/**
	 * Starts a new arena battle. It clears the previous battle's children and dialog, lays out the
	 * player's chosen cards at full health, shows the loading indicator, and schedules enemy
	 * generation after a random whole number of seconds from 1 to 5.
	 */
	public void startBattle(){
		// attachPlayerCards and handleLocalData do nothing unless the engine's current scene is
		// this one, so the switch comes before them.
		swithToScene();
		// Must be set before attachPlayerCards: a WIN or LOSE left from the last battle would make
		// it attach nothing, and handleLocalData only acts in PREPARING.
		mCurrentAttackStep=STEP_PREPARING;
		mGameActivity.CheckAndHideAD();
		
		// Removes everything attached during the last battle, such as old cards, labels, the
		// effect layer and the start button.
		detachChildren();
		
		mArenaCompleteDlg.clear();
		
		//attach self cards
		mPlayerCards=mGameActivity.mPlayer.getChosenCards();
		mPlayerTotalHP=attachPlayerCards(true,mPlayerCards);
		mPlayerHP=mPlayerTotalHP;

		//generate the enemies after 1-5 seconds
		mCurrentDragonIndex=0;
		attachChild(mLoadingCircle);
		attachChild(mLoadingText);
		
		//hide the AD
		mGameActivity.CheckAndHideAD();
		
		int delay=MathUtils.random(1, 5);
		this.registerEntityModifier(new DelayCallModifier(delay,
		mDelayHandleData));
	}
	
	/**
	 * Removes every game background texture from this scene's list before the base switch-in runs.
	 * The flat index j + i*extension count walks a name-by-extension table: with 2 extensions,
	 * name 1 with extension 0 is entry 2.
	 */
	@Override
	public boolean onSwitchIn(SmartScene fromScene) {
		for (int i = 0; i< GameSceneTextureMgr.mBgNameStrings.length; i++) {
			for (int j=0;j< GameSceneTextureMgr.mBgNameExtStrings.length;j++){
				BitmapTextureAtlas texture=GameSceneTextureMgr.mBgTexture[j+i*GameSceneTextureMgr.mBgNameExtStrings.length];
				mTexturesAL.remove(texture);
			}
		}
		
		return super.onSwitchIn(fromScene);
	}

	/**
	 * Starts one round by sending each front card's attack sprite across. The left sprite is
	 * centred at (282, 240) and the flipped right one at (518, 240); head race 17 moves a sprite
	 * to y 250. Each sound id comes from UNIT_BASE_PROPS at the head race, column 7.
	 */
	protected void startNextBattleStep() {
		if(mCurrentAttackStep==STEP_WIN||mCurrentAttackStep==STEP_LOSE){
			return;
		}
		
		if(mGameActivity.getEngine().getScene()!=this){    //protect attach objects to other seen
			return;
		}
		
		float nextX, nextY;

		ArrayList cards;
		int cardCount;

		cards = mPlayerCards;
		cardCount = cards.size();

		// A unit whose attack sprite is null launches nothing on its side.
		if (mLeftAttackIndex < cardCount) {			
			//////////// left seated/////////////
			Card card = (Card) cards.get(mLeftAttackIndex);		

			mLeftAttackSprite = card.getUnit().getAttackSprite();
			if(mLeftAttackSprite!=null){
				nextX = 282 -  mLeftAttackSprite.getWidth() / 2;
				nextY = 240 - mLeftAttackSprite.getHeight() / 2;
				mLeftAttackSprite.setPosition(nextX,nextY);
				if(card.getUnit().mUnitPartHead.mRace==17){
					mLeftAttackSprite.setPosition(nextX,250);
				}
				mLeftAttackModifiers.reset();
				mLeftAttackSprite.registerEntityModifier(mLeftAttackModifiers);
								
				//play sound of attack the enemy
				mGameActivity.sSoundPlayer.playSound((int)StageDataConstants.UNIT_BASE_PROPS[card.getUnit().mUnitPartHead.mRace][7]);
			}
		}
		
		cards = mEnemyCards;
		cardCount = cards.size();

		if (mRightAttackIndex < cardCount) {
			//////////// right seated /////////////
			Card card = (Card) cards.get(mRightAttackIndex);

			mRightAttackSprite = card.getUnit().getAttackSprite();
			if(mRightAttackSprite!=null){
				mRightAttackSprite.setFlippedHorizontal(true);
				nextX = 518 - mRightAttackSprite.getWidth() / 2;
				nextY = 240 - mRightAttackSprite.getHeight() / 2;
				mRightAttackSprite.setPosition(nextX,nextY);
				if(card.getUnit().mUnitPartHead.mRace==17){
					mRightAttackSprite.setPosition(518 - mRightAttackSprite.getWidth() / 2, 250);
				}
				mRightAttackModifiers.reset();
				mRightAttackSprite.registerEntityModifier(mRightAttackModifiers);
				
				//play sound of attack the enemy
				mGameActivity.sSoundPlayer.playSound((int)StageDataConstants.UNIT_BASE_PROPS[card.getUnit().mUnitPartHead.mRace][7]);
			}
		}
	}

	/**
	 * Sets mPlayerHP to the sum of positive card health, so a card left below zero does not reduce
	 * the total; only the field changes here.
	 */
	protected void updateLeftHealthBar() {
		float health=0;		
		for (int i = 0; i < mPlayerCards.size(); i++) {
			if(((Card)mPlayerCards.get(i)).getUnit().getHealth()>0){
				health+=((Card)mPlayerCards.get(i)).getUnit().getHealth();
			}
		}
		
		mPlayerHP = health;
	}

	/**
	 * Same as updateLeftHealthBar, for the enemy cards and mEnemyHP.
	 */
	protected void updateRightHealthBar() {
		float health=0;		
		for (int i = 0; i < mEnemyCards.size(); i++) {
			if(((Card)mEnemyCards.get(i)).getUnit().getHealth()>0){
				health+=((Card)mEnemyCards.get(i)).getUnit().getHealth();
			}
		}
		
		mEnemyHP = health;
	}
}
