package com.melverio.fortconquer.stages;

import com.melverio.fortconquer.scenes.GameScene;

import org.anddev.andengine.engine.handler.IUpdateHandler;

/**
 * The battle clock of the current stage.
 */
public class StageData {

	/** Ticks of 0.1 s; above 0 while the stage clock runs. */
	public static int mTotalTimeSlot;

	public int mStage;

	protected GameScene mGameScene;

	/**
	 * Runs on the game scene's updates. Each 0.1 s of running play is one tick: queued enemies
	 * walk out every second, a random team is queued every 16 s from 3 s, a wave every 30 s.
	 */
	private final IUpdateHandler mClock = new IUpdateHandler() {
		float mElapsed;

		@Override
		public void onUpdate(float pSecondsElapsed) {
			if (GameScene.mState != GameScene.GameSceneState.GAME_RUNNING) {
				return;
			}
			for (mElapsed += pSecondsElapsed; mElapsed >= 0.1f; mElapsed -= 0.1f) {
				mTotalTimeSlot++;
				mGameScene.updateGameScene(mTotalTimeSlot);
				if (mTotalTimeSlot % 160 == 30) {
					mGameScene.mEnemy.createATeam(0, null);
				}
				if (mTotalTimeSlot % 300 == 0) {
					mGameScene.mEnemy.createAWave();
				}
				if (mTotalTimeSlot % 10 == 0) {
					mGameScene.mEnemy.sendUnits();
				}
			}
		}

		@Override
		public void reset() {
			mElapsed = 0;
		}
	};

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
		stopTimer();
		mClock.reset();
		mGameScene.registerUpdateHandler(mClock);
	}

	public void stopTimer() {
		mGameScene.unregisterUpdateHandler(mClock);
		mTotalTimeSlot = 0;
	}
}
