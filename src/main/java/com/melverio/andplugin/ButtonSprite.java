package com.melverio.andplugin;

/**
 * A sprite that can be clicked; it hands itself to its OnClickListener.
 */
public interface ButtonSprite {

	public interface OnClickListener {
		void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}
}
