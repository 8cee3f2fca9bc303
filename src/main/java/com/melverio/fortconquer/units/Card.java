package com.melverio.fortconquer.units;

import com.melverio.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.IShape;

/**
 * A card showing a unit, with an optional back layer (slot background) and front layer (cover).
 */
public class Card extends SmartEntity implements Comparable<Card> {

	int id;
	public boolean canMoveEnable;
	protected IShape mCardBack;
	protected IEntity mCardFront;

	public Card() {
		throw new UnsupportedOperationException();
	}

	public Card(Unit unit) {
		throw new UnsupportedOperationException();
	}

	public static Card genDragonCard(int luck) {
		throw new UnsupportedOperationException();
	}

	public static Card genRandomCard() {
		throw new UnsupportedOperationException();
	}

	public static Card genCardForNewbie(int race) {
		throw new UnsupportedOperationException();
	}

	public static Card genFirstDragonCard() {
		throw new UnsupportedOperationException();
	}

	/** The inverse of toString. */
	public static Card str2card(String str) {
		throw new UnsupportedOperationException();
	}

	public static void setCompareType(int type) {
		throw new UnsupportedOperationException();
	}

	public static int getCardStandardLevel() {
		throw new UnsupportedOperationException();
	}

	/** Quality from a level delta: 0 bronze, 1 silver, 2 gold. */
	public static int getQualifyViaLevelDelta(int delta) {
		throw new UnsupportedOperationException();
	}

	public static int calcDragonBaseValue() {
		throw new UnsupportedOperationException();
	}

	public Unit getUnit() {
		throw new UnsupportedOperationException();
	}

	public int compareTo(Card another) {
		throw new UnsupportedOperationException();
	}

	public Card deepCopy() {
		throw new UnsupportedOperationException();
	}

	public Card deepCopyWithoutScale() {
		throw new UnsupportedOperationException();
	}

	public void setIsSmall(boolean small) {
		throw new UnsupportedOperationException();
	}

	public void setTextSize(byte size) {
		throw new UnsupportedOperationException();
	}

	public void updateView() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean contains(float x, float y) {
		throw new UnsupportedOperationException();
	}

	public void setCardBack(IShape back) {
		throw new UnsupportedOperationException();
	}

	public IShape getCardBack() {
		throw new UnsupportedOperationException();
	}

	public void setCardFront(IEntity front) {
		throw new UnsupportedOperationException();
	}

	public IEntity getCardFront() {
		throw new UnsupportedOperationException();
	}

	public int getValue() {
		throw new UnsupportedOperationException();
	}

	public boolean useCrystalToBuy() {
		throw new UnsupportedOperationException();
	}

	public int getRecycleValue() {
		throw new UnsupportedOperationException();
	}

	public IEntity getCardFrame() {
		throw new UnsupportedOperationException();
	}

	public void showHPBar() {
		throw new UnsupportedOperationException();
	}

	/** Animates the HP bar to pct over ms milliseconds, then runs onDone. */
	public void setHPercent(float pct, Runnable onDone, int ms) {
		throw new UnsupportedOperationException();
	}

	public void setHPercentDirect(float pct) {
		throw new UnsupportedOperationException();
	}

	public void setSelectedLink(Card card) {
		throw new UnsupportedOperationException();
	}

	public Card getSelectedLink() {
		throw new UnsupportedOperationException();
	}

	public float getWidth() {
		throw new UnsupportedOperationException();
	}

	public float getHeight() {
		throw new UnsupportedOperationException();
	}

	public float getWidthScaled() {
		throw new UnsupportedOperationException();
	}

	public float getHeightScaled() {
		throw new UnsupportedOperationException();
	}

	public float getBaseWidth() {
		throw new UnsupportedOperationException();
	}

	public float getBaseHeight() {
		throw new UnsupportedOperationException();
	}

	public void reset() {
		throw new UnsupportedOperationException();
	}

	/** Returns an automatic blank card to its pool. */
	void free() {
		BlankCard.AUTO_POOL.put(this);
	}
}
