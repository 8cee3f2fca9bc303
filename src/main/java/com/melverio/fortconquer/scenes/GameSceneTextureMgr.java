package com.melverio.fortconquer.scenes;

import android.graphics.Color;

import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.units.UnitConstants;

import java.util.ArrayList;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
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

	/**
	 * Per camp and part id, the region of the camp atlas (null where the camp has no such item);
	 * heads are per race in sHeadRegions.
	 */
	private static BaseTextureRegion[][] sPartRegions;
	private static PlistComposedTextureRegion[] sHeadRegions;

	/**
	 * One atlas per camp, shared by both sides; loaded for good, since cards in every menu draw
	 * units.
	 */
	public static void initUnitTextures() {
		String[] names = { "units_biped", "units_quad", "units_dragon" };
		mLeftUnitTextures = new ITexture[names.length];
		mEnemyTextures = mLeftUnitTextures;
		for (int camp = 0; camp < names.length; camp++) {
			mLeftUnitTextures[camp] = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/units/",
					names[camp] + ".png", names[camp] + ".plist", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		}
		// The dragon wings are items of the dragon atlas.
		mDragonWingTextures = mLeftUnitTextures[2];
		mGameActivity.getEngine().getTextureManager().loadTextures(mLeftUnitTextures);
	}

	public static void createUnitTextureRegions() {
		sPartRegions = new BaseTextureRegion[3][];
		sHeadRegions = new PlistComposedTextureRegion[20];
		for (int camp = 0; camp < 3; camp++) {
			PlistTexture t = (PlistTexture) mLeftUnitTextures[camp];
			String[] parts = UnitConstants.sCampPartNames[camp];
			sPartRegions[camp] = new BaseTextureRegion[parts.length];
			for (int part = 1; part < parts.length; part++) {
				// The mouth and the Gorilla's weapon go into a SpriteFreeRotation: a plain region.
				sPartRegions[camp][part] = part == 1 || (camp == 0 && part == 22)
						? PlistTextureRegionFactory.createFromAsset(t, parts[part] + ".png")
						: composed(t, parts[part]);
			}
			String[] races = UnitConstants.sCampRaceNames[camp];
			for (int i = 0; i < races.length; i++) {
				sHeadRegions[UnitConstants.CAMP_RACE_START[camp] + i] = composed(t, races[i] + "_head");
			}
		}
	}

	/**
	 * The item name.png, or the items name_0.png, name_1.png.. as tiles in that order; null if
	 * there is none.
	 */
	private static PlistComposedTextureRegion composed(PlistTexture t, String name) {
		if (t.getItem(name + ".png") != null) {
			return PlistTextureRegionFactory.createComposedFromAsset(t, name + ".png");
		}
		ArrayList<String> items = new ArrayList<String>();
		while (t.getItem(name + "_" + items.size() + ".png") != null) {
			items.add(name + "_" + items.size() + ".png");
		}
		return items.isEmpty() ? null
				: PlistTextureRegionFactory.createComposedFromAsset(t, items.toArray(new String[items.size()]));
	}

	public static void initTextures() {
		String[] mainUI = { "main_ui", "main_ui_kr", "main_ui_cn" };
		mMainUITexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/game_common/",
				mainUI[AppContext.getLocale()] + ".png", mainUI[AppContext.getLocale()] + ".plist",
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		mBgNameStrings = new String[] { "gfx/bg/battle0" };
		mBgNameExtStrings = new String[] { "_a.jpg", "_b.jpg" };
		// Atlas width per piece; the pieces are 2048x960 and 512x960.
		int[] bgWidths = { 2048, 512 };
		mBgTexture = new BitmapTextureAtlas[mBgNameStrings.length * mBgNameExtStrings.length];
		mTexturesAL = new ArrayList();
		for (int i = 0; i < mBgTexture.length; i++) {
			mBgTexture[i] = new BitmapTextureAtlas(bgWidths[i % mBgNameExtStrings.length], 1024,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mTexturesAL.add(mBgTexture[i]);
		}
		mTexturesAL.add(mMainUITexture);

		BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mFontRsc = new Font(fontTexture, AppContext.getTypeFace(2, true), 18, true, Color.WHITE);
		mGameActivity.getEngine().getTextureManager().loadTextures(fontTexture);
		mGameActivity.getEngine().getFontManager().loadFonts(mFontRsc);
	}

	public static void initTextureRegions() {
		mBgTextureRegion = new TextureRegion[mBgTexture.length];
		for (int i = 0; i < mBgTexture.length; i++) {
			mBgTextureRegion[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBgTexture[i], mGameActivity,
					mBgNameStrings[i / mBgNameExtStrings.length] + mBgNameExtStrings[i % mBgNameExtStrings.length], 0, 0);
		}
		PlistTexture t = mMainUITexture;
		mSmogTextureRegion = new PlistComposedTextureRegion[8];
		for (int i = 0; i < mSmogTextureRegion.length; i++) {
			mSmogTextureRegion[i] = composed(t, "smog");
		}
		// Left fort 0-1, right fort 2-3; odd ones are the front layer; tile 1 is damaged.
		mFortTextureRegion = new PlistComposedTextureRegion[4];
		for (int i = 0; i < mFortTextureRegion.length; i++) {
			mFortTextureRegion[i] = PlistTextureRegionFactory.createComposedFromAsset(t,
					i % 2 == 0 ? "fort_back.png" : "fort_front.png",
					i % 2 == 0 ? "fort_back_broken.png" : "fort_front_broken.png");
			mFortTextureRegion[i].setFlippedHorizontal(i >= 2);
		}
		mMineRegion = composed(t, "mine");

		mFortIconLeftTextureRegion = PlistTextureRegionFactory.createFromAsset(t, "fort_icon_l.png");
		mFortIconRightTextureRegion = PlistTextureRegionFactory.createFromAsset(t, "fort_icon_r.png");
		mFortHealthBoxLeftTextureRegion = PlistTextureRegionFactory.createFromAsset(t, "fort_hp_box_l.png");
		mFortHealthBoxRightTextureRegion = PlistTextureRegionFactory.createFromAsset(t, "fort_hp_box_r.png");
		mFortSlashTextureRegion = PlistTextureRegionFactory.createFromAsset(t, "fort_slash.png");
		mRadarMapTextureRegion = PlistTextureRegionFactory.createFromAsset(t, "radar_map.png");
		mRadarViewTextureRegion = PlistTextureRegionFactory.createFromAsset(t, "radar_view.png");
		mRadarHLTextureRegion = PlistTextureRegionFactory.createFromAsset(t, "radar_hl.png");
		mLanesHLTextureRegion = PlistTextureRegionFactory.createFromAsset(t, "lanes_hl.png");
		mPauseIconTextureRegion = PlistTextureRegionFactory.createFromAsset(t, "pause.png");
		mMainUIBottomTextureRegion = PlistTextureRegionFactory.createFromAsset(t, "main_ui_bottom.png");
		mFireballIconTextureRegion = PlistTextureRegionFactory.createFromAsset(t, "fireball_icon.png");
		mStageStartTextureRegion = PlistTextureRegionFactory.createFromAsset(t, "stage_start.png");
		mCoolDownTextureRegion = new TextureRegion[6];
		for (int i = 0; i < mCoolDownTextureRegion.length; i++) {
			mCoolDownTextureRegion[i] = PlistTextureRegionFactory.createFromAsset(t, "cooldown.png");
		}
		// Every battle UI region is ready: the stage start show need not wait any more.
		mUITextureLoaded = true;
	}

	/**
	 * The region of one unit part, or of a battle effect for race 0, on the given side.
	 */
	public static BaseTextureRegion getUnitTextureRegion(int race, int partType, boolean leftSide) {
		String side = leftSide ? "_l.png" : "_r.png";
		switch (partType) {
		case 19: case 20: case 21:
			return composed(mMainUITexture, UnitConstants.sCampPartNames[0][partType]);
		case 34:
			return PlistTextureRegionFactory.createFromAsset(mMainUITexture, "hp_bar" + side);
		case 35:
			return PlistTextureRegionFactory.createFromAsset(mMainUITexture, "hp_bar_bg.png");
		case 36:
			return PlistTextureRegionFactory.createFromAsset(mMainUITexture, "radar_dot" + side);
		case 40:
			return composed(mMainUITexture, "fireball");
		case 41:
			return composed(mMainUITexture, "explosion");
		case 43:
			return PlistTextureRegionFactory.createFromAsset(mMainUITexture, "fireball_circle.png");
		case 100:
			return PlistTextureRegionFactory.createFromAsset(mMainUITexture, "fort_hp_bar" + side);
		}
		BaseTextureRegion region = partType == 0 ? sHeadRegions[race]
				: sPartRegions[race < 8 ? 0 : race < 16 ? 1 : 2][partType];
		// Composed regions keep their tile and flip, so every sprite gets its own copy.
		return region instanceof PlistComposedTextureRegion ? ((PlistComposedTextureRegion) region).deepCopy() : region;
	}
}
