package com.melverio.fortconquer.scenes;

import com.melverio.fortconquer.AppContext;

import org.anddev.andengine.opengl.texture.ITexture;

public class SafeUnloadingUtil {

	/**
	 * Unloads each texture that is loaded and skips the rest. Never throws: a texture that fails
	 * to unload is left as it is and the next one is tried.
	 */
	public static void safeUnLoadingResources(ITexture... textures) {
		for (ITexture t : textures) {
			try {
				if (t != null && t.isLoadedToHardware()) {
					AppContext.getActivity().getEngine().getTextureManager().unloadTexture(t);
				}
			} catch (RuntimeException e) {
			}
		}
	}
}
