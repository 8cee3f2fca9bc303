/* Stand-in for the AndEngine GLES1 engine: a texture whose "hardware" state is only the flag that TextureManager sets; the GL hooks are never called here (written for this project, not the real engine). */
package org.anddev.andengine.opengl.texture;

import javax.microedition.khronos.opengles.GL10;

public abstract class Texture implements ITexture {
	protected int mHardwareTextureID = -1;
	protected boolean mUpdateOnHardwareNeeded;
	boolean mLoadedToHardware;

	@Override
	public boolean isLoadedToHardware() {
		return this.mLoadedToHardware;
	}

	@Override
	public void unloadFromHardware(final GL10 pGL) {
		this.mHardwareTextureID = -1;
		this.mLoadedToHardware = false;
	}

	protected void writeTextureToHardware(final GL10 pGL) {
	}

	protected void bindTextureOnHardware(final GL10 pGL) {
	}
}
