package com.melverio.fortconquer.scenes;

public class LayerManager {

	public static int SCENE_MISSION_SELECTION;
	public static int SCENE_GAME;

	public static void showLogo0() {
		throw new UnsupportedOperationException();
	}

	public static void showLogo1() {
		throw new UnsupportedOperationException();
	}
}
