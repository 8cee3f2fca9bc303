/*
 * Provides a placeholder card whose face is the mBlank sprite, with its tile index set from the
 * type (SHORT or LONG). initPool must run first: it builds two pools, and get(automatic) picks
 * between them. AUTO_POOL uses AutoBlankCardGenerator, whose cards free themselves on detach, and
 * AUTO_POOL's get only returns a card that has no parent.
 */
package com.melverio.fortconquer.units;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.fortconquer.kits.GreedPool;
import com.melverio.fortconquer.kits.ObjectGenerator;
import com.melverio.fortconquer.kits.ObjectPool;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;

public class BlankCard extends Card {
    public static final int SHORT = 0;
    public static final int LONG = 1;

    public static ObjectPool POOL = null;
    public static ObjectPool AUTO_POOL = null;

    /**
     * Until this runs, POOL and AUTO_POOL are null and both get overloads throw
     * NullPointerException.
     */
    public static void initPool() {

        POOL = new GreedPool(new ObjectGenerator() {
            @Override
            public Object newObject() {
                return new BlankCard();
            }
        }, 0);
        AUTO_POOL = new GreedPool(new AutoBlankCardGenerator(), 0) {

            // Skip pooled cards that are still attached to a parent
            @Override
            public BlankCard get() {
                BlankCard card = (BlankCard) super.get();

                // The loop keeps drawing from the pool until it gets a card that has no parent.
                while (card.hasParent()) {
                    card = (BlankCard) super.get();
                }

                return card;
            }
        };
    }

    private int type = SHORT;
    private ComposedAnimatedSprite mBlank;

    BlankCard() {

        super();
        mBlank = new ComposedAnimatedSprite(0, 0,
                UICommonTextureMgr.rCardBlank);
        // Attached here so that the size getters below always have a sprite to delegate to.
        attachChild(mBlank);

    }

    public static BlankCard get() {
        return get(false);
    }

    public static BlankCard get(boolean automatic) {
        if (automatic) {
            return (BlankCard) AUTO_POOL.get();
        }
        return (BlankCard) POOL.get();
    }

    @Override
    public int compareTo(Card another) {
        // Every comparison returns 1, whatever card is passed.
        return 1;
    }

    @Override
    public boolean contains(float x, float y) {
        // Hit tests through contains never succeed for a blank card.
        return false;
    }

    @Override
    public boolean equals(Object object) {
        // Any two BlankCard instances compare equal, whatever their type.
        if (object != null && object instanceof BlankCard) {
            return true;
        }
        return false;
    }

    @Override
    public float getBaseHeight() {
        return mBlank.getBaseHeight();
    }

    @Override
    public float getBaseWidth() {
        return mBlank.getBaseWidth();
    }

    @Override
    public float getHeight() {
        return mBlank.getHeight();
    }

    @Override
    public float getHeightScaled() {
        return mBlank.getHeightScaled();
    }

    public int getType() {
        return type;
    }

    @Override
    public int getValue() {
        return 0;
    }

    @Override
    public float getWidth() {
        return mBlank.getWidth();
    }

    @Override
    public float getWidthScaled() {
        return mBlank.getWidthScaled();
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }

    public void setType(int type) {
        // The tile index is refreshed right away; for example, LONG (1) shows tile 1.
        this.type = type;
        updateView();
    }

    @Override
    public String toString() {
        return null;
    }

    @Override
    public void updateView() {
        // Re-attaches the children in the order back, blank, front, skipping a null back or front,
        // then sets the sprite's tile to type.
        if (mCardBack != null) {
            attachChild(mCardBack);
        }
        attachChild(mBlank);
        mBlank.setCurrentTileIndex(type);

        if (mCardFront != null) {
            attachChild(mCardFront);
        }

    }
}
