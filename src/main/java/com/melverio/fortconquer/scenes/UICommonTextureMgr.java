package com.melverio.fortconquer.scenes;

import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTiledTextureRegion;
import com.melverio.fortconquer.kits.ObjectPool;

import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Static holder of the textures and regions shared by the menu scenes and dialogs.
 */
public class UICommonTextureMgr {

	public static PlistTexture tUICommon;
	public static BitmapTextureAtlas tBackground;
	public static SpriteBackground sBackground;

	/**
	 * Grey translucent Rectangles that dim what lies under a dialog.
	 */
	public static ObjectPool spGrayCoverPool;

	public static TextureRegion rIconCoin;
	public static TextureRegion rIconCrystal;
	public static TextureRegion rIconCrystalBig;
	public static TextureRegion mrIconMine;
	public static TextureRegion rLStage;
	public static TextureRegion rLNew;
	public static PlistTiledTextureRegion rNStage;

	/**
	 * Callers deep-copy these before use, so each sprite keeps its own tile.
	 */
	public static PlistComposedTextureRegion rTab;
	public static PlistComposedTextureRegion rCampIcon;
	public static PlistComposedTextureRegion rBtnUpgrade;
	public static PlistComposedTextureRegion rBtnMarket;
	public static PlistComposedTextureRegion rBtnEvolve;
	public static PlistComposedTextureRegion mrCardSlot;
	public static PlistComposedTextureRegion rIconCoinCrystal;
	public static PlistComposedTextureRegion rCardBlank;

	public static Font fTotalCoin;

	public static void init() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The guide's texture, or null while there is none.
	 */
	public static BitmapTextureAtlas getGuideTexture() {
		throw new UnsupportedOperationException();
	}
}
