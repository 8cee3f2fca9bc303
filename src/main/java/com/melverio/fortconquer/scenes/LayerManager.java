package com.melverio.fortconquer.scenes;

import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.FortConquerActivity;

/**
 * The steps after the logo: start the game's initialisation, then show the start menu once it
 * has run. Both play targets lead to the troop selection.
 */
public class LayerManager {

	public static final int SCENE_MISSION_SELECTION = 0;
	public static final int SCENE_GAME = 1;

	public static void startInitialization() {
		AppContext.getActivity().startInitThread();
	}

	/**
	 * initializeGame is posted to the update thread by another thread, so this waits for it, one
	 * update at a time.
	 */
	public static void showStartMenuWhenInitialized() {
		final FortConquerActivity activity = AppContext.getActivity();
		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				StartMenuScene menu = FortConquerActivity.mStartMenuScene;
				if (menu != null && menu.mGameActivity == activity && menu.mbInitialized) {
					menu.setupScene();
				} else {
					activity.runOnUpdateThread(this);
				}
			}
		});
	}
}
