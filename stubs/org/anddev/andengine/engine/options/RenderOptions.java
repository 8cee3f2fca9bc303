/* Stand-in for the AndEngine GLES1 engine: render settings, which have no effect because nothing is drawn (written for this project, not the real engine). */
package org.anddev.andengine.engine.options;

public class RenderOptions {
	public void disableExtensionVertexBufferObjects() {
	}
}
