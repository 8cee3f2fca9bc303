package com.melverio.fortconquer.stages;

import com.melverio.fortconquer.scenes.GameScene;

/**
 * The battle clock of the current stage.
 */
public class StageData {

	/** Ticks of 0.1 s; above 0 while the stage clock runs. */
	public static int mTotalTimeSlot;

	public int mStage;

	protected GameScene mGameScene;

	public StageData(GameScene gameScene, int stage) {
		mGameScene = gameScene;
		mStage = stage;
	}

	/** Seconds since the stage started. */
	public static int getTotalTime() {
		return mTotalTimeSlot / 10;
	}

	/** Starts the stage clock. */
	public void updateStage() {
		throw new UnsupportedOperationException();
	}

	public void stopTimer() {
		throw new UnsupportedOperationException();
	}
}
