/* Stand-in for the AndEngine GLES1 engine: touch settings; Engine.onTouch always dispatches on its caller's thread, which is the update thread here (written for this project, not the real engine). */
package org.anddev.andengine.engine.options;

public class TouchOptions {
	public void setRunOnUpdateThread(final boolean pRunOnUpdateThread) {
	}
}
