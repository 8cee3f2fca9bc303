/*
 * Shop screen with a buy tab, which shows the goods in Player.sAllGoods, and a sell tab, which
 * shows copies of the player's cards; each tab is a horizontally dragged strip that snaps to 165
 * px card slots. initTextures loads the locale atlas and font, initTextureRegions cuts regions
 * from it, and createUI (run from createBGAndSprites after mAllGoods is set) builds every entity,
 * so both must come first. setupScene then re-lays out goods and cards, selects the buy tab and
 * sets up the guide on each entry. Buying and selling go through ComfirmDlg callbacks (mBuyTask,
 * mSellTask) that read the slot index or card recorded by the strips' touch handlers, change coins
 * or crystals, edit the player's card list, save it and lay the strips out again.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.modifier.ReuseMoveModifier;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.FlurryLogHelper;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.component.CoinBarEntity;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.kits.GreedPool;
import com.melverio.fortconquer.kits.NumberSprite;
import com.melverio.fortconquer.kits.ObjectGenerator;
import com.melverio.fortconquer.kits.ObjectPool;
import com.melverio.fortconquer.layer.ComfirmDlg;
import com.melverio.fortconquer.layer.ComfirmDlg.CallBack;
import com.melverio.fortconquer.layer.DragLayer;
import com.melverio.fortconquer.units.BlankCard;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.TroopsCard;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.Scene.IOnSceneTouchListener;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.MathUtils;

/**
 * The scene touch listener only swallows touches: onSceneTouchEvent returns true for every event.
 */
public class ShopScene extends SmartScene implements IOnSceneTouchListener {

	/**
	 * Horizontal pitch between card slots in both drag layers.
	 */
	public static final int CARD_MARGIN = 165;

	// ===========================================================
	// Fields
	// ===========================================================
	public boolean bStoreFromWorld;

	private PlistTexture mUITexture;
	private BitmapTextureAtlas tFont;
	private Font fFont;

	protected TextureRegion mStoreCoin1TextureRegion;
	protected TextureRegion mStoreCoin2TextureRegion;
	protected TextureRegion mStoreCoinSelectedTextureRegion;
	protected TextureRegion mStorePriceTextureRegion[];
	protected Sprite mStorePriceSprite[];
	protected Sprite mStoreCoinSprite[];
	protected Sprite mStoreCoinSelectedSprite;
	/**
	 * Strip holding the goods cards and blank placeholders; it is shown only while tab 0 is
	 * selected.
	 */
	protected DragLayer mGoodsLayer;
	/**
	 * Refers to the same array as Player.sAllGoods (assigned in createBGAndSprites), so nulling a
	 * slot here also nulls it in Player; a null entry is an empty or bought slot.
	 */
	protected Card mAllGoods[] = null;
	/**
	 * Strip holding the sell-tab card copies from mAllCards; it is shown only while tab 1 is
	 * selected.
	 */
	protected DragLayer mCardsLayer;

	private ChangeableText msTRefreshTip;

	private ComposedAnimatedButton msBtnRefresh;
	/**
	 * Shows the crystal price of a goods refresh, set in setupScene from getRefreshCrystal.
	 */
	private NumberSprite msCrystalNumber;

	/**
	 * The refresh price is four times the current stage's base crystal amount; a base of 3 gives
	 * 12.
	 */
	final int getRefreshCrystal() {
		return GameScene.getBaseCrystal(FortConquerActivity.sCurrentStage) * 4;
	}

	/**
	 * Index 0 is the buy tab and index 1 is the sell tab, matching ShopScene$POS$UI_TABS.
	 */
	private ComposedAnimatedButton[] mUITabs;

	// ******** UI ********
	private TextureRegion mUILeftCover;
	private TextureRegion mUIRightCover;

	private CoinBarEntity mCoinBar;

	/**
	 * Defaults to 0, which matches createUI's starting visibility (goods shown, cards hidden), so
	 * the first updateTabs(0) only sets the tab tiles.
	 */
	private int curTab;
	/**
	 * Root of the shop UI; it is attached to the scene in setupScene after the goods and cards are
	 * laid out.
	 */
	private SmartEntity mUILayer;
	private SmartEntity mGoodsFrontLayer;
	private SmartEntity mCardsFrontLayer;


	private PlistTextureRegion mrSellLabel;
	private PlistTextureRegion mrBuyLabel;

	private Sprite msSellLabel;
	private Sprite msBuyLabel;

	private Sprite msLNew;

	/**
	 * Small sell label that msSmallSellPool places on each sell card's back.
	 */
	PlistTextureRegion mrLSellSmall;

	private PlistTextureRegion mrFrameL;
	private PlistTextureRegion mrFrameR;
	private PlistTextureRegion mrFrameT;
	private PlistTextureRegion mrFrameB;

	private Sprite msFrameL;
	private Sprite msFrameR;
	private Sprite msFrameT;
	private Sprite msFrameB;

	private PlistComposedTextureRegion mrBtnRefresh;
	/**
	 * Two-frame region (normal and chosen) used for the goods backgrounds and for the sell card
	 * backs.
	 */
	PlistComposedTextureRegion mrCardBg;

	/**
	 * Filled area inside the frame; both strips use it as their touch hit area.
	 */
	Rectangle msFrameBg;

	/**
	 * One price text per goods slot, indexed like mAllGoods.
	 */
	private ChangeableText msPriceTexts[];
	/**
	 * Tile 1 is shown when a good is bought with crystals and tile 0 otherwise.
	 */
	private ComposedAnimatedSprite[] msGoodCoins;

	/**
	 * Scene-side copies of the player's cards plus blank placeholders, kept at four entries or
	 * more by updateCards.
	 */
	List mAllCards = new ArrayList();

	/**
	 * Supplies the card back buttons given to new sell card copies in updateCards.
	 */
	private GreedPool msCardBgPool;
	GreedPool msSmallSellPool;

	/**
	 * One background per goods slot; each becomes the back of mAllGoods at the same index, and the
	 * goods strip's press handling hit-tests these.
	 */
	AnimatedSprite[] msBuyBgs;

	ObjectPool msCoinIconsPool;
	GreedPool msCoinTextPool;
	
	
	/**
	 * Touch areas are tested front to back, and binding keeps a touch that starts on an area
	 * routed to that area until it ends.
	 */
	public ShopScene(FortConquerActivity gameActivity) {
		super(gameActivity);
		setOnAreaTouchTraversalFrontToBack();
		setTouchAreaBindingEnabled(true);
		setOnSceneTouchListenerBindingEnabled(true);
	}

	/**
	 * Attaches each non-null good to the goods strip with its price, currency tile and slot
	 * background at (-4, -6); positions are left to updateGoods, and msBuyBgs, msPriceTexts and
	 * msGoodCoins must already be as long as mAllGoods.
	 */
	private void initCardView() {
		Card card = null;
		for (int i = 0; i < mAllGoods.length; i++) {
			card = mAllGoods[i];
			if (card != null) {
				msPriceTexts[i].setText(String.valueOf(card.getValue()));
				if (card.useCrystalToBuy()) {
					msGoodCoins[i].setCurrentTileIndex(1);
				} else {
					msGoodCoins[i].setCurrentTileIndex(0);
				}
				card.setCardBack(msBuyBgs[i]);
				card.getCardBack().setPosition(-4, -6);
				mGoodsLayer.attachChild(card);
			}
		}
	}

	/**
	 * Scrolls the goods strip so slot i's card sits at the strip's starting X: a card at x 338
	 * with an initial X of 98 moves the strip to -240. An out-of-range index or an empty slot
	 * leaves the strip where it is.
	 */
	private void setGoodsLayerPos(int i) {
		if (i < mAllGoods.length && i >= 0) {
			Card card = mAllGoods[i];
			if (card != null) {
				mGoodsLayer.setPosition(mGoodsLayer.getInitialX()
						- card.getX(), mGoodsLayer.getY());
			}
		}
	}


	/**
	 * Brings mAllCards in line with the player's card list; membership is tested with
	 * List.contains, so it depends on Card.equals for the copies stored here.
	 */
	final void updateCards() {
		List allCards = mGameActivity.mPlayer.getAllCards();
		Card card;
		for (int i = 0; i < allCards.size(); i++) {
			card = (Card) allCards.get(i);
			if (!mAllCards.contains(card)) {
				// A deep copy is shown, not the player's card, with a pooled back and a small sell
				// label attached.
				card = card.deepCopyWithoutScale();
				mAllCards.add(card);
				card.setCardBack((IShape) msCardBgPool.get());
				card.getCardBack().setPosition(-4, -6);
				card.getCardBack().attachChild((IEntity) msSmallSellPool.get());
				mCardsLayer.attachChild(card);
				card.setPosition(825, 28);
			}
		}

		// Walks backwards so that removing entry i does not skip the entry after it.
		for (int i = mAllCards.size() - 1; i >= 0; i--) {
			card = (Card) mAllCards.get(i);
			if (!allCards.contains(card)) {
				card.detachChildren();
				card.detachSelf();
				if (card.getCardBack() != null) {
					card.getCardBack().detachChildren();
				}
				mAllCards.remove(i);
			}
		}

		BlankCard blankCard;
		// Pads the strip to four entries with type-1 blanks.
		while (mAllCards.size() < 4) {
			blankCard = BlankCard.get(true);
			blankCard.setType(1);
			mCardsLayer.attachChild(blankCard);
			mAllCards.add(blankCard);
		}

		// Only trailing blanks are dropped, and only while more than four entries remain; this
		// runs before sorting, so a blank that is not last stays.
		while (mAllCards.size() > 4
				&& mAllCards.get(mAllCards.size() - 1) instanceof BlankCard) {
			card = (Card) mAllCards.remove(mAllCards.size() - 1);
			card.detachSelf();
		}
		Player.sortCards(mAllCards, 3);
		// Lays the sorted entries out at 165 px pitch from x 8, so index 2 lands at 338.
		for (int i = 0; i < mAllCards.size(); i++) {
			card = (Card) mAllCards.get(i);
			card.setIsSmall(false);
			card.setPosition(i * CARD_MARGIN + 8, 28);
		}
	}

	private void updateCoinText() {
		mCoinBar.updateText();
	}

	/**
	 * Index 0 confirms the sale. If the index is anything else, or the player has one card or
	 * fewer, the callback only clears isInDlg and returns true, so the last card cannot be sold.
	 */
	final ComfirmDlg.CallBack mSellTask = new CallBack() {

		@Override
		public boolean onCall(int index) {
			if (index == 0
					&& AppContext.getPlayer().getAllCards().size() > 1) {
				if (mSellCard != null) {
					FortConquerActivity.sSoundPlayer.stopAllSounds();
					FortConquerActivity.sSoundPlayer
							.playSound(0);
					// The recycle value is credited before the card leaves the player's list, and
					// the unit select scene is told it is no longer chosen.
					Player.changeCoins(mSellCard.getRecycleValue());
					mGameActivity.mPlayer.getAllCards().remove(mSellCard);
					mSellCard.detachChildren();
					mGameActivity.mUnitSelectScene.onCardDechoose(mSellCard);
					mSellCard.detachSelf();
					mSellCard.getCardBack().detachChildren();
					// updateCards now drops the sold copy from mAllCards and pads with a blank if
					// fewer than four entries are left.
					updateCards();
					mGameActivity.mPlayer.saveCardRecord();
					isInDlg = false;
					FlurryLogHelper.log("Sell Card", "Got Coins",
							mSellCard.getRecycleValue());
					return true;
				} else {
					return false;
				}
			} else {
				isInDlg = false;
			}
			return true;
		}
	};
	/**
	 * Set by the sell strip's onClick just before the sell dialog opens, and read by mSellTask.
	 */
	Card mSellCard;

	/**
	 * Packs the non-null goods to the left at 165 px spacing, then fills any remaining of the four
	 * slots with blank cards.
	 */
	final void updateGoods(){
		int filledSlots = 0;
		Card card;
		for (int i = 0; i < mAllGoods.length; i++) {
			card = mAllGoods[i];
			if (card != null) {
				card.setPosition(CARD_MARGIN * filledSlots + 8, 28);
				// Blank cards from BlankCard.get have no back set here, so the back is moved only
				// when present.
				if(card.getCardBack() != null)
					card.getCardBack().setPosition(-4, -6);
				filledSlots++;
			}
		}
		
		// With four goods or more no blanks are needed, so any left over from earlier calls are
		// detached.
		if(filledSlots >= 4){
			for(int i=0;i<mBlankCards.length;i++){
				if(mBlankCards[i] != null) mBlankCards[i].detachSelf();
			}
			return;
		}
		
		// Reuses the blank cached for each slot index so repeated calls do not allocate; blanks
		// sit at 165 * slot without the +8 offset, so two goods put blanks at x 330 and 495.
		while (filledSlots < 4) {
			BlankCard blankCard = mBlankCards[filledSlots];
			if(blankCard == null){
				blankCard = BlankCard.get(true);
			}
			blankCard.setType(1);
			mBlankCards[filledSlots] = blankCard;
			blankCard.setPosition(CARD_MARGIN * filledSlots, 28);
			mGoodsLayer.attachChild(blankCard);
			filledSlots++;
		}

	}
	
	/**
	 * (1 - index) % 2 picks the other tab (0 gives 1, 1 gives 0); the sound, the visibility swap
	 * and the re-layout happen only when the tab actually changes.
	 */
	final void updateTabs(int index) {
		mUITabs[index].setCurrentTileIndex(1);
		mUITabs[(1 - index) % 2].setCurrentTileIndex(0);

		if (curTab != index) {
			curTab = index;
			FortConquerActivity.sSoundPlayer.stopAllSounds();
			FortConquerActivity.sSoundPlayer.playSound(0);
			if (curTab == 0) {
				mGoodsLayer.setVisible(true);
				mGoodsFrontLayer.setVisible(true);

				mCardsLayer.setVisible(false);
				mCardsFrontLayer.setVisible(false);
				updateGoods();
			} else { // sell menu
				mGoodsLayer.setVisible(false);
				mGoodsFrontLayer.setVisible(false);

				mCardsLayer.setVisible(true);
				mCardsFrontLayer.setVisible(true);
				updateCards();
			}
		}

	}

	/**
	 * Cached placeholder per goods slot index, reused by updateGoods.
	 */
	private BlankCard[] mBlankCards = new BlankCard[4];
	/**
	 * Set true when a buy or sell dialog opens and cleared by the callbacks once they finish.
	 */
	boolean isInDlg = false;

	/**
	 * Index 0 confirms the purchase. A full collection is refused: 40 cards for any slot, or more
	 * than 32 for slot 0, which leaves room for the eight cards a TroopsCard purchase adds.
	 */
	final ComfirmDlg.CallBack mBuyTask = new CallBack() {
		public boolean onCall(int index) {
			if (index == 0) {
				if (mGameActivity.mPlayer.getAllCards().size() >= 40
						|| (mBuyIndex == 0 && mGameActivity.mPlayer
								.getAllCards().size() > 32)) {
					ComfirmDlg.close();
					isInDlg = false;
					return false;
				}

				Card currCard = mAllGoods[mBuyIndex];
				boolean canBuy = true;
				int consumeType = 1;
				// Crystal goods report consumeType 2 and coin goods report 1; a failed change
				// means the player cannot pay, and that type is passed on to onBuyClicked.
				if (currCard.useCrystalToBuy()) {
					canBuy = Player.changeCrystals(-currCard.getValue());
					if (canBuy) {
						FlurryLogHelper.log("Buy Card", "Spend Crystals",
								currCard.getValue());
					}
					consumeType = 2;
				} else {
					canBuy = Player.changeCoins(-currCard.getValue());
					if (canBuy) {
						FlurryLogHelper.log("Buy Card", "Card quality",
								currCard.getUnit().getQuality());
					}
				}
				if (!canBuy) {
					ComfirmDlg.close();
					isInDlg = false;
					AppContext.getActivity().onBuyClicked(consumeType);
					return false;
				}

				// Emptying the slot lets updateGoods fill it with a blank.
				mAllGoods[mBuyIndex] = null;

				currCard.getCardBack().detachSelf();

				// A TroopsCard is not kept itself. The first pass (i == 8) adds a dragon card: f <
				// 0.2 gives level 2 (20%), f < 0.5 gives level 1 (30%), otherwise level 0 (50%).
				// The other seven passes add random cards.
				if (currCard instanceof TroopsCard) {
					float f;
					Card newCard;
					for (int i = 8; i > 0; i--) {
						if(i==8){
							f = MathUtils.RANDOM.nextFloat();
							if (f < 0.2f) {
								newCard = Card.genDragonCard(2);
							} else if (f < 0.5f) {
								newCard = Card.genDragonCard(1);
							} else {
								newCard = Card.genDragonCard(0);
							}
						}else{
							newCard = Card.genRandomCard();
						}
						mGameActivity.mPlayer.getAllCards().add(newCard);
					}
				} else {
					mGameActivity.mPlayer.getAllCards().add(currCard);
				}
				currCard.detachSelf();
				mGameActivity.mPlayer.saveGoodsList();
				updateGoods();
				if (Guide.isConcerned()) {
					Guide.saveProgress();
					Guide.showGuide(9);
				}
				mGameActivity.mPlayer.saveCardRecord();
				isInDlg = false;
				return true;
			} else {
				// During guide step 8, cancelling returns false and leaves isInDlg set.
				if (Guide.getCurrentStep() == 8) {
					return false;
				} else {
					isInDlg = false;
					return true;
				}
			}
		}
	};
	/**
	 * Goods slot hit on press down, or -1 when no slot background was hit; read by onClick and
	 * mBuyTask.
	 */
	int mBuyIndex = 0;
	/**
	 * Posted from onKeyDown; it leaves the shop for the home scene and reattaches Guide.instance
	 * to the game scene at index 2.
	 */
	private Runnable mBackTask = new Runnable() {
		public void run() {
			FortConquerActivity.sSoundPlayer.stopAllSounds();
			FortConquerActivity.sSoundPlayer.playSound(0);
			AppContext.popLayer();
			if (UICommonTextureMgr.getGuideTexture() != null) {
				AppContext.loadTextures(UICommonTextureMgr.getGuideTexture(), true);
			}
			mGameActivity.mGameScene.attachChild(Guide.instance, 2);
			mGameActivity.mHomeScene.show();
		}
	};
	
	@Override
	public boolean IsTexturesLoaded() {
		// Readiness is judged only from the game scene's dragon wing textures.
		return GameSceneTextureMgr.mDragonWingTextures.isLoadedToHardware();
	}

	@Override
	protected void attachEverything() {

	}

	/**
	 * Detaches every slot background and good, generates a new goods list through Player, then
	 * reattaches the goods with initCardView; with no goods array yet, it only generates the list.
	 */
	public void clearGoods() {
		if (mAllGoods != null) {
			for (int i = 0; i < mAllGoods.length; i++) {
				msBuyBgs[i].detachSelf();
				if (mAllGoods[i] != null) {
					mAllGoods[i].setCardBack(null);
					mAllGoods[i].detachSelf();
				}
			}
			mGameActivity.mPlayer.genGoodsList();
			initCardView();
		} else {
			mGameActivity.mPlayer.genGoodsList();
		}
	}

	@Override
	protected void createBGAndSprites() {
		// createUI sizes its per-slot arrays from mAllGoods.length, so the array must be assigned
		// first.
		mAllGoods = Player.sAllGoods;
		createUI();
	}

	protected void createUI() {
		setBackground(UICommonTextureMgr.sBackground);
		mUILayer = new SmartEntity(0, 0);

		// *************** GOODS LAYER *****************
		mGoodsLayer = new DragLayer(98, 98) {
			// Visible strip width used for the scroll limits in updateSpring.
			static final int W = 675;

			final ReuseMoveModifier modifier = new ReuseMoveModifier(0, 0,
					240);

			@Override
			public boolean contains(float pX, float pY) {
				return msFrameBg.contains(pX, pY) && isVisible();
			}

			@Override
			protected void updateSpring() {
				if (getX() - init.x > 0) {
					spring.reset(init.x - getX(), 0);
				} else if (getChildCount() >= 4
						&& getX() < (init.x + W
								- getChildCount() * CARD_MARGIN - 15)) {
					spring.reset((init.x + W
							- getChildCount() * CARD_MARGIN - 15)
							- getX(), 0);
				} else if (getChildCount() < 4 && getX() < init.x) {
					spring.reset(init.x - getX(), 0);
				} else {
					spring.reset(0, 0);
				}
			}

			@Override
			protected void onStop() {
				// Snaps to the nearest slot: an X of -100 from a start of 98 gives round(-198 /
				// 165) = -1, so the target is 98 - 165 = -67.
				int offSet = Math.round((getX() - init.x) / CARD_MARGIN);
				modifier.reset(init.x + offSet * CARD_MARGIN, getY());
				registerEntityModifier(modifier);
			}

			@Override
			public void onClick(float pX, float pY) {
				if (mBuyIndex < 0 || mBuyIndex >= msBuyBgs.length) {
					return;
				}

				Card currCard = mAllGoods[mBuyIndex];
				if (currCard == null || currCard instanceof BlankCard) {
					return;
				}

				// While guide step 7 is active, only affordable cards with camp 1 open the buy
				// dialog; the troop pack has no unit.
				if (Guide.getCurrentStep() == 7) {
					if (currCard.getUnit() == null || currCard.getUnit().getCamp() != 1
							|| currCard.getValue() > Player.getCoins()) {
						return;
					}
				}
				isInDlg = true;
				// The dialog shows a deep copy, while the slot's own card stays on the goods
				// strip.
				ComfirmDlg.showDialog(ShopScene.this, 5,
						mAllGoods[mBuyIndex].deepCopy(), mBuyTask);
				Guide.showGuide(8);
			}

			@Override
			public void onPressDown(float pX, float pY) {
				mBuyIndex = -1;
				for (int i = 0; i < msBuyBgs.length; i++) {
					if (msBuyBgs[i].contains(pX, pY)) {
						mBuyIndex = i;
						msBuyBgs[i].setCurrentTileIndex(1);
						break;
					}
				}
			}

			@Override
			public void onPressUp(float pX, float pY) {
				if (mBuyIndex < 0 || mBuyIndex >= msBuyBgs.length) {
					return;
				}

				msBuyBgs[mBuyIndex].setCurrentTileIndex(0);
			}
			
		};


		// *************** GOODS FRONT LAYER *****************
		mGoodsFrontLayer = new SmartEntity(0, 0);

		mCardsFrontLayer = new SmartEntity(0, 0);

		// *************** CARDS LAYER *****************
		mCardsLayer = new DragLayer(98, 98) {
			static final int W = 675;

			Card chosenCard;

			final ReuseMoveModifier modifier = new ReuseMoveModifier(0, 0,
					240);

			@Override
			public boolean contains(float pX, float pY) {
				return msFrameBg.contains(pX, pY) && isVisible();
			}

			@Override
			protected void updateSpring() {
				if (getX() - init.x > 0) {
					spring.reset(init.x - getX(), 0);
				} else if (getChildCount() >= 4
						&& getX() < (init.x + W
								- getChildCount() * CARD_MARGIN - 15)) {
					spring.reset((init.x + W
							- getChildCount() * CARD_MARGIN - 15)
							- getX(), 0);
				} else if (getChildCount() < 4 && getX() < init.x) {
					spring.reset(init.x - getX(), 0);
				} else {
					spring.reset(0, 0);
				}
			}

			@Override
			protected void onStop() {
				int offSet = Math.round((getX() - init.x) / CARD_MARGIN);
				modifier.reset(init.x + offSet * CARD_MARGIN, getY());
				registerEntityModifier(modifier);
			}

			@Override
			public void onClick(float pX, float pY) {
				if (chosenCard == null) {
					return;
				}
				if (chosenCard.getCardBack().contains(pX, pY)) {
					mSellCard = chosenCard;
					isInDlg = true;
					ComfirmDlg.showDialog(ShopScene.this, 4,
							chosenCard.deepCopy(), mSellTask);
				}
			}

			@Override
			public void onPressDown(float pX, float pY) {
				chosenCard = null;
				Card card;
				for (int i = 0; i < mAllCards.size(); i++) {
					card = (Card) mAllCards.get(i);
					if (card.getCardBack() != null
							&& card.getCardBack().contains(pX, pY)) {
						chosenCard = card;
						((ComposedAnimatedButton)chosenCard.getCardBack()).onPressDown();
						break;
					}
				}

			}

			@Override
			public void onPressUp(float pX, float pY) {
				if (chosenCard != null) {
					((ComposedAnimatedButton)chosenCard.getCardBack()).onPressUp();
				}
			}

		};
		mCardsLayer.setVisible(false);
		mCardsFrontLayer.setVisible(false);

		// *************** TABS *****************
		mUITabs = new ComposedAnimatedButton[2];
		for (int i = 0; i < mUITabs.length; i++) {
			final int tabIndex = i;
			mUITabs[i] = new ComposedAnimatedButton(ShopScene$POS$UI_TABS.X[i],
					ShopScene$POS$UI_TABS.Y[i], UICommonTextureMgr.rTab.deepCopy(),
					new Runnable() {
						int index = tabIndex;

						public void run() {
							updateTabs(index);
						}
					});
			mUITabs[i].setCurrentTileIndex(0);
			mUITabs[i].setWidth(mUITabs[i].getWidth() - 4);
		}

		mUITabs[0].setCurrentTileIndex(1);


		// "New" badge on the buy tab; setupScene decides whether it shows.
		msLNew = new Sprite(-13, -22, UICommonTextureMgr.rLNew);
		msLNew.setVisible(false);
		mUITabs[0].attachChild(msLNew);

		// Labels sit 17 px right of and 22 px below their tab's origin.
		msBuyLabel = new Sprite(ShopScene$POS$UI_TABS.X[0] + 17, ShopScene$POS$UI_TABS.Y[0] + 22,
				mrBuyLabel);

		msSellLabel = new Sprite(ShopScene$POS$UI_TABS.X[1] + 17, ShopScene$POS$UI_TABS.Y[1] + 22,
				mrSellLabel);

		// *************** FRAMES *****************

		msFrameL = new Sprite(ShopScene$POS$AREA_FRAME.X, ShopScene$POS$AREA_FRAME.Y, mrFrameL);
		// The top piece starts where the left piece ends, overlapping it by 1 px; the bottom piece
		// lines up with the left piece's bottom edge, and the right piece follows the top one with
		// a 2 px overlap.
		msFrameT = new Sprite(msFrameL.getX() + msFrameL.getWidth() - 1,
				msFrameL.getY(), mrFrameT);
		msFrameB = new Sprite(msFrameT.getX(), msFrameL.getY()
				+ msFrameL.getHeight() - mrFrameB.getHeight(), mrFrameB);
		msFrameR = new Sprite(msFrameT.getX() + msFrameT.getWidth() - 2,
				msFrameL.getY(), mrFrameR);

		// The fill is inset by the top piece's height d on every side, measured from the left
		// piece's X to the right piece's outer edge and from the top piece to the bottom one.
		float d = msFrameT.getHeight();
		msFrameBg = new Rectangle(msFrameL.getX() + d, msFrameL.getY()
				+ d, msFrameR.getX() + msFrameR.getWidth()
				- msFrameL.getX() - 2 * d, msFrameB.getY()
				- msFrameT.getY() - d);
		msFrameBg.setColor(218f / 255, 211f / 255, 235f / 255);

		// *************** UI COVERS *****************
		mCoinBar = new CoinBarEntity(this, 0);

		// Attach order is draw order: the covers go on after the strips so cards scrolled past the
		// edges are hidden, and the frame pieces are drawn last.
		mUILayer.attachChild(msFrameBg);
		mUILayer.attachChild(mGoodsLayer);
		mUILayer.attachChild(mGoodsFrontLayer);
		mUILayer.attachChild(mCardsLayer);
		mUILayer.attachChild(mCardsFrontLayer);
		mUILayer.attachChild(new Sprite(ShopScene$POS$AREA_LEFT_COVER.X,
				ShopScene$POS$AREA_LEFT_COVER.Y, ShopScene$POS$AREA_LEFT_COVER.W,
				ShopScene$POS$AREA_LEFT_COVER.H, mUILeftCover));
		mUILayer.attachChild(new Sprite(ShopScene$POS$AREA_RIGHT_COVER.X,
				ShopScene$POS$AREA_RIGHT_COVER.Y, ShopScene$POS$AREA_RIGHT_COVER.W,
				ShopScene$POS$AREA_RIGHT_COVER.H, mUIRightCover));

		for (int i = 0; i < mUITabs.length; i++) {
			mUILayer.attachChild(mUITabs[i]);
		}
		mUILayer.attachChild(msSellLabel);
		mUILayer.attachChild(msBuyLabel);

		mUILayer.attachChild(msFrameL);
		mUILayer.attachChild(msFrameR);
		mUILayer.attachChild(msFrameT);
		mUILayer.attachChild(msFrameB);

		msCardBgPool = new GreedPool(new ObjectGenerator() {

			public Object newObject() {
				return new ComposedAnimatedButton(0, 0,
						mrCardBg.deepCopy());
			}

		}, 5);

		
		msCoinIconsPool = new GreedPool(new ObjectGenerator() {

			public Object newObject() {
				return new Sprite(25, 225, UICommonTextureMgr.rIconCoin) {

				};
			}

		}, 5);

		msSmallSellPool = new GreedPool(new ObjectGenerator() {

			public Object newObject() {
				return new Sprite(58, 234, mrLSellSmall) {

				};
			}

		}, 5);

		msCoinTextPool = new GreedPool(new ObjectGenerator() {

			public Object newObject() {
				return new ChangeableText(58, 231, UICommonTextureMgr.fTotalCoin,
						"0" , 10) {

				};
			}

		}, 5);
		
		// Charges the refresh price in crystals; on success the goods are regenerated and laid out
		// again, otherwise onBuyClicked(12) runs.
		msBtnRefresh = new ComposedAnimatedButton(600, 414, mrBtnRefresh,
				new Runnable() {
					public void run() {
						if (Player.changeCrystals(-getRefreshCrystal())) {
							clearGoods();
							updateGoods();
						} else {
							AppContext.getActivity().onBuyClicked(12);
						}
					}
				}) {
			
			// While the button is pressed, the last child of the crystal number is tinted yellow;
			// release sets it back to white.
			IEntity lastDigit;
			public void onPressDown() {
				super.onPressDown();
				lastDigit = msCrystalNumber.getLastChild();
				if(lastDigit != null){
					lastDigit.setColor(1.0f, 1.0f, 0);
				}
			}
			
			public void onPressUp() {
				super.onPressUp();
				if(lastDigit != null){
					lastDigit.setColor(1.0f, 1.0f, 1.0f);
				}
			}
		};

		msCrystalNumber = new NumberSprite(
				msBtnRefresh.getX() + 20, msBtnRefresh.getY() + 18,
				mUITexture, "n_crystals.png", 2, true);		
		mGoodsFrontLayer.attachChild(msBtnRefresh);
		mGoodsFrontLayer.attachChild(msCrystalNumber);

		// Per-slot arrays share mAllGoods' length and are indexed by slot in initCardView, the
		// goods strip and mBuyTask.
		msBuyBgs = new AnimatedSprite[mAllGoods.length];

		msPriceTexts = new ChangeableText[msBuyBgs.length];
		msGoodCoins = new ComposedAnimatedSprite[msBuyBgs.length];
		for (int i = 0; i < msBuyBgs.length; i++) {
			// Pooled texts are created at (58, 231), so each price sits at that offset on its slot
			// background.
			msPriceTexts[i] = (ChangeableText) msCoinTextPool.get();
			msBuyBgs[i] = new ComposedAnimatedSprite(0, 0,mrCardBg.deepCopy());
			msGoodCoins[i] = new ComposedAnimatedSprite(27, 230,
					UICommonTextureMgr.rIconCoinCrystal.deepCopy());
			
			msBuyBgs[i].attachChild(msPriceTexts[i]);
			msBuyBgs[i].attachChild(msGoodCoins[i]);
		}
		
		mUILayer.attachChild(mCoinBar);

		// A ChangeableText can hold at most as many characters as its initial text, so the later
		// setText in setupScene must not produce a longer string.
		msTRefreshTip = new ChangeableText(120, 415, fFont, AppContext.getString(
				"shop_refresh_tip", 99999999));
		mGoodsFrontLayer.attachChild(msTRefreshTip);

		initCardView();
	}

	@Override
	protected void initTextureRegions() {

		mrSellLabel = PlistTextureRegionFactory.createFromAsset(mUITexture, "z_sell.png");
		mrLSellSmall = PlistTextureRegionFactory.createFromAsset(mUITexture, "z_sell_small.png");
		mrBuyLabel = PlistTextureRegionFactory.createFromAsset(mUITexture, "z_buy.png");

		mrFrameL = PlistTextureRegionFactory.createFromAsset(mUITexture, "frame_l.png");
		mrFrameR = PlistTextureRegionFactory.createFromAsset(mUITexture, "frame_r.png");
		mrFrameT = PlistTextureRegionFactory.createFromAsset(mUITexture, "frame_t.png");
		mrFrameB = PlistTextureRegionFactory.createFromAsset(mUITexture, "frame_b.png");

		mrBtnRefresh = PlistTextureRegionFactory.createComposedFromAsset(mUITexture, "btn_refresh_up.png",
						"btn_refresh_down.png");

		mrCardBg = PlistTextureRegionFactory.createComposedFromAsset(mUITexture, "buy_bg.png", "buy_bg_chosen.png");

		mUILeftCover = new TextureRegion(UICommonTextureMgr.tBackground,
				0, 43, 45, 170);
		mUIRightCover = new TextureRegion(UICommonTextureMgr.tBackground,
				387, 43, 12, 170);
		
		mrTroopPack = PlistTextureRegionFactory.createFromAsset(mUITexture,
				"troops_pack.png");
		
	}
	
	public PlistTextureRegion mrTroopPack;

	@Override
	protected void initTextures() {

		mTexturesAL = new ArrayList();

		String[] textureNames = new String[] { "shop.png", "shop_kr.png",
				"shop_cn.png" };
		String[] xmlNames = new String[] { "shop.plist", "shop_kr.plist",
				"shop_cn.plist" };

		int locale = AppContext.getLocale();

		mUITexture = PlistTexture.getPlistTexture(
				mGameActivity.getAssets(), "gfx/store/",
				textureNames[locale], xmlNames[locale],
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);


		mTexturesAL.add(UICommonTextureMgr.tBackground);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(mUITexture);
		mTexturesAL.add(ComfirmDlg.tDlg);


		tFont = new BitmapTextureAtlas(512, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		fFont = new Font(tFont, AppContext.getTypeFace(
				2, true), 24, true, Color.rgb(11, 236, 242));
		AppContext.loadTextures(tFont);
		AppContext.loadFonts(fFont);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mGameActivity.runOnUpdateThread(mBackTask);
			return true;
		}
		return false;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		return true;
	}

	@Override
	public boolean onSwitchIn(SmartScene preScene) {
		if (Guide.shouldLoadTexture(this)) {
			mTexturesAL.add(UICommonTextureMgr.getGuideTexture());
		} else {
			if (UICommonTextureMgr.getGuideTexture() != null) {
				mTexturesAL.remove(UICommonTextureMgr.getGuideTexture());
			}
		}
		return super.onSwitchIn(preScene);
	}

	@Override
	public void onSwitchOut(SmartScene nextScene) {
		if (Guide.getCurrentStep() <= 9
				&& nextScene == AppContext.getActivity().mUnitSelectScene) {
			Guide.reloadStep();
		}
	}

	@Override
	protected void registerHandlers() {
		setOnSceneTouchListener(this);
	}

	@Override
	protected void registerTouchAreas() {
		for (int i = 0; i < mUITabs.length; i++) {
			registerTouchArea(mUITabs[i]);
		}
		registerTouchArea(mCardsLayer);
		registerTouchArea(mGoodsLayer);
		registerTouchArea(msBtnRefresh);

	}

	
	
	@Override
	public void setupScene() {
		swithToScene();
		FortConquerActivity.sSoundPlayer.stopAllSounds();
		FortConquerActivity.sSoundPlayer.playSound(0);
		FortConquerActivity.sSoundPlayer.playBGMusic();

		attachEverything();

		// Goods and cards are laid out before the UI layer is attached.
		updateGoods();
		updateCards();
		attachChild(mUILayer);
		updateCoinText();

		// The badge shows once for stages 11, 21, 31 and so on, when (stage - 1) % 10 is 0 and
		// stage > 10, until the stored flag is set.
		if ((FortConquerActivity.sCurrentStage - 1) % 10 == 0 && FortConquerActivity.sCurrentStage > 10
				&& !CCPrefs.hasNewChecked(mGameActivity)) {
			CCPrefs.setNewChecked(mGameActivity, true);
			msLNew.setVisible(true);
			mGameActivity.mUnitSelectScene.mmLNew.reset();
			msLNew.clearEntityModifiers();
			msLNew.registerEntityModifier(mGameActivity.mUnitSelectScene.mmLNew);
		} else {
			msLNew.setVisible(false);
		}

		updateTabs(0);
		mGoodsLayer.setPosition(mGoodsLayer.getInitialX(), mGoodsLayer.getInitialY());
		// During guide step 7, dragging is off and the strip scrolls to the first affordable
		// quality-0 good of camp 1, with the guide arrow placed at 35% of that card's width.
		if (Guide.isConcerned() && Guide.showGuide(7)) {
			mGoodsLayer.setEnableDrag(false);
			for (int i = 0; i < mAllGoods.length; i++) {
				Card card = mAllGoods[i];
				if (card != null && card.getUnit() != null && card.getUnit().getCamp() == 1 && card.getValue() <= Player.getCoins()) {
					if (card.getUnit().getQuality() == 0) {
						setGoodsLayerPos(i);
						Guide.instance.sArrowV.setPosition(mGoodsLayer.getX() + card.getX() + card.getWidth() * 0.35f, Guide.instance.sArrowV.getY());
						break;
					}
				}
				
			}
		}else{
			mGoodsLayer.setEnableDrag(true);
		}
		mGameActivity.CheckAndHideAD();
		// The tip shows the next multiple of 10 from the stage: stage 23 gives 22 / 10 * 10 + 10 =
		// 30, and stage 10 gives 10.
		msTRefreshTip.setText(AppContext.getString(
				"shop_refresh_tip", ((FortConquerActivity.sCurrentStage - 1) / 10 * 10 + 10)));
		msCrystalNumber.setNumberDirect(getRefreshCrystal());
		// A price below 10 has one digit, so the number is moved 10 px right.
		if (getRefreshCrystal() < 10) {
			msCrystalNumber.setPosition(msCrystalNumber.getInitialX() + 10, msCrystalNumber.getInitialY());
		} else {
			msCrystalNumber.setPosition(msCrystalNumber.getInitialX(), msCrystalNumber.getInitialY());
		}
	}
}
