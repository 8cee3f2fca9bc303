package com.melverio.fortconquer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game under Robolectric and prints the scene that shows: `mvn -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() {
		GameHost.start();
		System.out.println("Showing: " + FortConquerActivity.sCurrentScene.getClass().getSimpleName());
	}
}
