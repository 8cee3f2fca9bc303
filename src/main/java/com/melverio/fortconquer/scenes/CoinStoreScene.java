package com.melverio.fortconquer.scenes;

import android.view.KeyEvent;

import com.melverio.fortconquer.FortConquerActivity;

import java.util.ArrayList;

/**
 * The store that sells coin and crystal packs. So far only its background shows, and Back
 * returns to the scene it came from.
 */
public class CoinStoreScene extends SmartScene {

	/** Switches scenes, so it runs on the update thread. */
	private final Runnable mBackTask = new Runnable() {
		public void run() {
			back();
		}
	};

	public CoinStoreScene(FortConquerActivity theGameActivity) {
		super(theGameActivity);
	}

	@Override
	protected void createBGAndSprites() {
		setBackground(UICommonTextureMgr.sBackground);
	}

	@Override
	protected void attachEverything() {
	}

	@Override
	protected void initTextureRegions() {
	}

	@Override
	protected void initTextures() {
		mTexturesAL = new ArrayList();
		mTexturesAL.add(UICommonTextureMgr.tBackground);
	}

	@Override
	protected void registerTouchAreas() {
	}

	@Override
	protected void registerHandlers() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mGameActivity.runOnUpdateThread(mBackTask);
		}
		return true;
	}

	@Override
	public boolean IsTexturesLoaded() {
		return UICommonTextureMgr.tBackground.isLoadedToHardware();
	}
}
