/*
 * Runs the screen where the player picks three cards of one camp, fills the head, chest and limbs
 * slots in that order, and combines them into one new card, paid for in coins or crystals.
 * createBGAndSprites builds the slot layer and then calls createUI, which builds one draggable
 * card strip per camp, the evolve frame, the two buttons and the camp tabs. Each time the scene is
 * entered, setupUnitEvolveScene rebuilds the strips from the player's card list. Strip taps, the
 * tabs, evolve, updateEvolvers and updateAllCards all share the three selection fields, mAllCards
 * and mCurrentCamp. evolve swaps the three cards in the player's list for the result and shows a
 * full-screen overlay, and a tap on the overlay dismisses it and refreshes the strips. While the
 * guide is active, steps 10 and 11 limit which tabs and buttons respond.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;
import android.view.KeyEvent;

import com.melverio.andplugin.ButtonSprite;
import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.modifier.ReuseMoveModifier;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.Calculator;
import com.melverio.fortconquer.FlurryLogHelper;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.component.CoinBarEntity;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.kits.NumberSprite;
import com.melverio.fortconquer.layer.DragLayer;
import com.melverio.fortconquer.units.BlankCard;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.UnitFactory;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.RotationByModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.Scene.IOnSceneTouchListener;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class UnitEvolveScene extends SmartScene implements IOnSceneTouchListener {

	final static float ANIMATE_SPEED = 1.0f;
    /**
     * Horizontal spacing of card slots in every strip: the n-th child sits at x = n * 165. Strips
     * also use it as the snap unit in onStop and in the scroll limit in updateSpring.
     */
    final static int CARD_MARGIN = 165;
	public interface POS {
		public interface AREA_EVOLVE {
			/**
			 * Slot x positions in head, chest, limbs order; the slot sprites and the three entries
			 * of mmEvolversFly use the same indices.
			 */
			int[] X = {110, 205, 300};
			int Y = 372;
		}

		public interface BTN_EVO {
			final static int X = 623;
			final static int Y = 404;
		}
		

		public interface AREA_LEFT_COVER {
			final static int X = 0;
			final static int Y = 117;
			final static int W = 90;
			final static int H = 232;
		}

		public interface BTN_SEVO {
			final static int X = 417;
			final static int Y = 404;
		}

		public interface AREA_RIGHT_COVER {
			final static int X = 765;
			final static int Y = 117;
			final static int W = 35;
			final static int H = 232;
		}
		public interface UI_EVOLVE_FRAME {
			final static int X = 95;
			final static int Y = 360;
		}
		
		public interface UI_CARD_FRAME {
			final static int X = 70;
			final static int Y = 87;
		}
		
		public interface UI_ALL_LAYER {
			final static int X = 110;
			final static int Y = 117;
			/**
			 * Visible width of a strip, used by updateSpring to find how far left a long strip may
			 * scroll.
			 */
			final static int W = 670;
		}
		
		public interface UI_TABS {
			/**
			 * One tab per camp index 0 to 2, stacked vertically in the same order as
			 * mCampAllLayer.
			 */
			int[] X = {25, 25, 25};
			int[] Y = {115, 185, 255};
		}
	}
	
    private SmartEntity mUILayer;
    protected SmartEntity mUnitEvolveLayer;
    private SmartEntity mUnitChosenLayer;

    private TextureRegion mUILeftCover;
    private TextureRegion mUIRightCover;

    private BitmapTextureAtlas mFontTexture;
    private Font mFont;
    private Text msText;
    
    private PlistTexture mUITexture;
    private PlistComposedTextureRegion mBtnSuperEvolveRegion;
    private ComposedAnimatedButton mBtnSuperEvolveSprite;
    private PlistComposedTextureRegion mBtnEvolveRegion;
    private ComposedAnimatedButton mBtnEvolveSprite;
    

    // For player evolve
    private PlistTextureRegion mUIEvolveFrameRegion;
    private Sprite mUIEvolveFrameSprite;
    private PlistTextureRegion mUIEvolveHeadRegion;
    private Sprite mUIEvolveHeadSprite;
    private PlistTextureRegion mUIEvolveLimbRegion;
    private Sprite mUIEvolveLimbSprite;
    private PlistTextureRegion mUIEvolveChestRegion;
    private Sprite mUIEvolveChestSprite;
    
    private PlistTextureRegion mrCardFrameL;
    private PlistTextureRegion mrCardFrameR;
    private PlistTextureRegion mrCardFrameB;
    private TextureRegion mrCardFrameT;
    
    private Sprite msCardFrameL;
    private Sprite msCardFrameR;
    private Sprite msCardFrameB;
    private Sprite msCardFrameT;
    /**
     * Fill inside the card frame; it is also the hit area every strip reports through contains.
     */
    Rectangle msCardFrameBg;
    
    private PlistTextureRegion mrStarRay;
    private Sprite msStarRay;
    /**
     * Full-screen overlay shown behind the newly evolved card; it is a touch area only between
     * playNewCard and the next tap or scene setup.
     */
    Rectangle msRayBg;
    private SequenceEntityModifier mmRayBgModifier;
    private LoopEntityModifier mmRayRotationModofier;
    private SequenceEntityModifier mmRayModifier;
    private SequenceEntityModifier mmCardModifier;
    

    /**
     * Indexed by camp number as returned by card.getUnit().getCamp().
     */
    private DragLayer[] mCampAllLayer = new DragLayer[3];
    
    /**
     * Holds copies of the player's cards, not the player's own objects, so updateAllCards matches
     * the two lists through Card.equals (contains/remove).
     */
    final List mAllCards = new ArrayList();
    
    /**
     * Selection slots filled in head, chest, limbs order; each holds a deepCopyWithoutScale of a
     * strip card, and hasChosen compares by equals.
     */
    protected Card mSelHeadCard;
    protected Card mSelChestCard;
    protected Card mSelLimbsCard;
    
    protected Card mEvolvedCard;
    protected int mPickPart;
    
    private CoinBarEntity mCoinBar;
    
    /**
     * One reusable move modifier per slot, reset and re-registered each time updateEvolvers runs.
     */
    private IEntityModifier[] mmEvolversFly;
    
    private ComposedAnimatedSprite[] mTabCampIcons;
    private ComposedAnimatedButton[] mUITabs;
    private NumberSprite msEvolveCrystal;
    
    /**
     * Binding keeps a touch that started on an area delivered to that area while the finger moves,
     * which the drag strips rely on.
     */
    public UnitEvolveScene(FortConquerActivity gameActivity) {
        super(gameActivity);

        this.setTouchAreaBindingEnabled(true);
        this.setOnSceneTouchListenerBindingEnabled(true);
        this.setOnAreaTouchTraversalFrontToBack();
    }
    
    private void createUI() {
        mUILayer = new SmartEntity(0, 0);

        // Centred on the point (400, 240).
        msStarRay = new Sprite(400 - mrStarRay.getWidth()/2, 240 - mrStarRay.getHeight()/2, mrStarRay);
        
        msRayBg = new Rectangle(0, 0, FortConquerActivity.CAMERA_WIDTH, FortConquerActivity.CAMERA_HEIGHT) {

			@Override
			public boolean contains(float pX, float pY) {
				// While visible it claims every point on screen, so every tap reaches the overlay;
				// once hidden it claims none.
				if (isVisible())
					return true;
				else
					return false;
			}
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				
				// On release it removes the shown result, empties the slots, and rebuilds the
				// strips so the new card appears (evolve already added it to the player's list).
				// It then hides and unregisters itself.
				if (pSceneTouchEvent.isActionUp()) {
					if (mEvolvedCard != null) {
						mEvolvedCard.detachSelf();
					}
					clearEvolvers();
					updateAllCards();
					msRayBg.setVisible(false);
					mGameActivity.getEngine().getScene().unregisterTouchArea(this);
				}
				return true;
			}
        };

        for (int i = 0; i < mCampAllLayer.length; i ++) {
        	final int currentCamp = i;
            mCampAllLayer[i] = new DragLayer(POS.UI_ALL_LAYER.X, POS.UI_ALL_LAYER.Y) {
            	
            	// A single instance per strip is reset with a new target each time the strip
            	// snaps, so no new modifier is allocated per drag.
            	final ReuseMoveModifier modifier = new ReuseMoveModifier(0, 0, 240);
            	
            	@Override
            	public boolean contains(float pX, float pY) {
            		// Hit-tested against the frame background rather than the strip's own bounds,
            		// and only for the visible strip; hidden strips stay registered but never
            		// match.
            		return msCardFrameBg.contains(pX, pY) && this.isVisible();
            	}
            	
            	@Override
            	public void onClick(final float pX, final float pY) {
            		// Taps are ignored once all three slots are full.
            		if (mSelHeadCard == null ||
            				mSelChestCard == null ||
            				mSelLimbsCard == null) {
            			for (int i = 0; i < mAllCards.size() ; i++) {
            				final Card card = (Card) mAllCards.get(i);
            				if (card.contains(pX, pY)) {
            					// Cards in hidden strips share the same local positions as the
            					// shown ones, so the camp check filters them out. A card already
            					// in a slot is skipped too.
            					if ( currentCamp != card.getUnit().getCamp() ||
            							hasChosen(card) ) {
            						continue;
            					}
            					FortConquerActivity.sSoundPlayer.stopAllSounds();
            					FortConquerActivity.sSoundPlayer.playSound(11);
            					final Card chosen;
            					// Picks the first empty slot; the chosen slot receives a copy
            					// while the strip keeps the original.
            					if (mSelHeadCard == null) {
            						chosen = mSelHeadCard = card.deepCopyWithoutScale();
            					} else if (mSelChestCard == null) {
            						chosen = mSelChestCard = card.deepCopyWithoutScale();
            					} else if (mSelLimbsCard == null) {
            						chosen = mSelLimbsCard = card.deepCopyWithoutScale();
            					} else {
            						break;
            					}
            					// The copy starts at the strip card's scene position (card offset
            					// plus strip offset), so its fly modifier moves it from where the
            					// tap was.
            					chosen.setPosition(card.getX() + getX(), card.getY() + getY());
            					// updateEvolvers moves the copy into the slot layer and starts its
            					// flight; updateAllCards then redraws the strips so the picked
            					// card gets its gray cover.
            					updateEvolvers();
            					updateAllCards();
            					break;
            				}
            			}
            			// At guide step 10 the arrow moves over the first card of this camp that
            			// is still free.
            			if (Guide.isConcerned() && Guide.getCurrentStep() == 10) {
            				for (int i = 0; i < mAllCards.size(); i++) {
            					Card card = (Card) mAllCards.get(i);
            					if(currentCamp == card.getUnit().getCamp() &&
            							!hasChosen(card)) {
            						Guide.instance.sArrowV.setPosition(getInitialX() + card.getX() + (card.getWidth() - Guide.instance.sArrowV.getWidth()) / 2.0f, Guide.instance.sArrowV.getY());
            						break;
            					}
            				}
            			}
            		}
            	}
            	
            	@Override
            	protected void onStop() {
            		// Rounds the dragged offset to the nearest whole slot. Example: offset -250
            		// gives -250 / 165 = -1.52, which rounds to -2, so the strip snaps to init.x -
            		// 330.
            		int nOverCard = Math.round((getX() - init.x) / CARD_MARGIN);
            		modifier.reset(nOverCard * CARD_MARGIN + init.x, getY());
            		registerEntityModifier(modifier);
            	}
            	
            	@Override
            	protected void updateSpring() {
            		if (getX() - init.x > 0) {
            			spring.reset(init.x - getX(), 0);
            		}
            		else if (getChildCount() >= 4 &&
            				getX() < init.x + POS.UI_ALL_LAYER.W - getChildCount() * CARD_MARGIN - CARD_MARGIN/11.0f) {
            			spring.reset(init.x + POS.UI_ALL_LAYER.W - getChildCount() * CARD_MARGIN - CARD_MARGIN/11.0f - getX(), 0);
            		} 
            		else if (getChildCount() < 4 && getX() < init.x) {
            			spring.reset(init.x - getX(), 0);
            		} 
            		else {
            			spring.reset(0, 0);
            		}
            	}
            	
            };
        }

        mUIEvolveFrameSprite = new Sprite(POS.UI_EVOLVE_FRAME.X, POS.UI_EVOLVE_FRAME.Y, mUIEvolveFrameRegion) {
            // After guide step 10, it marks this frame as the guide target on every update.
            protected void onManagedUpdate(final float pSecondsElapsed) {
            	if(Guide.isConcerned() && Guide.getCurrentStep() > 10){
            		mGameActivity.mGuideTarget = this;
            	}
            }
        };
        mUIEvolveHeadSprite = new Sprite(POS.AREA_EVOLVE.X[0], POS.AREA_EVOLVE.Y, mUIEvolveHeadRegion);
        mUIEvolveChestSprite = new Sprite(POS.AREA_EVOLVE.X[1], POS.AREA_EVOLVE.Y, mUIEvolveChestRegion);
        mUIEvolveLimbSprite = new Sprite(POS.AREA_EVOLVE.X[2], POS.AREA_EVOLVE.Y, mUIEvolveLimbRegion);
        
        mBtnSuperEvolveSprite = new ComposedAnimatedButton(POS.BTN_SEVO.X, POS.BTN_SEVO.Y, mBtnSuperEvolveRegion, new ButtonSprite.OnClickListener() {
            public void onClick(final ButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	// All three slots must be filled.
            	if (mSelHeadCard == null || mSelChestCard == null || mSelLimbsCard == null) {
            		return;
            	}
        		// If crystals are short, the buy screen opens with code 12. This is checked before
        		// the guide gate, so the buy screen still opens outside step 11.
        		if ( Player.getCrystals() < getEvolvePrice() ) {
            		mGameActivity.onBuyClicked(12);
            	} else {
            		if (Guide.isConcerned() && Guide.getCurrentStep() != 11) {
            			return;
            		}
            		evolve(true);
            	}
            }
        });
        mBtnEvolveSprite = new ComposedAnimatedButton(POS.BTN_EVO.X, POS.BTN_EVO.Y, mBtnEvolveRegion, new ButtonSprite.OnClickListener() {
            public void onClick(final ButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	if (mSelHeadCard == null || mSelChestCard == null || mSelLimbsCard == null) {
                    return;
                }
            	// While the guide is active, evolving is only allowed at step 11.
            	if (Guide.isConcerned() && Guide.getCurrentStep() != 11) {
            		return;
            	}
            	evolve(false);
            }
        });

        
        mUITabs = new ComposedAnimatedButton[3];
        for (int i = 0; i < mUITabs.length; i ++) {
            final int tabCamp = i;
            mUITabs[i] = new ComposedAnimatedButton(POS.UI_TABS.X[i], POS.UI_TABS.Y[i], UICommonTextureMgr.rTab.deepCopy(), new ButtonSprite.OnClickListener() {
                public void onClick(final ButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                	// Tapping the tab that is already shown does nothing.
                	if (mCurrentCamp == tabCamp) return;
                	if (Guide.isConcerned()) {
                		// At guide step 10 only tab 1 is accepted. The strip is locked and reset
                		// to its start so the arrow's fixed 78 px offset lands on the first card,
                		// and the guide advances to step 11. Steps 11 to 13 ignore tab taps.
                		if (Guide.getCurrentStep() == 10) {
                			if (tabCamp == 1) {
                				mCurrentCamp = tabCamp;
                				swicthTab();
                				mCampAllLayer[1].setEnableDrag(false);
                				mCampAllLayer[1].setPosition(mCampAllLayer[1].getInitialX(), mCampAllLayer[1].getInitialY());
                				Guide.showGuide(11);
                				Guide.instance.sArrowV.setPosition(mCampAllLayer[1].getInitialX() + 78.0f - Guide.instance.sArrowV.getWidth() / 2.0f, Guide.instance.sArrowV.getY());
                			}
                			return;
                		} else if (Guide.getCurrentStep() < 14 && Guide.getCurrentStep() > 10) {
                			return;
                		}
                	}
                    mCurrentCamp = tabCamp;
                    swicthTab();
                }
            });
            mUITabs[i].setCurrentTileIndex(0);
            mUITabs[i].setWidth(mUITabs[i].getWidth() - 3);
        }
        
        mTabCampIcons = new ComposedAnimatedSprite[3];
        for (int i = 0; i < mTabCampIcons.length; i ++) {
            // Centres the icon on its tab, shifted 5 px right; the icon tile index equals the camp
            // index.
            mTabCampIcons[i] = new ComposedAnimatedSprite(mUITabs[i].getX() + (mUITabs[i].getWidth() - UICommonTextureMgr.rCampIcon.getTileWidth()) / 2.0f + 5, mUITabs[i].getY() + (mUITabs[i].getHeight() - UICommonTextureMgr.rCampIcon.getTileHeight()) / 2.0f, UICommonTextureMgr.rCampIcon.deepCopy());
            mTabCampIcons[i].setCurrentTileIndex(i);
            mTabCampIcons[i].setScale(1.2f);
        }
        // Tile 1 is the selected look, with animation off; camp 0 is the tab shown first.
        mUITabs[0].setCurrentTileIndex(1);
        mUITabs[0].setEnableAnimated(false);
        
        msCardFrameL = new Sprite(POS.UI_CARD_FRAME.X, POS.UI_CARD_FRAME.Y, mrCardFrameL);
        // The top, bottom and right pieces are placed from the left piece, overlapping by 1 to 2
        // px so no seams show.
        msCardFrameT = new Sprite(msCardFrameL.getX() + msCardFrameL.getWidth() - 1, msCardFrameL.getY(), mrCardFrameT);
        msCardFrameB = new Sprite(msCardFrameT.getX(), msCardFrameL.getY() + msCardFrameL.getHeight() - mrCardFrameB.getHeight(), mrCardFrameB);
        msCardFrameR = new Sprite(msCardFrameT.getX() + msCardFrameT.getWidth() - 2, msCardFrameL.getY(), mrCardFrameR);
        // The fill is inset by the top piece's height on the left and top so it stays inside the
        // frame border.
        float bgPad = msCardFrameT.getHeight();
        msCardFrameBg = new Rectangle(msCardFrameL.getX() + bgPad, msCardFrameL.getY() + bgPad, msCardFrameR.getX() + msCardFrameR.getWidth() - msCardFrameL.getX() - 2*bgPad, msCardFrameB.getY() - msCardFrameT.getY() - bgPad);
        msCardFrameBg.setColor(0.85490197f, 0.827451f, 0.92156863f);
        
        // Attach order is draw order: the fill goes under the strips, and the side covers then
        // hide strip cards that scroll past the frame edges.
        mUILayer.attachChild(msCardFrameBg);
        
        for (int i = 0; i < mCampAllLayer.length; i ++) {
        	mUILayer.attachChild(mCampAllLayer[i]);
        	mCampAllLayer[i].setVisible(false);
        }
        mCampAllLayer[0].setVisible(true);
        // registerTouchAreas later registers all three strips; the visibility check in contains
        // keeps hidden ones inert.
        registerTouchArea(mCampAllLayer[0]);
        
        mUILayer.attachChild(new Sprite(POS.AREA_LEFT_COVER.X, POS.AREA_LEFT_COVER.Y, POS.AREA_LEFT_COVER.W, POS.AREA_LEFT_COVER.H, mUILeftCover));
        mUILayer.attachChild(new Sprite(POS.AREA_RIGHT_COVER.X, POS.AREA_RIGHT_COVER.Y, POS.AREA_RIGHT_COVER.W, POS.AREA_RIGHT_COVER.H, mUIRightCover));
        for (int i = 0; i < mUITabs.length; i ++) {
            mUILayer.attachChild(mUITabs[i]);
        }
        for (int i = 0; i < mTabCampIcons.length; i ++) {
            mUILayer.attachChild(mTabCampIcons[i]);
        }
        
        // Tip text sits 40 px above the crystal-evolve button.
        msText = new Text(mBtnSuperEvolveSprite.getX(), mBtnSuperEvolveSprite.getY()-40, mFont, AppContext.getString("evolve_select_tip"));
        
        mUILayer.attachChild(msCardFrameL);
        mUILayer.attachChild(msCardFrameR);
        mUILayer.attachChild(msCardFrameT);
        mUILayer.attachChild(msCardFrameB);
        
        mUILayer.attachChild(mUIEvolveFrameSprite);
        mUILayer.attachChild(mUIEvolveHeadSprite);
        mUILayer.attachChild(mUIEvolveChestSprite);
        mUILayer.attachChild(mUIEvolveLimbSprite);
        mUILayer.attachChild(mUnitChosenLayer);
        mUILayer.attachChild(mBtnSuperEvolveSprite);
        mUILayer.attachChild(mBtnEvolveSprite);
        mUILayer.attachChild(msText);
        
        mCoinBar = new CoinBarEntity(this, 1);
    	mUILayer.attachChild(mCoinBar);
    	
    	msEvolveCrystal = new NumberSprite(mBtnSuperEvolveSprite.getX() + 13, mBtnSuperEvolveSprite.getY() + 18, mUITexture, "n_evolve.png", 2, false);
    	mUILayer.attachChild(msEvolveCrystal);
        
        // One move per slot, each aimed at that slot's AREA_EVOLVE position; the index matches the
        // slot order.
        mmEvolversFly = new IEntityModifier[]{ new ReuseMoveModifier(POS.AREA_EVOLVE.X[0], POS.AREA_EVOLVE.Y, 1000), new ReuseMoveModifier(POS.AREA_EVOLVE.X[1], POS.AREA_EVOLVE.Y, 1000), new ReuseMoveModifier(POS.AREA_EVOLVE.X[2], POS.AREA_EVOLVE.Y, 1000)};
    }
    
    /**
     * The back key hands control to the unit select scene on the engine's update thread.
     */
    private Runnable mBackRunnable = new Runnable() {
        public void run() {
            mGameActivity.mUnitSelectScene.setupScene();
        };
    };
    
    /**
     * Returns the new card, or null when a slot is empty or payment fails. spend picks crystals
     * (true) or coins (false). Because of short-circuiting, each call attempts exactly one charge:
     * changeCoins when spend is false, otherwise one changeCrystals in whichever camp branch
     * applies.
     */
    final Card evolve(final boolean spend) {
    	if (mSelHeadCard == null || mSelChestCard == null || mSelLimbsCard == null) {
            return null;
        }
    	
    	if (! (
    			(!spend && Player.changeCoins( - Calculator.evolveCoin(mSelHeadCard, mSelChestCard, mSelLimbsCard)) )||
    			(spend && mSelHeadCard.getUnit().getCamp() == 2 && Player.changeCrystals(-getEvolvePrice())) ||
    			(spend && mSelHeadCard.getUnit().getCamp() != 2 && Player.changeCrystals(- getEvolvePrice()))
    			)) {
    		// After a failed crystal charge, the buy screen opens when the balance is below the
    		// price.
    		if (spend && ((mSelHeadCard.getUnit().getCamp() == 2 && Player.getCrystals() < getEvolvePrice()) ||
					(mSelHeadCard.getUnit().getCamp() != 2 && Player.getCrystals() < getEvolvePrice()))) {
				AppContext.getActivity().onBuyClicked(12);
			}
    		return null;
    	}
    	
		// Evolving at guide step 11 ends that guide stage and saves progress.
		if (Guide.getCurrentStep() == 11) {
			Guide.hide();
			Guide.saveProgress();
		}
        Card card = UnitFactory.evolveCards(mSelHeadCard, mSelChestCard, mSelLimbsCard, spend);
        
        // The three source cards are dechosen in the unit select scene and swapped out of the
        // player's list for the result; saveCardRecord then persists the list.
        mGameActivity.mUnitSelectScene.onCardDechoose(mSelHeadCard);
        mGameActivity.mUnitSelectScene.onCardDechoose(mSelChestCard);
        mGameActivity.mUnitSelectScene.onCardDechoose(mSelLimbsCard);
        mGameActivity.mPlayer.getAllCards().remove(mSelHeadCard);
        mGameActivity.mPlayer.getAllCards().remove(mSelChestCard);
        mGameActivity.mPlayer.getAllCards().remove(mSelLimbsCard);
        mGameActivity.mPlayer.getAllCards().add(card);

        // The slot layer empties here, but the strips are not rebuilt until the overlay is tapped
        // or the scene is set up again.
        clearEvolvers();
        updateCoinText();
        updateEvolvers();
        
        mGameActivity.mPlayer.saveCardRecord();
        // The overlay shows a copy, so the card stored in the player's list is never attached to
        // this scene.
        playNewCard(card.deepCopy());
        
        return card;
    }
    
    /**
     * Computes min(150, round((base + 10) * 3 / 4)), then integer-halves it unless the shown camp
     * is 2. Example: base 90 gives 75, so camp 2 pays 75 and other camps pay 37. Base 250 gives
     * 195, capped to 150, or 75 when halved. Tab switches clear the selection and only the shown
     * camp's cards can be picked, so mCurrentCamp is the chosen cards' camp.
     */
    private int getEvolvePrice() {
    	return Math.min(150, Math.round( 
    			(Card.calcDragonBaseValue() + 10) * 3.0f / 4.0f)) / (mCurrentCamp == 2 ? 1 : 2);
    	
    }
    
    /**
     * Compares by equals against all three slots; null is never chosen.
     */
    final boolean hasChosen(final Card card) {
    	if (card == null) {
    		return false;
    	} else {
    		if ( card.equals(mSelChestCard)|| 
    				card.equals(mSelHeadCard) || 
    				card.equals(mSelLimbsCard)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    private void playNewCard(Card card) {
    	mEvolvedCard = card;
    	mEvolvedCard.setTextSize((byte) 1);
    	
    	// Drops the star ray left over from an earlier run before it is attached again.
    	msRayBg.detachChildren();
    	msRayBg.setVisible(true);
    	registerTouchArea(msRayBg);
    	// Attached last, so the overlay draws over the UI and the result card draws over the
    	// overlay.
    	attachChild(msRayBg);
    	
    	msRayBg.attachChild(msStarRay);
    	attachChild(mEvolvedCard);
    	
    	// Built on the first evolve only. The background fade runs 1.5 + 0.8 + 2.5 + 1.2 = 6 s and
    	// the ray runs 2 + 3 + 1 = 6 s. The card grows in 0.8 s and then holds for 6 - 1.8 = 4.2
    	// s, 5 s in total. The rotation loops forever at -60 degrees per 2 s and is registered
    	// once.
    	if (mmRayBgModifier == null) {
    		mmRayBgModifier = new SequenceEntityModifier(
    				new AlphaModifier(1.5f, 0.0f, 0.75f),
    				new AlphaModifier(0.8f, 0.75f, 0.75f),
    				new AlphaModifier(2.5f, 0.75f, 0.2f),
    				new AlphaModifier(1.2f, 0.2f, 0.1f)
    				);
    		mmRayRotationModofier = new LoopEntityModifier(new RotationByModifier(2, -60), -1);
    		msStarRay.registerEntityModifier(mmRayRotationModofier);
    		mmRayModifier = new SequenceEntityModifier(
    				new ScaleModifier(2.0f, 1.0f, 3.0f),
    				new ScaleModifier(3.0f, 3.0f, 0.8f),
    				new AlphaModifier(1.0f, 1.0f, 0.0f)
    				);
    		mmCardModifier = new SequenceEntityModifier(
    				new ScaleModifier(0.8f, 0.2f, 1.0f),
    				new ScaleModifier(mmRayModifier.getDuration() - 1.8f, 1.0f, 1.0f)
    				);
    	} else {
    		// An overlay dismissed or left before its 6 s end still holds these two: they are taken
    		// off first, so they are never listed twice and run at double speed.
    		msRayBg.unregisterEntityModifier(mmRayBgModifier);
    		msStarRay.unregisterEntityModifier(mmRayModifier);
    		// Resetting restarts every sequence from its first step for the new card.
    		mmRayBgModifier.reset();
    		mmRayRotationModofier.reset();
    		mmRayModifier.reset();
    		mmCardModifier.reset();
    	}
    	
		// Fixed on-screen position, scaled about its centre so the 0.2 to 1.0 growth stays
		// centred.
		mEvolvedCard.setPosition(322, 124);
		mEvolvedCard.setScaleCenter(mEvolvedCard.getWidth()/2, mEvolvedCard.getHeight()/2);
    	msRayBg.registerEntityModifier(mmRayBgModifier);
    	mEvolvedCard.registerEntityModifier(mmCardModifier);
    	msStarRay.registerEntityModifier(mmRayModifier);
    	
    	FortConquerActivity.sSoundPlayer.stopAllSounds();
        FortConquerActivity.sSoundPlayer.playSound(10);
        FlurryLogHelper.log("Evolve Card", "Card Quality", this.mEvolvedCard.getUnit().getQuality());
    }
    
    /**
     * Moves each selected copy into the slot layer as a small card and restarts that slot's flight
     * from its current position. Filled slots that are already in place therefore show no
     * movement. When all three are filled during the guide, the guide moves to step 11.
     */
    final void updateEvolvers() {
    	int filledCount = 0;
    	mUnitChosenLayer.detachChildren();
    	if (mSelHeadCard != null) {
    		mSelHeadCard.detachSelf();
    		mSelHeadCard.setIsSmall(true);
    		mUnitChosenLayer.attachChild(mSelHeadCard);
    		// Old modifiers are cleared so an unfinished earlier flight does not run alongside the
    		// restarted shared one.
    		mSelHeadCard.clearEntityModifiers();
        	mmEvolversFly[0].reset();
            mSelHeadCard.registerEntityModifier(mmEvolversFly[0]);
            filledCount ++;
    	}
    	if (mSelChestCard != null) {
    		mSelChestCard.detachSelf();
    		mSelChestCard.setIsSmall(true);
    		mUnitChosenLayer.attachChild(mSelChestCard);
    		mSelChestCard.clearEntityModifiers();
        	mmEvolversFly[1].reset();
            mSelChestCard.registerEntityModifier(mmEvolversFly[1]);
            filledCount ++;
    	}
    	if (mSelLimbsCard != null) {
    		mSelLimbsCard.detachSelf();
    		mSelLimbsCard.setIsSmall(true);
    		mUnitChosenLayer.attachChild(mSelLimbsCard);
    		mSelLimbsCard.clearEntityModifiers();
        	mmEvolversFly[2].reset();
            mSelLimbsCard.registerEntityModifier(mmEvolversFly[2]);
            filledCount ++;
    	}
		if (filledCount == 3 &&
				Guide.isConcerned() ) {
			Guide.showGuide(11);
		}
        updateCoinText();
    }

    @Override
    public boolean IsTexturesLoaded() {
        return false;
    }
    
    /**
     * Only dechooses the cards in the unit select scene and nulls the slots. The slot copies stay
     * attached until updateEvolvers empties the slot layer.
     */
    protected void clearEvolvers() {
    	mGameActivity.mUnitSelectScene.onCardDechoose(mSelHeadCard);
        mGameActivity.mUnitSelectScene.onCardDechoose(mSelChestCard);
        mGameActivity.mUnitSelectScene.onCardDechoose(mSelLimbsCard);
        mSelHeadCard = null;
        mSelChestCard = null;
        mSelLimbsCard = null;
    }

    /**
     * The slot layer must exist before createUI attaches it to the UI layer.
     */
    protected void createBGAndSprites() {
        mUnitEvolveLayer = new SmartEntity(0, 0);
        mUnitChosenLayer = new SmartEntity(0, 0);
        setBackground(UICommonTextureMgr.sBackground);
        createUI();
    }
    
    /**
     * The side covers are cut from the shared background texture; the frame, button and evolve
     * regions come from the atlas that initTextures loads.
     */
    protected void initTextureRegions() {
        mUILeftCover = new TextureRegion(UICommonTextureMgr.tBackground, 0, 58, 45, 116);
        mUIRightCover = new TextureRegion(UICommonTextureMgr.tBackground, 382, 58, 17, 116);

        mrCardFrameT = PlistTextureRegionFactory.createFromAsset(mUITexture, "card_frame_bg_t.png");
        mrCardFrameB = PlistTextureRegionFactory.createFromAsset(mUITexture, "card_frame_bg_b.png");
        mrCardFrameL = PlistTextureRegionFactory.createFromAsset(mUITexture, "card_frame_bg_l.png");
        mrCardFrameR = PlistTextureRegionFactory.createFromAsset(mUITexture, "card_frame_bg_r.png");
        
        mrStarRay = PlistTextureRegionFactory.createFromAsset(mUITexture, "star_ray.png");
        
        mUIEvolveFrameRegion = PlistTextureRegionFactory.createFromAsset(mUITexture, "evolve_bg.png");
        mUIEvolveHeadRegion = PlistTextureRegionFactory.createFromAsset(mUITexture, "evolve_head.png");
        mUIEvolveLimbRegion = PlistTextureRegionFactory.createFromAsset(mUITexture, "evolve_foot.png");
        mUIEvolveChestRegion = PlistTextureRegionFactory.createFromAsset(mUITexture, "evolve_body.png");
        mBtnSuperEvolveRegion = PlistTextureRegionFactory.createComposedFromAsset(mUITexture, "btn_evolve_01_up.png", "btn_evolve_01_down.png");
        mBtnEvolveRegion = PlistTextureRegionFactory.createComposedFromAsset(mUITexture, "btn_evolve_02_up.png", "btn_evolve_02_down.png");
    }

    /**
     * The locale index selects one of three atlas/plist pairs, so getLocale must return 0 to 2.
     */
    protected void initTextures() {
    	String fileNames[] = {"evolve.png", "evolve_kr.png", "evolve_cn.png"};
    	String plistNames[] = {"evolve.plist", "evolve_kr.plist", "evolve_cn.plist"};
		mUITexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit_evolve/", fileNames[AppContext.getLocale()], plistNames[AppContext.getLocale()], TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	
    	mFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mFont = new Font(mFontTexture, AppContext.getTypeFace(2, true), 22, true, Color.rgb(69, 227, 238));
        
        mGameActivity.getEngine().getTextureManager().loadTextures(mFontTexture);
        mGameActivity.getEngine().getFontManager().loadFonts(mFont);
        // Lists the textures the scene depends on; onSwitchIn adds or drops the guide texture from
        // this list.
        mTexturesAL = new ArrayList();
        mTexturesAL.add(UICommonTextureMgr.tBackground);
        mTexturesAL.add(mUITexture);
        mTexturesAL.add(UICommonTextureMgr.tUICommon);
    }

    /**
     * Called for a strip copy whose card left the player's list. If that card also fills a slot,
     * the slot copy (a separate object equal to it) is cleared and detached. The card's children,
     * such as the gray cover, are then removed.
     */
    public void notifyCardDeleted(final Card card) {
    	card.detachSelf();
        if (hasChosen(card)) {
        	Card chosen = null;
        	if (card.equals(mSelHeadCard)) {
        		chosen = mSelHeadCard;
        		mSelHeadCard = null;
        	} else if (card.equals(mSelChestCard)) {
        		chosen = mSelChestCard;
        		mSelChestCard = null;
        	} else if (card.equals(mSelLimbsCard)) {
        		chosen = mSelLimbsCard;
        		mSelLimbsCard = null;
        	}
        	chosen.detachSelf();
        }
    	card.detachChildren();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, leaves the scene and is reported as handled.
		mGameActivity.runOnUpdateThread(this.mBackRunnable);
		return true;
    }
    
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pTouchEvent) {
		// Every scene touch is consumed.
		return true;
	}

    @Override
    public boolean onSwitchIn(SmartScene preScene) {
        // The guide texture is included only while the guide needs it on this scene, before the
        // base class handles the switch.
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
        // Leaving before guide step 12 rewinds the guide so the evolve steps replay.
        if(Guide.getCurrentStep() < 12) {
            Guide.reloadStep();
        }
    }
    
    protected void registerHandlers() {
        this.setOnSceneTouchListener(this);
    }

    protected void attachEverything() {
    }

    protected void registerTouchAreas() {
    	for (int i = 0; i < mCampAllLayer.length; i ++) {
    		registerTouchArea(mCampAllLayer[i]);
    	}
        registerTouchArea(mUIEvolveFrameSprite);
        registerTouchArea(mBtnEvolveSprite);
        registerTouchArea(mBtnSuperEvolveSprite);
        for (int i = 0; i < mUITabs.length; i ++) {
        	registerTouchArea(mUITabs[i]);
        }
    }

    public void setupScene() {
        setupUnitEvolveScene();
    }
    
    /**
     * Detaches everything, then reattaches the UI and the emptied layers. The overlay's touch area
     * is dropped in case the scene was left while the overlay was showing. swicthTab at the end
     * clears any leftover selection.
     */
    public void setupUnitEvolveScene() {
        swithToScene();
        FortConquerActivity.sSoundPlayer.stopAllSounds();
        FortConquerActivity.sSoundPlayer.playSound(0);
        FortConquerActivity.sSoundPlayer.playBGMusic();

        detachChildren();
        unregisterTouchArea(msRayBg);
        attachChild(mUILayer);
        mUnitEvolveLayer.detachChildren();
        mUnitChosenLayer.detachChildren();
        attachChild(mUnitEvolveLayer);
        mEvolvedCard = null;
        updateEvolvers();
        updateAllCards();
        updateCoinText();
        mCoinBar.updateText();
        // The guide forces camp 1, starts step 10, and locks that strip at its start so the arrow
        // lines up with its first card.
        if (Guide.isConcerned()) {
			mCurrentCamp = 1;
        	Guide.showGuide(10);
			mCampAllLayer[1].setEnableDrag(false);
			mCampAllLayer[1].setPosition(mCampAllLayer[1].getInitialX(), mCampAllLayer[1].getInitialY());
			Guide.instance.sArrowV.setPosition(mCampAllLayer[1].getInitialX() + 78.0f - Guide.instance.sArrowV.getWidth() / 2.0f, Guide.instance.sArrowV.getY());
        } else {
        	mCampAllLayer[1].setEnableDrag(true);
        }
        swicthTab();
        mGameActivity.CheckAndHideAD();
    }
    
    /**
     * Index of the shown camp, 0 to 2, shared by the tabs, the strips and getEvolvePrice.
     */
    int mCurrentCamp = 0;
    /**
     * Shows only the current camp's strip and tab. The selection is dropped because cards from
     * different camps cannot be combined, and the slots and strips are redrawn only if something
     * was selected.
     */
    protected void swicthTab() {
    	for (int i = 0; i < mCampAllLayer.length; i ++) {
            mUITabs[i].setCurrentTileIndex(0);
            mCampAllLayer[i].setVisible(false);
            mUITabs[i].setEnableAnimated(true);
    	}
    	mCampAllLayer[mCurrentCamp].setVisible(true);
        mUITabs[mCurrentCamp].setCurrentTileIndex(1);
        mUITabs[mCurrentCamp].setEnableAnimated(false);
        int count = 0;
        if (mSelHeadCard != null) {
        	count ++;
        }
        if (mSelChestCard != null) {
        	count ++;
        }
        if (mSelLimbsCard != null) {
        	count ++;
        }
        mSelHeadCard = mSelChestCard = mSelLimbsCard = null;
        if (count > 0) {
        	updateEvolvers();
        	updateAllCards();
        }
        updateCoinText();
    }
    
    boolean isScrolling = false;
    float prevX;
    float curX;
    float grabX;
	
	protected void updateAllCards() {
		for (int i = 0; i < mCampAllLayer.length; i ++) {
			mCampAllLayer[i].detachChildren();
		}
		
		final List unitCards = mGameActivity.mPlayer.getAllCards();
        
        for (int i = 0; i < unitCards.size(); i ++) {
        	// Adds a copy for each player card not yet mirrored.
        	if (!mAllCards.contains(unitCards.get(i))) {
        		mAllCards.add(((Card)unitCards.get(i)).deepCopy());
        	}
        }
        // Walks backwards so remove(i) does not skip the next entry.
        for (int i = mAllCards.size() - 1; i >= 0; i--) {
            Card oneCard = (Card) mAllCards.get(i);
        	if (!unitCards.contains(oneCard)) {
        		notifyCardDeleted((Card)mAllCards.remove(i));
        	}
        }
        
        for (int i = 0; i < mAllCards.size(); i ++) {
            Card oneCard = (Card) mAllCards.get(i);
            oneCard.detachChildren();
            oneCard.setIsSmall(false);
            // Each card goes to the next free slot of its camp's strip, so strip order follows
            // mAllCards order.
            oneCard.setPosition(mCampAllLayer[oneCard.getUnit().getCamp()].getChildCount() * (CARD_MARGIN), 0);
            mCampAllLayer[oneCard.getUnit().getCamp()].attachChild(oneCard);
            // Chosen cards get a pooled gray cover inset 5 px on each side.
            if ( hasChosen(oneCard) ) {
            	Rectangle coverSprite = (Rectangle)UICommonTextureMgr.spGrayCoverPool.get();
            	oneCard.attachChild(coverSprite);
            	coverSprite.setPosition(5, 5);
            	coverSprite.setSize(oneCard.getWidthScaled() - 10, oneCard.getHeightScaled() - 10);
            }
        }
        for (int i = 0; i < mCampAllLayer.length; i ++) {
        	// Pads every strip to at least four slots with blank cards so the frame never shows
        	// gaps.
        	while ( mCampAllLayer[i].getChildCount() < 4 ) {
        		final BlankCard card = BlankCard.get(true);
        		card.setType(0);
        		card.setPosition(mCampAllLayer[i].getChildCount() * (CARD_MARGIN), 0);
        		mCampAllLayer[i].attachChild(card);
        	}
        }
        
    }
	
	/**
	 * Refreshes the crystal price shown on the crystal-evolve button; it follows mCurrentCamp, so
	 * tab switches call it.
	 */
	public void updateCoinText() {
		msEvolveCrystal.setNumberDirect(getEvolvePrice());
	}
	
	

}
