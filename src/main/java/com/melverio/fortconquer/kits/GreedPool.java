package com.melverio.fortconquer.kits;

import java.util.ArrayList;

/**
 * A pool that grows on demand: get() hands out a free object, or a new one from its generator
 * when none is free. Objects handed out stay known to the pool, so reset() frees them all.
 */
public class GreedPool extends ObjectPool {

	private final ObjectGenerator mGenerator;
	private final ArrayList<Object> mAll = new ArrayList<Object>();
	private final ArrayList<Object> mFree = new ArrayList<Object>();

	public GreedPool(ObjectGenerator generator, int prefill) {
		mGenerator = generator;
		for (int i = 0; i < prefill; i++) {
			Object object = generator.newObject();
			mAll.add(object);
			mFree.add(object);
		}
	}

	public static void resetAll() {
		for (ObjectPool pool : _pools) {
			pool.reset();
		}
	}

	@Override
	public Object get() {
		if (mFree.isEmpty()) {
			Object object = mGenerator.newObject();
			mAll.add(object);
			return object;
		}
		return mFree.remove(mFree.size() - 1);
	}

	@Override
	public void put(Object object) {
		// Identity, not equals: all blank cards are equal to each other.
		for (Object free : mFree) {
			if (free == object) {
				return;
			}
		}
		mFree.add(object);
	}

	@Override
	public void reset() {
		mFree.clear();
		mFree.addAll(mAll);
	}
}
