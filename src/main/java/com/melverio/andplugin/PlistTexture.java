/*
 * Wraps a plist-described image as an AndEngine bitmap atlas: a factory method asks PlistCache for
 * the image's item data, the atlas is sized from it, and the image is decoded from assets and
 * uploaded only when the engine writes the texture to hardware. getItem looks items up by name for
 * the region classes.
 */
package com.melverio.andplugin;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.util.GLHelper;

/**
 * 一个 PlistTexture 保存了 Plist 数据, 并从 assets 载入图片 bitmap
 * @see {@link PlistTextureRegionFactory}
 * @see {@link PlistTextureRegion}
 */
public class PlistTexture extends BitmapTextureAtlas {
	AssetManager _assetMgr;
	PlistCache.ImageInfo _info;
	
	private PlistTexture(AssetManager am, PlistCache.ImageInfo info) {
		// The atlas is declared at half the image size; the composed region's texture coordinates
		// divide by this width and again by 2 to reach the full image's 0..1 range.
		super(info.totalWidth / 2, info.totalHeight / 2);
		this._assetMgr = am;
		this._info = info;
		
		/** 在硬件激活时自动调用 {@link BitmapTextureAtlas#writeTextureToHardware(GL10)} 通过载入 PlistTexture._info 纹理上传到硬件 */
		this.mUpdateOnHardwareNeeded = true;
	}
	
	private PlistTexture(AssetManager am, PlistCache.ImageInfo info, TextureOptions pTextureOptions) {
		super(info.totalWidth / 2, info.totalHeight / 2, pTextureOptions);
		this._assetMgr = am;
		this._info = info;
		
		/** 在硬件激活时自动调用 {@link BitmapTextureAtlas#writeTextureToHardware(GL10)} 来上传纹理到硬件 */
		this.mUpdateOnHardwareNeeded = true;
	}

	public static PlistTexture getPlistTexture(AssetManager am, String basePath,
			String imagePath, String plistPath) {
		PlistCache.ImageInfo info = PlistCache.INSTANCE.initPlistInfos(am, basePath, imagePath, plistPath);
		return new PlistTexture(am, info);
	}
	
	public static PlistTexture getPlistTexture(AssetManager am, String basePath,
			String imagePath, String plistPath, TextureOptions textureOptions) {
		PlistCache.ImageInfo info = PlistCache.INSTANCE.initPlistInfos(am, basePath, imagePath, plistPath);
		return new PlistTexture(am, info, textureOptions);
	}

	private void loadBmp(GL10 pGL) {
		try {
			InputStream open = _assetMgr.open(this._info.fileFullPath);
			// Decoding returns null for an unreadable image, which is raised as an Error naming
			// the path; the stream is closed before that check.
			final Bitmap bitmap = BitmapFactory.decodeStream(open);
			open.close();
			if (bitmap == null) {
				throw new Error("Bitmap decode failed " + this._info.fileFullPath);
			}
			
			// Binds this atlas's texture id so texImage2D uploads mipmap level 0 into it; the
			// bitmap is recycled after the upload because GL keeps its own copy.
			pGL.glBindTexture(GL10.GL_TEXTURE_2D, this.mHardwareTextureID);

			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		} catch (IOException e) {
			throw new Error(e);
		}
	}
	
	@Override
	protected void bindTextureOnHardware(GL10 pGL) {
		GLHelper.forceBindTexture(pGL, this.mHardwareTextureID);
	}
	
	/**
	 * 通过名称获得 Item
	 */
	public PlistCache.PlistItemInfo getItem(String itemName) {
		return (PlistCache.PlistItemInfo) _info.itemCache.get(itemName);
	}
	
	@Override
	public void unloadFromHardware(GL10 pGL) {
		super.unloadFromHardware(pGL);
	}
	
	/*
	 * 从 assets 载入 Bmp 并写入到硬件
	 */
	@Override
	protected void writeTextureToHardware(GL10 pGL) {
		loadBmp(pGL);
	}
}
