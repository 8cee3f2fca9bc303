/*
 * Builds one-row animation regions from several frames of a plist atlas, each frame keeping its
 * own position and size. A static processTexture call runs as the argument to super(...), gathers
 * the frames and parks them in a ThreadLocal InitInfo, so the constructor can read region bounds
 * before any instance field is set. Afterwards index selects the current frame, and the coordinate
 * and tile-size getters read that frame's item.
 */
package com.melverio.andplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public final class PlistComposedTextureRegion extends TiledTextureRegion {
	/** sInfos: 用作延迟传递 */
	private static final ThreadLocal<InitInfo> sInfos = new ThreadLocal<InitInfo>();
	
	private int index = 0;
	/**
	 * Stays null until the constructor body runs after super(...), so getters reached before then
	 * fall back to the ThreadLocal list.
	 */
	private List mItemInfos = null;
	
	/*
	 * NOTE: 一般不建议用本函数
	 */
	public PlistComposedTextureRegion(PlistTexture pTexture,
			PlistCache.ImageInfo imageInfo, int x1, int y1, int w, int h) {
		// processTexture is evaluated first, so sInfos already holds the frames found in the
		// rectangle when the bounds and frame count are read.
		super(processTexture(pTexture, imageInfo, x1, y1, w, h),
				sInfos.get().regionX, sInfos.get().regionY,
				sInfos.get().regionW, sInfos.get().regionH,
				sInfos.get().itemInfos.size(), 1);
		this.mItemInfos = sInfos.get().itemInfos;
	}
	
	public PlistComposedTextureRegion(PlistTexture pTexture,
			PlistCache.ImageInfo imageInfo, String ... itemNames) {
		super(processTexture(pTexture, imageInfo, itemNames),
				sInfos.get().regionX, sInfos.get().regionY,
				sInfos.get().regionW, sInfos.get().regionH,
				sInfos.get().itemInfos.size(), 1);
		this.mItemInfos = sInfos.get().itemInfos;
	}
	
	private PlistComposedTextureRegion(final ITexture pTexture, final int pTexturePositionX, final int pTexturePositionY,
			final int pWidth, final int pHeight, List itemInfos) {
		// Takes the region as given; deepCopy sets sInfos just before calling this, so getters
		// reached before mItemInfos is assigned still see the cloned list.
		super(pTexture, pTexturePositionX, pTexturePositionY, pWidth, pHeight, itemInfos.size(), 1);
		this.mItemInfos = itemInfos;
	}
	
	private static PlistTexture processTexture(final PlistTexture pTexture,final PlistCache.ImageInfo pImageInfo,
			final int x1, final int y1, int w, int h) {
		int x2 = x1 + w, y2 = y1 + h;
		List itemInfos = new ArrayList();
		for(Iterator iterator = pImageInfo.itemCache.keySet().iterator(); iterator.hasNext();) {
			final String itemName = (String)iterator.next();
			final PlistCache.PlistItemInfo itemInfo = (PlistCache.PlistItemInfo)pImageInfo.itemCache.get(itemName);
			// Keeps items whose top-left corner lies in the rectangle, edges included: with x1=0
			// and w=64, items at x=0 and x=64 are both taken, and their width is not checked.
			if(itemInfo.x >= x1 && itemInfo.x <= x2 && itemInfo.y >= y1 && itemInfo.y <= y2)	{
				itemInfos.add(itemInfo);
			}
		}
		// Key iteration order is not frame order, so the items are put in their natural ordering,
		// and InitInfo then takes the first and last as region corners.
		Collections.sort(itemInfos);
		/** 延迟传递自定义信息到下一次的调用 */
		sInfos.set(new InitInfo(itemInfos));
		return pTexture;
	}
	
	/**
	 * 通过正确的方式初始化 ComposedTextureRegion. 本方法不对数组排序, 需要调用方在开始时进行排序; 如果调用方已经确定使用一个排序
	 * 好的 String[],那么就使用这个方法来产生**有序的** ItemInfos.
	 * @param itemNames 需要加载的帧名称
	 */
	private static PlistTexture processTexture(final PlistTexture pTexture, final PlistCache.ImageInfo pImageInfo,
			final String[] itemNames) {
		List itemInfos = new ArrayList();
		/** 从 itemNames 得到 RegionInfo */
		int maxRight = -1, maxBottom = -1, minLeft = -1, minTop = -1;
		for(int i = 0; i < itemNames.length; i++) {
			final String itemName = itemNames[i];
			final PlistCache.PlistItemInfo itemInfo = (PlistCache.PlistItemInfo)pImageInfo.itemCache.get(itemName);
			minLeft = minLeft >= 0 && minLeft <= itemInfo.x ? minLeft : itemInfo.x;
			minTop = minTop >= 0 && minTop <= itemInfo.y ? minTop : itemInfo.y;
			maxRight = maxRight < 0 || maxRight < (itemInfo.x + itemInfo.width) ? itemInfo.x + itemInfo.width : maxRight;
			maxBottom = maxBottom < 0 || maxBottom < (itemInfo.y + itemInfo.height) ? itemInfo.y + itemInfo.height : maxBottom;
			itemInfos.add(itemInfo);
		}
		sInfos.set(new InitInfo(itemInfos, minLeft, minTop, maxRight-minLeft, maxBottom-minTop));
		return pTexture;
	}
	
	/**
	 * 深拷贝
	 * @return 深拷贝得到的 List
	 */
	public List cloneList(List src) {
		// Holds src's monitor while copying, so code that also synchronizes on the list cannot
		// change it mid-copy; each item is copied through its own clone().
		synchronized(src) {
			List list = new ArrayList();
			for(int i = 0, len = src.size(); i < len; i++) {
				list.add(((PlistCache.PlistItemInfo)src.get(i)).clone());
			}
			return list;
		}
	}
	
	public PlistComposedTextureRegion deepCopy() {
		/** 传递信息, 深拷贝, 保证了动画帧排序 */
		sInfos.set(new InitInfo(cloneList(mItemInfos)));
		return new PlistComposedTextureRegion(super.getTexture(),
				mTexturePositionX, mTexturePositionY,
				mWidth, mHeight,
				sInfos.get().itemInfos);
	}
	
	public PlistCache.PlistItemInfo getCurrentInfo() {
		return (PlistCache.PlistItemInfo)this.mItemInfos.get(this.index);
	}
	
	@Override
	public int getCurrentTileColumn() {
		return this.index;
	}

	@Override
	public int getCurrentTileIndex() {
		return this.index;
	}

	@Override
	public int getCurrentTileRow() {
		return 0;
	}
	
	public int getRealHeight() {
		if(this.mItemInfos == null) {
			return ((PlistCache.PlistItemInfo)sInfos.get().itemInfos.get(0)).height;
		}
		else {
			return ((PlistCache.PlistItemInfo)this.mItemInfos.get(this.index)).height;
		}
	}
	
	public int getRealWidth() {
		if(this.mItemInfos == null) {
			return ((PlistCache.PlistItemInfo)sInfos.get().itemInfos.get(0)).width;
		}
		else {
			return ((PlistCache.PlistItemInfo)this.mItemInfos.get(this.index)).width;
		}
	}
	
	@Override
	public float getTextureCoordinateX1() {
		// Pairs with PlistTexture, whose atlas is built at half the image size: on a 512-wide
		// image the atlas width is 256, so pixel x=128 gives 128/256/2=0.25 of the full image.
		return (float)(this.getTexturePositionOfCurrentTileX()) / this.mTexture.getWidth() / 2;
	}
	
	@Override
	public float getTextureCoordinateX2() {
		return (float)(this.getTexturePositionOfCurrentTileX() + this.getRealWidth()) / this.mTexture.getWidth() / 2;
	}
	
	@Override
	public float getTextureCoordinateY1() {
		return (float)(this.getTexturePositionOfCurrentTileY()) / this.mTexture.getHeight() / 2;
	}
	
	@Override
	public float getTextureCoordinateY2() {
		return (float)(this.getTexturePositionOfCurrentTileY() + this.getRealHeight()) / this.mTexture.getHeight() / 2;
	}
	
	@Override
	public int getTexturePositionOfCurrentTileX() {
		// Before mItemInfos is set, the first frame of the pending ThreadLocal list stands in for
		// the current one.
		if(this.mItemInfos == null) {
			return ((PlistCache.PlistItemInfo)sInfos.get().itemInfos.get(0)).x;
		}
		else {
			return ((PlistCache.PlistItemInfo)mItemInfos.get(index)).x;
		}
	}
	
	@Override
	public int getTexturePositionOfCurrentTileY() {
		if(this.mItemInfos == null) {
			return ((PlistCache.PlistItemInfo)sInfos.get().itemInfos.get(0)).y;
		}
		else {
			return ((PlistCache.PlistItemInfo)mItemInfos.get(index)).y;
		}
	}
	
	/**
	 * 该类动画帧设置不可能出现二维的情况. 这里固定为一行
	 */
	@Override
	public int getTileCount() {
		return this.mItemInfos.size();
	}

	@Override
	public int getTileHeight() {
		// Tile size uses originalHeight, while getRealHeight, which feeds the texture coordinates,
		// uses height.
		if(this.mItemInfos == null) {
			return ((PlistCache.PlistItemInfo)sInfos.get().itemInfos.get(0)).originalHeight;
		}
		else {
			return ((PlistCache.PlistItemInfo)mItemInfos.get(index)).originalHeight;
		}
	}

	@Override
	public int getTileWidth() {
		if(this.mItemInfos == null) {
			return ((PlistCache.PlistItemInfo)sInfos.get().itemInfos.get(0)).originalWidth;
		}
		else {
			return ((PlistCache.PlistItemInfo)mItemInfos.get(index)).originalWidth;
		}
	}
	
	/**
	 * 将第X帧设置为Current(被显示的)
	 */
	@Override
	public void setCurrentTileIndex(int pTileIndex) {
		this.index = pTileIndex;
        this.updateTextureRegionBuffer();
	}
	
	@Override
	public void setCurrentTileIndex(int pTileColumn, int pTileRow) {
		// With one row, row is 0 and the result is just the column; e.g. column 3 with 5 frames
		// gives 0*5+3=3.
		this.setCurrentTileIndex(pTileRow * getTileCount() + pTileColumn);
	}
}
