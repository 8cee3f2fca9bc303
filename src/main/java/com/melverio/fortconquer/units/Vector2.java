package com.melverio.fortconquer.units;

/**
 * A mutable pair of floats: a reference position or centre of a body part.
 */
public class Vector2 {

	public float x, y;
}
