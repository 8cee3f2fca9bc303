/*
 * Pooled mineral pickups, each wrapping one icon sprite and a fixed set of move, shrink and fade
 * modifiers built once and reused. initPool must run before getMineral, which takes an instance
 * from the pool and resets its amount, timestamp, alpha, scale and modifiers. Callers position and
 * attach the sprite, call animateAdd, and hand it back with release, which returns it to the pool.
 */
package com.melverio.fortconquer.units;

import com.melverio.andplugin.modifier.ReuseMoveModifier;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.kits.GreedPool;
import com.melverio.fortconquer.kits.ObjectGenerator;
import com.melverio.fortconquer.kits.ObjectPool;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;

public class Mineral {
	private static ObjectPool pool = null;

	private final Sprite sprite;
	private int amount;

	private IEntityModifier[] flyModifiers;

	private long time;

	Mineral() {
		sprite = new Sprite(0, 0, UICommonTextureMgr.mrIconMine.getWidth(),
				UICommonTextureMgr.mrIconMine.getHeight(),
				UICommonTextureMgr.mrIconMine);

		// The scale and alpha modifiers each run 0.4 s, shrinking from 1 to 0.4 and fading from 1
		// to 0.2.
		flyModifiers = new IEntityModifier[] {
				new ReuseMoveModifier(MINERAL.FLY_TO_X, MINERAL.FLY_TO_Y, 1000),
				new ScaleModifier(0.4f, 1, MINERAL.SCALE_DOWN, 1,
						MINERAL.SCALE_DOWN),
				new AlphaModifier(0.4f, 1, MINERAL.ALPHA_TO) };

	}

	public static Mineral getMineral(int camp) {
		return ((Mineral) pool.get()).init(camp);
	}

	private Mineral init(int camp) {
		final int ORIGIN_AMOUNT = 8;

		time = System.currentTimeMillis();

		// Stage 250 gives 250/100+4 = 6; stage 500 gives 9, which is capped to 8; camp 2 doubles
		// the amount, so 6 becomes 12.
		int total_amount = FortConquerActivity.sCurrentStage / 100
				+ ORIGIN_AMOUNT / 2;

		int capped = total_amount <= ORIGIN_AMOUNT ? total_amount : ORIGIN_AMOUNT;

		if (camp == 2) {
			this.amount = capped * 2;
		} else {
			this.amount = capped;
		}

		// Pooled sprites keep the last animation's scale and alpha, so both are restored before
		// reuse.
		sprite.setAlpha(1);
		sprite.setScale(1);
		for (IEntityModifier modifier : flyModifiers) {
			modifier.reset();
		}
		return this;
	}

	public static void initPool() {
		pool = new GreedPool(new ObjectGenerator() {

			@Override
			public Object newObject() {
				return new Mineral();
			}

		}, 0);
	}

	public static void reset() {
		if (pool != null) {
			pool.reset();
		}
	}

	public void animateAdd() {

		for (IEntityModifier modifier : flyModifiers) {
			sprite.registerEntityModifier(modifier);
		}
	}

	public void attachTo(IEntity entity) {
		entity.attachChild(sprite);
	}

	public int getAmount() {
		return amount;
	}

	public float getHeight() {
		return sprite.getHeight();
	}

	public Sprite getSprite() {
		return sprite;
	}

	public float getWidth() {
		return sprite.getWidth();
	}

	public float getX() {
		return sprite.getX();
	}

	public float getY() {
		return sprite.getY();
	}

	protected boolean isExpire() {
		// True once more than 400 ms have passed since init.
		return (System.currentTimeMillis() - time) > 400;
	}

	public void release() {
		// Clearing the modifiers lets animateAdd register them afresh on the next use.
		sprite.detachSelf();
		sprite.clearEntityModifiers();
		pool.put(this);
	}

	public void setPosition(float x, float y) {
		sprite.setPosition(x, y);
	}

}
