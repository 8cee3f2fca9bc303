/*
 * Cuts one plist item's rectangle into an even grid of tileColumn by tileRow tiles through
 * TiledTextureRegion, and exposes that item's offsets.
 */
package com.melverio.andplugin;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * 一个 PlistTiledTextureRegion 把一个 Item
 * 均匀地切分为 tileColumn x tileRow 块.
 */
public class PlistTiledTextureRegion extends TiledTextureRegion {
	private PlistCache.PlistItemInfo _itemInfo;
	
	public PlistTiledTextureRegion(PlistTexture texture, PlistCache.PlistItemInfo itemInfo,
			int tileColumn, int tileRow) {
		super(texture, itemInfo.x, itemInfo.y, itemInfo.width, itemInfo.height,
				tileColumn, tileRow);
		this._itemInfo = itemInfo;
	}
	
	public float xOffset() {
		return _itemInfo.xOffset();
	}
	
	public float yOffset() {
		return _itemInfo.yOffset();
	}
}
