/* Stand-in for the AndEngine GLES1 engine: loading only marks a texture as loaded to hardware, unloading clears the mark (written for this project, not the real engine). */
package org.anddev.andengine.opengl.texture;

public class TextureManager {
	public void loadTexture(final ITexture pTexture) {
		((Texture) pTexture).mLoadedToHardware = true;
	}

	public void unloadTexture(final ITexture pTexture) {
		((Texture) pTexture).mLoadedToHardware = false;
	}

	public void loadTextures(final ITexture... pTextures) {
		for(final ITexture texture : pTextures) {
			this.loadTexture(texture);
		}
	}

	public void unloadTextures(final ITexture... pTextures) {
		for(final ITexture texture : pTextures) {
			this.unloadTexture(texture);
		}
	}
}
