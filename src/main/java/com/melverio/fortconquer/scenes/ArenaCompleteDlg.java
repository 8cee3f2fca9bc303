package com.melverio.fortconquer.scenes;

import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * The arena's win or loss dialog.
 */
public class ArenaCompleteDlg {

	public ArenaCompleteDlg(ArenaScene scene) {
		throw new UnsupportedOperationException();
	}

	public void show(IEntityModifier after) {
		throw new UnsupportedOperationException();
	}

	public void clear() {
		throw new UnsupportedOperationException();
	}
}
