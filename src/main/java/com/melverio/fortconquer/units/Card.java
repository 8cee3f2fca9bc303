package com.melverio.fortconquer.units;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.Calculator;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.scenes.SmartEntity;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;
import com.melverio.fortconquer.stages.StageDataConstants;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * A card showing a unit, with an optional back layer (slot background) and front layer (cover).
 * The face is a 150x200 frame (84x90 when small) tiled by quality, with the unit drawn on it and,
 * on the large face, its level and stats. Copies keep the id, and equals matches cards by id.
 */
public class Card extends SmartEntity implements Comparable<Card> {

	/** The unit's chest pivot on the large face, before Calculator.fixCardPos shifts it per race. */
	private static final float UNIT_X = 90, UNIT_Y = 65, UNIT_SCALE = 0.9f;
	/** The small face shows the large face's unit layer scaled down and moved. */
	private static final float SMALL_SCALE = 0.56f, SMALL_X = -2, SMALL_Y = 2;

	private static int sNextId;
	private static int sCompareType;

	int id;
	public boolean canMoveEnable = true;
	protected IShape mCardBack;
	protected IEntity mCardFront;

	private Unit mUnit;
	private boolean mIsSmall;
	private byte mTextSize;
	private ComposedAnimatedSprite mFrame, mSmallFrame;
	private SmartEntity mUnitLayer;
	private Text mLevelText, mStatsText;
	private Sprite mHPBg, mHPBar;
	private boolean mShowHP;
	private Card mSelectedLink;

	public Card() {
		id = ++sNextId;
	}

	public Card(Unit unit) {
		this();
		mUnit = unit;
		mFrame = new ComposedAnimatedSprite(0, 0, PlistTextureRegionFactory.createComposedFromAsset(UICommonTextureMgr.tUICommon,
				"card_frame_0.png", "card_frame_1.png", "card_frame_2.png"));
		mSmallFrame = new ComposedAnimatedSprite(0, 0, PlistTextureRegionFactory.createComposedFromAsset(UICommonTextureMgr.tUICommon,
				"card_small_0.png", "card_small_1.png", "card_small_2.png"));
		mFrame.setCurrentTileIndex(unit.getQuality());
		mSmallFrame.setCurrentTileIndex(unit.getQuality());
		// The unit is placed once; the small face only scales its layer, so nothing is moved again
		// while the game scene (where units also carry battle sprites) is current.
		mUnitLayer = new SmartEntity();
		unit.setScaleRate(UNIT_SCALE);
		float[] pos = Calculator.fixCardPos(UNIT_X, UNIT_Y, this);
		unit.setSpritePos(pos[0], pos[1]);
		unit.attachToScene(mUnitLayer);
		mLevelText = new Text(10, 8, UICommonTextureMgr.fTotalCoin, AppContext.getString("common_lv_dot_s", unit.calcLevelFromAttr()));
		mStatsText = new Text(10, 150, UICommonTextureMgr.fTotalCoin, AppContext.getString("common_hp") + " "
				+ Math.round(unit.getHP()) + "\nATK " + Math.round(unit.getAttack()));
		mLevelText.setScaleCenter(0, 0);
		mStatsText.setScaleCenter(0, 0);
		updateView();
	}

	/** A unit built for a card: stats grow from the two parts that do not lead (Unit.getNewValue). */
	static Unit cardUnit(int head, int chest, int limbs, boolean maxGrowth) {
		Unit unit = new Unit(head, chest, limbs, true);
		unit.setNewUnitProps(unit.mUnitPartHead, unit.mUnitPartChest, unit.mUnitPartLimbs, true, maxGrowth);
		return unit;
	}

	private static int randomRace(int camp) {
		return MathUtils.random(UnitConstants.CAMP_RACE_START[camp], camp == 2 ? 19 : UnitConstants.CAMP_RACE_START[camp] + 7);
	}

	private static Card genCard(int camp, boolean maxGrowth) {
		return new Card(cardUnit(randomRace(camp), randomRace(camp), randomRace(camp), maxGrowth));
	}

	/** A dragon card: the best of luck + 1 rolls, with the strongest growth at luck 2. */
	public static Card genDragonCard(int luck) {
		Unit best = null;
		for (int i = 0; i <= luck; i++) {
			Unit unit = cardUnit(randomRace(2), randomRace(2), randomRace(2), luck == 2);
			if (best == null || unit.getBasicValue() > best.getBasicValue()) {
				best = unit;
			}
		}
		return new Card(best);
	}

	/** A biped or quadruped card with random head, chest and limbs of one camp. */
	public static Card genRandomCard() {
		return genCard(MathUtils.random(0, 1), false);
	}

	public static Card genCardForNewbie(int race) {
		return new Card(cardUnit(race, race, race, false));
	}

	/** The free dragon given once: a whole fire dragon with full growth. */
	public static Card genFirstDragonCard() {
		return new Card(cardUnit(16, 16, 16, true));
	}

	/**
	 * "id,head,chest,limbs,hp,dps,speed,quality" (races of the three parts; hp is the full health),
	 * or "id,T" for a TroopsCard.
	 */
	@Override
	public String toString() {
		return id + "," + mUnit.mUnitPartHead.mRace + "," + mUnit.getChestRace() + "," + mUnit.getLimbRace() + ","
				+ mUnit.getHP() + "," + mUnit.getAttack() + "," + mUnit.getSpeed() + "," + mUnit.getQuality();
	}

	/** The inverse of toString. */
	public static Card str2card(String str) {
		String[] v = str.split(",");
		Card card;
		if (v[1].equals("T")) {
			card = new TroopsCard();
		} else {
			Unit unit = new Unit(Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]), true);
			unit.setKeyValues(Float.parseFloat(v[4]), Float.parseFloat(v[5]), Float.parseFloat(v[6]));
			unit.setQuality(Integer.parseInt(v[7]));
			card = new Card(unit);
		}
		card.id = Integer.parseInt(v[0]);
		// New cards must not take the id of a restored one.
		sNextId = Math.max(sNextId, card.id);
		return card;
	}

	/** 3: by sell price, highest first (shop); otherwise by camp, then quality and level, highest first. */
	public static void setCompareType(int type) {
		sCompareType = type;
	}

	/** The level of an average unit at the current stage. */
	public static int getCardStandardLevel() {
		return FortConquerActivity.sCurrentStage;
	}

	/**
	 * Quality from a level delta: 0 bronze, 1 silver, 2 gold. Levels grow with the stage's factor,
	 * so the steps do too.
	 */
	public static int getQualifyViaLevelDelta(int delta) {
		float factor = StageDataConstants.getIncrFactorFromLevel(getCardStandardLevel());
		return delta >= 16 * factor ? 2 : delta >= 10 * factor ? 1 : 0;
	}

	/** The crystal price of a bronze dragon card at the current stage. */
	public static int calcDragonBaseValue() {
		return Math.round(20 * StageDataConstants.getCoinIncrSpeed(FortConquerActivity.sCurrentStage));
	}

	public Unit getUnit() {
		return mUnit;
	}

	public int compareTo(Card another) {
		if (another.getUnit() == null) {
			return -1;
		}
		Unit a = mUnit, b = another.getUnit();
		if (sCompareType == 3) {
			return b.getSellPrice() - a.getSellPrice();
		}
		int d = a.getCamp() - b.getCamp();
		if (d == 0) {
			d = b.getQuality() - a.getQuality();
		}
		return d != 0 ? d : b.calcLevelFromAttr() - a.calcLevelFromAttr();
	}

	/** Copies match their source: same id. BlankCards are never equal to a real card. */
	@Override
	public boolean equals(Object o) {
		return o instanceof Card && !(o instanceof BlankCard) && ((Card) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	/** Same scale and layout as this card. */
	public Card deepCopy() {
		Card card = deepCopyWithoutScale();
		card.setScale(getScaleX(), getScaleY());
		return card;
	}

	/** Same unit, id and layout, at scale 1, without back, front or HP bar. */
	public Card deepCopyWithoutScale() {
		Card card = str2card(toString());
		card.mTextSize = mTextSize;
		card.setIsSmall(mIsSmall);
		return card;
	}

	/** The small face is the battle-slot layout: frame and unit only. */
	public void setIsSmall(boolean small) {
		mIsSmall = small;
		updateView();
	}

	/** 0 normal, 1 large (the evolved card on show). */
	public void setTextSize(byte size) {
		mTextSize = size;
		updateView();
	}

	/** Attaches, in draw order, back, face, unit, texts, HP bar and front; re-attaching also re-orders. */
	public void updateView() {
		if (mCardBack != null) {
			attachChild(mCardBack);
		}
		attachChild(getCardFrame());
		if (mUnit != null) {
			(mIsSmall ? mFrame : mSmallFrame).detachSelf();
			mUnitLayer.setScale(mIsSmall ? SMALL_SCALE : 1);
			mUnitLayer.setPosition(mIsSmall ? SMALL_X : 0, mIsSmall ? SMALL_Y : 0);
			attachChild(mUnitLayer);
			mLevelText.setScale(1 + mTextSize * 0.25f);
			mStatsText.setScale(1 + mTextSize * 0.25f);
			if (mIsSmall) {
				mLevelText.detachSelf();
				mStatsText.detachSelf();
			} else {
				attachChild(mLevelText);
				attachChild(mStatsText);
			}
		}
		if (mShowHP) {
			attachChild(mHPBg);
			attachChild(mHPBar);
		}
		if (mCardFront != null) {
			attachChild(mCardFront);
		}
	}

	/** Tests a scene point against the face, through the parents' transforms. */
	@Override
	public boolean contains(float x, float y) {
		float[] local = sceneToLocal(this, x, y);
		return local[0] >= 0 && local[1] >= 0 && local[0] <= getWidth() && local[1] <= getHeight();
	}

	/** The back is drawn behind the face; null drops the old one. */
	public void setCardBack(IShape back) {
		if (mCardBack != null && mCardBack.getParent() == this) {
			detachChild(mCardBack);
		}
		mCardBack = back;
		updateView();
	}

	public IShape getCardBack() {
		return mCardBack;
	}

	/** The front is attached by the next updateView. */
	public void setCardFront(IEntity front) {
		mCardFront = front;
	}

	public IEntity getCardFront() {
		return mCardFront;
	}

	/** Coins, or crystals for dragon cards (see useCrystalToBuy). */
	public int getValue() {
		if (useCrystalToBuy()) {
			return calcDragonBaseValue() * (2 + mUnit.getQuality()) / 2;
		}
		return getRecycleValue() * 2;
	}

	public boolean useCrystalToBuy() {
		return mUnit.getCamp() == 2;
	}

	/** Coins for selling the card. */
	public int getRecycleValue() {
		return mUnit.getSellPrice();
	}

	/** The face: quality frame of the current layout. */
	public IEntity getCardFrame() {
		return face();
	}

	BaseSprite face() {
		return mIsSmall ? mSmallFrame : mFrame;
	}

	/** The arena HP bar, under the face. */
	public void showHPBar() {
		if (mHPBg == null) {
			mHPBg = new Sprite(8, 204, PlistTextureRegionFactory.createFromAsset(UICommonTextureMgr.tUICommon, "card_hp_bg.png"));
			mHPBar = new Sprite(10, 206, PlistTextureRegionFactory.createFromAsset(UICommonTextureMgr.tUICommon, "card_hp_bar.png"));
			mHPBar.setScaleCenter(0, 0);
		}
		mShowHP = true;
		updateView();
	}

	/** Animates the HP bar to pct over ms milliseconds, then runs onDone. */
	public void setHPercent(float pct, final Runnable onDone, int ms) {
		mHPBar.clearEntityModifiers();
		mHPBar.registerEntityModifier(new SequenceEntityModifier(new IEntityModifierListener() {
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				if (onDone != null) {
					onDone.run();
				}
			}
		}, new ScaleModifier(ms / 1000f, mHPBar.getScaleX(), pct / 100f, 1, 1)));
	}

	public void setHPercentDirect(float pct) {
		mHPBar.clearEntityModifiers();
		mHPBar.setScaleX(pct / 100f);
	}

	public void setSelectedLink(Card card) {
		mSelectedLink = card;
	}

	public Card getSelectedLink() {
		return mSelectedLink;
	}

	public float getWidth() {
		return face().getWidth();
	}

	public float getHeight() {
		return face().getHeight();
	}

	public float getWidthScaled() {
		return getWidth() * getScaleX();
	}

	public float getHeightScaled() {
		return getHeight() * getScaleY();
	}

	public float getBaseWidth() {
		return face().getBaseWidth();
	}

	public float getBaseHeight() {
		return face().getBaseHeight();
	}

	/**
	 * Clears what a scene left on the card (modifiers, rotation, hidden state, a tinted face, the
	 * HP bar); position, scale and layout stay.
	 */
	public void reset() {
		clearEntityModifiers();
		setRotation(0);
		setVisible(true);
		if (face() != null) {
			face().setColor(1, 1, 1);
		}
		if (mShowHP) {
			mShowHP = false;
			mHPBg.detachSelf();
			mHPBar.detachSelf();
		}
	}

	/** Returns an automatic blank card to its pool. */
	void free() {
		BlankCard.AUTO_POOL.put(this);
	}
}
