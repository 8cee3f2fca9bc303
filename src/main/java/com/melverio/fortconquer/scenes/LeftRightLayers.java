package com.melverio.fortconquer.scenes;

/**
 * A lane's right-side biped and quadruped layers, handed to the guide together.
 */
public class LeftRightLayers {

	public final SmartEntity mBipedLayerRight;
	public final SmartEntity mQuadLayerRight;

	public LeftRightLayers(SmartEntity bipedLayerRight, SmartEntity quadLayerRight) {
		mBipedLayerRight = bipedLayerRight;
		mQuadLayerRight = quadLayerRight;
	}
}
