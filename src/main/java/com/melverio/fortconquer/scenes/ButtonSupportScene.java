package com.melverio.fortconquer.scenes;

import com.melverio.fortconquer.FortConquerActivity;

/**
 * A scene whose ComposedAnimatedButtons work through the touch areas alone.
 */
public abstract class ButtonSupportScene extends SmartScene {

	protected ButtonSupportScene(FortConquerActivity theGameActivity) {
		super(theGameActivity);
	}
}
