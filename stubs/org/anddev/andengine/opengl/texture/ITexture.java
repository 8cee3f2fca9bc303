/* Stand-in for the AndEngine GLES1 engine: a texture (written for this project, not the real engine). */
package org.anddev.andengine.opengl.texture;

import javax.microedition.khronos.opengles.GL10;

public interface ITexture {
	public int getWidth();

	public int getHeight();

	public boolean isLoadedToHardware();

	public void unloadFromHardware(GL10 pGL);
}
