package com.melverio.fortconquer.kits;

import java.util.Random;

/**
 * An int kept in memory only XOR a random key, so memory scanners do not find the plain value.
 * Every set draws a new key.
 */
public class SecurityInt {

	private static final Random sRandom = new Random();

	private int mKey;
	private int mMasked;

	public SecurityInt() {
		set(0);
	}

	public int get() {
		return mMasked ^ mKey;
	}

	public void set(int value) {
		mKey = sRandom.nextInt();
		mMasked = value ^ mKey;
	}

	public void add(int value) {
		set(get() + value);
	}
}
