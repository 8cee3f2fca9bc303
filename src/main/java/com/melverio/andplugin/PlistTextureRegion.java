/*
 * A single named plist item as an AndEngine texture region covering the item's pixel rectangle,
 * also exposing its name and the item's offsets.
 */
package com.melverio.andplugin;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class PlistTextureRegion extends TextureRegion {
	private PlistCache.PlistItemInfo _itemInfo;
	
	public PlistTextureRegion(PlistTexture texture, PlistCache.PlistItemInfo itemInfo) {
		super(texture, itemInfo.x, itemInfo.y, itemInfo.width, itemInfo.height);
		this._itemInfo = itemInfo;
	}
	
	public String getName(){
		return this._itemInfo.itemName;
	}
	
	public float xOffset() {
		return _itemInfo.xOffset();
	}
	
	public float yOffset() {
		return _itemInfo.yOffset();
	}
}
