package com.melverio.fortconquer.scenes;

import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.fortconquer.FortConquerActivity;

import java.util.ArrayList;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Static holder of the battle textures and regions, shared by the game and arena scenes.
 */
public class GameSceneTextureMgr {

	public static FortConquerActivity mGameActivity;
	/**
	 * All battle atlases. GameScene uses this very list as its own.
	 */
	public static ArrayList mTexturesAL;
	/**
	 * Set once the UI atlases have reached the hardware.
	 */
	public static boolean mUITextureLoaded;

	public static ITexture[] mLeftUnitTextures;
	public static ITexture[] mEnemyTextures;
	public static ITexture mDragonWingTextures;
	public static PlistTexture mMainUITexture;

	/**
	 * Backgrounds are indexed by world * mBgNameExtStrings.length + piece.
	 */
	public static String[] mBgNameStrings;
	public static String[] mBgNameExtStrings;
	public static BitmapTextureAtlas[] mBgTexture;
	public static TextureRegion[] mBgTextureRegion;

	public static PlistComposedTextureRegion[] mSmogTextureRegion;
	public static PlistComposedTextureRegion[] mFortTextureRegion;
	public static PlistComposedTextureRegion mMineRegion;

	public static TextureRegion mFortIconLeftTextureRegion;
	public static TextureRegion mFortIconRightTextureRegion;
	public static TextureRegion mFortHealthBoxLeftTextureRegion;
	public static TextureRegion mFortHealthBoxRightTextureRegion;
	public static TextureRegion mFortSlashTextureRegion;
	public static TextureRegion mRadarMapTextureRegion;
	public static TextureRegion mRadarViewTextureRegion;
	public static TextureRegion mRadarHLTextureRegion;
	public static TextureRegion mLanesHLTextureRegion;
	public static TextureRegion mPauseIconTextureRegion;
	public static TextureRegion mMainUIBottomTextureRegion;
	public static TextureRegion mFireballIconTextureRegion;
	public static TextureRegion mStageStartTextureRegion;
	public static TextureRegion[] mCoolDownTextureRegion;

	public static Font mFontRsc;

	public static void initUnitTextures() {
		throw new UnsupportedOperationException();
	}

	public static void createUnitTextureRegions() {
		throw new UnsupportedOperationException();
	}

	public static void initTextures() {
		throw new UnsupportedOperationException();
	}

	public static void initTextureRegions() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The region of one unit part, or of a battle effect for race 0, on the given side.
	 */
	public static BaseTextureRegion getUnitTextureRegion(int race, int partType, boolean leftSide) {
		throw new UnsupportedOperationException();
	}
}
