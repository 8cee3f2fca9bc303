package com.melverio.fortconquer.kits;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A pool of reusable objects. Every pool registers itself in _pools on creation.
 */
public abstract class ObjectPool {

	public static final Collection<ObjectPool> _pools = new ArrayList<ObjectPool>();

	protected ObjectPool() {
		_pools.add(this);
	}

	public abstract Object get();

	public abstract void put(Object object);

	/** Makes every object of the pool available again. */
	public abstract void reset();
}
