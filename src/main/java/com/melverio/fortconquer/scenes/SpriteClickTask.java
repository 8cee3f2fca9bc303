package com.melverio.fortconquer.scenes;

import com.melverio.fortconquer.FortConquerActivity;

/**
 * A button task that runs doTask on the update thread, since tasks detach entities and unload
 * textures.
 */
public abstract class SpriteClickTask implements Runnable {

	private final FortConquerActivity mActivity;

	public SpriteClickTask(FortConquerActivity activity) {
		mActivity = activity;
	}

	public abstract void doTask();

	public void run() {
		mActivity.runOnUpdateThread(new Runnable() {
			public void run() {
				doTask();
			}
		});
	}
}
