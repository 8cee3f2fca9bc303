/* Stand-in for the AndEngine GLES1 engine: GL call helpers; nothing calls them here because nothing is drawn (written for this project, not the real engine). */
package org.anddev.andengine.opengl.util;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {
	public static void forceBindTexture(final GL10 pGL, final int pHardwareTextureID) {
		pGL.glBindTexture(GL10.GL_TEXTURE_2D, pHardwareTextureID);
	}
}
