package com.melverio.fortconquer.scenes;

import android.view.KeyEvent;

import com.melverio.fortconquer.FortConquerActivity;

/**
 * Upgrades the fort, the mineral level and the catapult.
 */
public class UpgradeScene extends SmartScene {

	public UpgradeScene(FortConquerActivity theGameActivity) {
		super(theGameActivity);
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
