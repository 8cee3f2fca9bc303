package com.melverio.fortconquer;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;

import billing.BillingService;

import java.lang.reflect.Field;

import org.anddev.andengine.util.MathUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the game under Robolectric as a player would: starts the launcher, advances the engine by
 * update steps of 0.1 s, and feeds touches and keys through the engine's and activity's entries.
 */
public final class GameHost {

	public static ActivityController<MainActivity> sController;

	private GameHost() {
	}

	/** Starts as a player who has had today's login gift, so coins and crystals start at their defaults. */
	public static MainActivity start() {
		Time today = new Time("GMT+8");
		today.setToNow();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("LoginTD_enabled", today.year * 1000 + today.yearDay).commit();
		return launch();
	}

	/** Starts the launcher and steps until the start menu shows. */
	public static MainActivity launch() {
		setPaid(false);
		// Every start draws the same numbers, so no test passes or fails by chance.
		MathUtils.RANDOM.setSeed(1);
		if (FortConquerActivity.sSoundPlayer != null) {
			// Each test is a fresh install: CCPrefs must not keep the last test's preferences.
			setStatic(CCPrefs.class, "_preferences", null);
		}
		// A device always has an ANDROID_ID; saved cards are keyed by it.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ANDROID_ID, "5e1ec7ab1e5eed00");
		// Statics outlive an activity, and Robolectric keeps them from test to test.
		FortConquerActivity.sCurrentScene = null;
		FortConquerActivity.mStartMenuScene = null;
		// The music players are prepared at start; Robolectric's MediaPlayer needs to know the media.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(250, 0));
		sController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = sController.get();
		for (int i = 0; i < 600 && (FortConquerActivity.sCurrentScene == null
				|| FortConquerActivity.sCurrentScene != FortConquerActivity.mStartMenuScene); i++) {
			step(1);
			if (FortConquerActivity.sCurrentScene == null) {
				// initializeGame is posted from the init thread, in real time.
				sleep(5);
			}
		}
		return activity;
	}

	/** Ends the running activity, as leaving the game does. */
	public static void stop() {
		sController.pause().stop().destroy();
	}

	public static MainActivity activity() {
		return sController.get();
	}

	public static void step(int n) {
		for (int i = 0; i < n; i++) {
			activity().getEngine().onUpdate(0.1f);
		}
	}

	/** Waits in real time, for what runs on the game's own threads. */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A tap (down and up) at screen point (x, y). */
	public static void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public static boolean touch(int action, float x, float y) {
		// The battle's bar and buttons grow in on the timer thread, in real time: touches wait for their size.
		for (int i = 0; i < 2000 && com.melverio.fortconquer.scenes.GameScene.mMainUILayer != null
				&& com.melverio.fortconquer.scenes.GameScene.mMainUILayer.getScaleX() < 1; i++) {
			sleep(5);
		}
		long now = SystemClock.uptimeMillis();
		return activity().getEngine().onTouch(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Presses and releases Back, through the activity's key dispatch. */
	public static void back() {
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public static MainActivity startBattle() {
		return startBattle(1);
	}

	/**
	 * Starts the launcher with the first cards already chosen, taps Play and then Start on the troop
	 * selection, and steps until the start show has ended and the battle runs.
	 */
	public static MainActivity startBattle(int cards) {
		MainActivity activity = start();
		for (int i = 0; i < cards; i++) {
			activity.mPlayer.getChosenCards().add((com.melverio.fortconquer.units.Card) activity.mPlayer.getAllCards().get(i));
		}
		activity.mPlayer.saveChosenCard();
		tap(400, 320);
		step(2);
		tap(740, 430);
		for (int i = 0; i < 100 && com.melverio.fortconquer.scenes.GameScene.mState
				!= com.melverio.fortconquer.scenes.GameScene.GameSceneState.GAME_RUNNING; i++) {
			step(1);
		}
		return activity;
	}

	/** Makes the billing stand-in answer every purchase paid, or unpaid again. */
	public static void setPaid(boolean paid) {
		setStatic(BillingService.class, "sPaid", paid);
	}

	private static void setStatic(Class<?> owner, String name, Object value) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
