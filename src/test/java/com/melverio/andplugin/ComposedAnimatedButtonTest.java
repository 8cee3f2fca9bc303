/*
 * Checks that a composed button made from the atlas's up and down images shows tile 1 while
 * pressed, goes back to tile 0 on release, and runs its task only when the release lands on it.
 * Each test builds a new button in a scene that gets touches through a registered touch area, and
 * counts task runs in a shared counter.
 */
package com.melverio.andplugin;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComposedAnimatedButtonTest {

	private final Scene scene = new Scene();
	private ComposedAnimatedButton button;
	private int clicks;

	@Before
	public void setUp() {
		// Composed regions keep the given order, so tile 0 is btn_up.png and tile 1 is
		// btn_down.png.
		button = new ComposedAnimatedButton(100, 50, PlistTextureRegionFactory.createComposedFromAsset(
				PlistTextureTest.loadAtlas(), "btn_up.png", "btn_down.png"), new Runnable() {
			public void run() {
				clicks++;
			}
		});
		scene.attachChild(button);
		scene.registerTouchArea(button);
		// with binding the button also gets the release of a touch that left it
		scene.setTouchAreaBindingEnabled(true);
	}

	private void touch(int action, float x, float y) {
		// Wraps a platform MotionEvent with the same action and point in the engine's TouchEvent,
		// so the scene gets the touch as a real one would arrive.
		scene.onSceneTouchEvent(new TouchEvent(action, x, y, MotionEvent.obtain(0, 0, action, x, y, 0)));
	}

	@Test
	public void releaseInsideRunsTask() {
		touch(MotionEvent.ACTION_DOWN, 110, 60);
		assertEquals(1, button.getCurrentTileIndex());
		assertEquals(0, clicks);
		touch(MotionEvent.ACTION_UP, 120, 70);
		assertEquals(0, button.getCurrentTileIndex());
		assertEquals(1, clicks);
	}

	@Test
	public void tileIsChosenByColumnAndRow() {
		// Column 1 of row 0 in a one-row composed region gives tile index 1.
		button.setCurrentTileIndex(1, 0);
		assertEquals(1, button.getCurrentTileIndex());
	}

	@Test
	public void releaseOutsideDoesNotRunTask() {
		touch(MotionEvent.ACTION_DOWN, 110, 60);
		// Binding still hands this far-off release to the button, so it leaves the pressed tile,
		// but the task is not run.
		touch(MotionEvent.ACTION_UP, 300, 300);
		assertEquals(0, button.getCurrentTileIndex());
		assertEquals(0, clicks);
	}
}
