/*
 * One static init call builds the shared menu resources for the current locale: the common plist
 * atlas and its regions, the doubled background, a small pool of grey dimming covers and the
 * gold-coloured font. Scenes and dialogs read these fields directly, so init must run before any
 * of them builds its sprites. The two atlases are only created here and scenes list them among
 * their own textures, while the font is loaded at once. The guide atlas is made lazily on first
 * request.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;

import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.PlistTiledTextureRegion;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.kits.GreedPool;
import com.melverio.fortconquer.kits.ObjectGenerator;
import com.melverio.fortconquer.kits.ObjectPool;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Static holder of the textures and regions shared by the menu scenes and dialogs.
 */
public class UICommonTextureMgr {

	/**
	 * Neither atlas is loaded here; scenes such as CoinStoreScene add them to their own texture
	 * lists.
	 */
	public static PlistTexture tUICommon;
	public static BitmapTextureAtlas tBackground;
	/**
	 * A single background instance, shared by every scene that sets it.
	 */
	public static SpriteBackground sBackground;

	/**
	 * Grey translucent Rectangles that dim what lies under a dialog.
	 */
	public static ObjectPool spGrayCoverPool;

	/**
	 * Plain regions of tUICommon, created once in init.
	 */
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
	/**
	 * Tiles follow the argument order given in init. For example, rCampIcon tile 0 is camp_0.png
	 * and tile 2 is camp_2.png.
	 */
	public static PlistComposedTextureRegion rCampIcon;
	public static PlistComposedTextureRegion rBtnUpgrade;
	public static PlistComposedTextureRegion rBtnMarket;
	public static PlistComposedTextureRegion rBtnEvolve;
	public static PlistComposedTextureRegion mrCardSlot;
	public static PlistComposedTextureRegion rIconCoinCrystal;
	public static PlistComposedTextureRegion rCardBlank;

	/**
	 * Used for the totals, rows and labels of the menu scenes.
	 */
	public static Font fTotalCoin;

	/**
	 * Stays null until getGuideTexture first runs.
	 */
	private static BitmapTextureAtlas sGuideTexture;

	public static void init() {
		// The value of getLocale indexes this array, so only 0, 1 and 2 are valid. Any other value
		// throws ArrayIndexOutOfBoundsException.
		String[] uiCommon = { "ui_common", "ui_common_kr", "ui_common_cn" };
		tUICommon = PlistTexture.getPlistTexture(AppContext.getAssets(), "gfx/game_common/",
				uiCommon[AppContext.getLocale()] + ".png", uiCommon[AppContext.getLocale()] + ".plist",
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// The 400x240 menu background, shown twice its size over the whole 800x480 screen.
		tBackground = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The image is placed at the atlas's top-left corner.
		Sprite background = new Sprite(0, 0, BitmapTextureAtlasTextureRegionFactory.createFromAsset(tBackground,
				AppContext.getActivity(), "gfx/game_common/ui_bg.jpg", 0, 0));
		// Scaling about 0,0 keeps the top-left corner at the origin, so the doubled image covers
		// exactly 0..800 by 0..480 instead of growing around its middle.
		background.setScaleCenter(0, 0);
		background.setScale(2);
		sBackground = new SpriteBackground(background);
		// Clearing this on each init makes the next getGuideTexture build a fresh atlas.
		sGuideTexture = null;

		spGrayCoverPool = new GreedPool(new ObjectGenerator() {
			public Object newObject() {
				// Each cover spans the whole camera. Its colour is a dark grey (0.2 on each
				// channel) at 0.6 alpha, so what lies underneath stays partly visible.
				Rectangle cover = new Rectangle(0, 0, FortConquerActivity.CAMERA_WIDTH, FortConquerActivity.CAMERA_HEIGHT);
				cover.setColor(0.2f, 0.2f, 0.2f, 0.6f);
				return cover;
			}
		}, 2);

		PlistTexture t = tUICommon;
		rIconCoin = PlistTextureRegionFactory.createFromAsset(t, "icon_coin.png");
		rIconCrystal = PlistTextureRegionFactory.createFromAsset(t, "icon_crystal.png");
		rIconCrystalBig = PlistTextureRegionFactory.createFromAsset(t, "icon_crystal_big.png");
		mrIconMine = PlistTextureRegionFactory.createFromAsset(t, "icon_mine.png");
		rLStage = PlistTextureRegionFactory.createFromAsset(t, "l_stage.png");
		rLNew = PlistTextureRegionFactory.createFromAsset(t, "l_new.png");
		// The item is split into 10 equal tiles in a single row.
		rNStage = PlistTextureRegionFactory.createTiledFromAsset(t, "stage_number.png", 10, 1);

		// Tile 0 is the normal tab and tile 1 is the chosen one.
		rTab = PlistTextureRegionFactory.createComposedFromAsset(t, "tab.png", "tab_chosen.png");
		rCampIcon = PlistTextureRegionFactory.createComposedFromAsset(t, "camp_0.png", "camp_1.png", "camp_2.png");
		rBtnUpgrade = PlistTextureRegionFactory.createComposedFromAsset(t, "btn_upgrade_up.png", "btn_upgrade_down.png");
		rBtnMarket = PlistTextureRegionFactory.createComposedFromAsset(t, "btn_market_up.png", "btn_market_down.png");
		rBtnEvolve = PlistTextureRegionFactory.createComposedFromAsset(t, "btn_evolve_up.png", "btn_evolve_down.png");
		mrCardSlot = PlistTextureRegionFactory.createComposedFromAsset(t, "card_slot.png", "card_slot_lock.png");
		// The same two items as rIconCoin and rIconCrystal: tile 0 is the coin and tile 1 is the
		// crystal.
		rIconCoinCrystal = PlistTextureRegionFactory.createComposedFromAsset(t, "icon_coin.png", "icon_crystal.png");
		rCardBlank = PlistTextureRegionFactory.createComposedFromAsset(t, "card_blank_short.png", "card_blank_long.png");

		// Unlike the atlases above, the font's atlas and the font itself are loaded right away.
		BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		fTotalCoin = new Font(fontTexture, AppContext.getTypeFace(2, true), 20, true, Color.rgb(0xf6, 0xe6, 0x8f));
		AppContext.loadTextures(fontTexture);
		AppContext.loadFonts(fTotalCoin);
	}

	/**
	 * The guide's texture (gfx/game_common/guide.png at 0,0), created on first use.
	 */
	public static BitmapTextureAtlas getGuideTexture() {
		if (sGuideTexture == null) {
			// A 128x64 atlas holds the guide image.
			sGuideTexture = new BitmapTextureAtlas(128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			// The region made here is not kept; callers get only the atlas, and it is not loaded
			// here.
			BitmapTextureAtlasTextureRegionFactory.createFromAsset(sGuideTexture, AppContext.getActivity(),
					"gfx/game_common/guide.png", 0, 0);
		}
		return sGuideTexture;
	}
}
