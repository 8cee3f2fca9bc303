/*
 * Carries frame items and a pixel region {x, y, w, h} through a ThreadLocal to
 * PlistComposedTextureRegion; the region is either derived from the list or given.
 */
package com.melverio.andplugin;

import java.util.List;

/**
 * 通过 {@link ThreadLocal} 延迟到下一次的函数调用传递信息,
 * 供 {@link PlistComposedTextureRegion} 的构造函数使用
 */
class InitInfo {
	final List itemInfos;
	final int regionX, regionY, regionW, regionH;
	
	/**
	 * Needs a non-empty list ordered so the first item is top-left and the last bottom-right; e.g.
	 * first x=10, last x=90 width=30 gives regionW 90+30-10=110.
	 */
	public InitInfo(List itemInfos) {
		this.itemInfos = itemInfos;
		// {x, y, w, h} 是需要的像素值
		this.regionX = ((PlistCache.PlistItemInfo)itemInfos.get(0)).x;
		this.regionY = ((PlistCache.PlistItemInfo)itemInfos.get(0)).y;
		this.regionW = ((PlistCache.PlistItemInfo)itemInfos.get(itemInfos.size()-1)).x +
				((PlistCache.PlistItemInfo)itemInfos.get(itemInfos.size()-1)).width -
				((PlistCache.PlistItemInfo)itemInfos.get(0)).x;
		this.regionH = ((PlistCache.PlistItemInfo)itemInfos.get(itemInfos.size()-1)).y +
				((PlistCache.PlistItemInfo)itemInfos.get(itemInfos.size()-1)).height -
				((PlistCache.PlistItemInfo)itemInfos.get(0)).y;
	}
	
	public InitInfo(List itemInfos, int l, int t, int w, int h) {
		this.itemInfos = itemInfos;
		this.regionX = l;
		this.regionY = t;
		this.regionW = w;
		this.regionH = h;
	}
}
