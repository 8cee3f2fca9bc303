package com.melverio.fortconquer.component;

import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.scenes.LeftRightLayers;
import com.melverio.fortconquer.scenes.SmartEntity;
import com.melverio.fortconquer.scenes.SmartScene;
import com.melverio.fortconquer.units.Unit;

import org.anddev.andengine.entity.sprite.Sprite;

/**
 * The tutorial. It goes through numbered steps, and only the expected next step can be shown.
 */
public class Guide extends SmartEntity {

	public static Guide instance;

	public Sprite sArrowV;

	public static int getCurrentStep() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns whether the step was shown.
	 */
	public static boolean showGuide(int step) {
		throw new UnsupportedOperationException();
	}

	public static void jump(int step) {
		throw new UnsupportedOperationException();
	}

	public static void hide() {
		throw new UnsupportedOperationException();
	}

	public static boolean isHide() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Whether the tutorial is still running.
	 */
	public static boolean isConcerned() {
		throw new UnsupportedOperationException();
	}

	public static boolean hasGuideDone() {
		throw new UnsupportedOperationException();
	}

	public static void saveProgress() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Goes back to the last saved step.
	 */
	public static void reloadStep() {
		throw new UnsupportedOperationException();
	}

	public static void reloadTexture() {
		throw new UnsupportedOperationException();
	}

	public static boolean shouldLoadTexture(SmartScene scene) {
		throw new UnsupportedOperationException();
	}

	public static void showDragGuide(GameScene scene, LeftRightLayers layers, Unit target, int lane) {
		throw new UnsupportedOperationException();
	}

	public static void reinit() {
		throw new UnsupportedOperationException();
	}

	public static void clear() {
		throw new UnsupportedOperationException();
	}
}
