/* Stand-in for the AndEngine GLES1 engine: a texture built from atlas sources (written for this project, not the real engine). */
package org.anddev.andengine.opengl.texture.atlas;

import org.anddev.andengine.opengl.texture.ITexture;

public interface ITextureAtlas extends ITexture {
	public void clearTextureAtlasSources();
}
