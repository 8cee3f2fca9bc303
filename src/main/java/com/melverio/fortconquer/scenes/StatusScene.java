package com.melverio.fortconquer.scenes;

import android.view.KeyEvent;

import com.melverio.fortconquer.FortConquerActivity;

/**
 * The player's status and the way into the arena.
 */
public class StatusScene extends SmartScene {

	public StatusScene(FortConquerActivity theGameActivity) {
		super(theGameActivity);
	}

	/**
	 * Restores stamina for the time passed since it was last saved.
	 */
	public void handleEnergyRestore() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void createBGAndSprites() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void attachEverything() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void initTextureRegions() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void initTextures() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void registerTouchAreas() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void registerHandlers() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean IsTexturesLoaded() {
		throw new UnsupportedOperationException();
	}
}
