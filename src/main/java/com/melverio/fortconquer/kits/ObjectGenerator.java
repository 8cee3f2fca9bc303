/*
 * Supplies fresh objects to GreedPool, which calls newObject to prefill it and again whenever no
 * free object remains.
 */
package com.melverio.fortconquer.kits;

public interface ObjectGenerator {

	Object newObject();
}
