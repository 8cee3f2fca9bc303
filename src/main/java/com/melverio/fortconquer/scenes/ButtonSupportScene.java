package com.melverio.fortconquer.scenes;

import com.melverio.fortconquer.FortConquerActivity;

/**
 * A scene whose ComposedAnimatedButtons work through the touch areas alone.
 */
public abstract class ButtonSupportScene extends SmartScene {

	protected ButtonSupportScene(FortConquerActivity theGameActivity) {
		super(theGameActivity);
		// A pressed button keeps its touch until the release, and the button registered last (on
		// top) is asked first.
		setTouchAreaBindingEnabled(true);
		setOnAreaTouchTraversalFrontToBack();
	}

	/**
	 * A button registered again (each time it is shown) is moved to the top, not added twice.
	 */
	@Override
	public void registerTouchArea(ITouchArea pTouchArea) {
		unregisterTouchArea(pTouchArea);
		super.registerTouchArea(pTouchArea);
	}
}
