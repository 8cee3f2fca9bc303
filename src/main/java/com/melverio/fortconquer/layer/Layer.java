package com.melverio.fortconquer.layer;

import com.melverio.fortconquer.scenes.SmartEntity;

/**
 * Base of the dialog layers.
 */
public abstract class Layer extends SmartEntity {

	public Layer() {
	}
}
