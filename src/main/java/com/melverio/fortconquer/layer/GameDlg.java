/*
 * Base for in-game dialogs sharing a locale-specific texture atlas, a half-transparent gray
 * backdrop and an XP icon sprite. initTexture loads the atlas into the static tGameDlg and must
 * run before any dialog's init, since initRegion cuts the icon from it. init then runs initRegion,
 * initSprite and attachEverything in that order, so subclasses can use the backdrop and icon while
 * building and attaching their own sprites.
 */
package com.melverio.fortconquer.layer;

import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;

public abstract class GameDlg extends Layer {

	public static PlistTexture tGameDlg;

	public static void initTexture() {

		// Both arrays are indexed by AppContext.getLocale(), so it must return 0, 1 or 2, and the
		// arrays must stay in matching order.
		String[] textures = new String[] { "game_dlg.png", "game_dlg_kr.png", "game_dlg_cn.png" };
		String[] plists = new String[] { "game_dlg.plist", "game_dlg_kr.plist", "game_dlg_cn.plist" };
		tGameDlg = PlistTexture.getPlistTexture(AppContext.getActivity().getAssets(),
				"gfx/game_common/", textures[AppContext.getLocale()],
				plists[AppContext.getLocale()], TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	}

	protected Rectangle sGrayCover;
	private PlistTextureRegion rXP;
	protected Sprite sXP;

	public GameDlg() {

	}

	public final void init() {

		initRegion();
		initSprite();
		attachEverything();
	}

	protected void initRegion() {

		// The backdrop comes from a shared pool and reaches 20 past each edge of an 800x480 area.
		sGrayCover = (Rectangle) UICommonTextureMgr.spGrayCoverPool.get();
		sGrayCover.setPosition(-20, -20);
		sGrayCover.setSize(840, 520);
		sGrayCover.setAlpha(0.5f);
		rXP = PlistTextureRegionFactory.createFromAsset(tGameDlg, "xp_s.png");
		sXP = new Sprite(0, 0, rXP);
	}

	protected abstract void initSprite();

	protected abstract void attachEverything();

	@Override
	public void onAttached() {

	}

	@Override
	public void onDetached() {

	}

}
