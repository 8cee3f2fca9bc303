/* Stand-in for the AndEngine GLES1 engine: per-tick callback (written for this project, not the real engine). */
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);
	void reset();
}
