/*
 * Static entry points that look up items in a PlistTexture and wrap them as single, tiled or
 * composed regions; each call builds a new region.
 */
package com.melverio.andplugin;

/**
 * 通过 {@link PlistTexture} 来产生 {@link PlistTextureRegion},
 * {@link PlistTiledTextureRegion}, {@link PlistComposedTextureRegion}.
 */
public class PlistTextureRegionFactory {
	@Deprecated
	public static PlistComposedTextureRegion createComposedFromAsset(
			PlistTexture texture, final int x1, final int y1, int w, int h) {
		// Selects frames whose top-left corners fall in the rectangle and orders them by the
		// items' natural ordering.
		return new PlistComposedTextureRegion(texture, texture._info, x1, y1, w, h);
	}
	
	/**
	 * 因为要输出有序结果, 应该在外部对输入参数进行排序输出;
	 * 因此使用 varargs 代替 vector
	 */
	public static PlistComposedTextureRegion createComposedFromAsset(
			PlistTexture texture, String ... itemNames) {
		return new PlistComposedTextureRegion(texture, texture._info, itemNames);
	}

	public static PlistTextureRegion createFromAsset(PlistTexture texture, String name) {
		PlistCache.PlistItemInfo itemInfo = texture.getItem(name);
		return new PlistTextureRegion(texture, itemInfo);
	}
	
	/**
	 * @param tileColumn 列数
	 * @param tileRow 行数
	 */
	public static PlistTiledTextureRegion createTiledFromAsset(PlistTexture texture, String name, int tileColumn, int tileRow) {
		PlistCache.PlistItemInfo itemInfo = texture.getItem(name);
		return new PlistTiledTextureRegion(texture, itemInfo, tileColumn, tileRow);
	}
}
