/*
 * Holds process-wide game state in static fields and gives static helpers that reach the running
 * activity from anywhere. setActivity must run first: every helper that touches the activity, its
 * resources or its engine reads the stored reference, so calling one earlier throws
 * NullPointerException. Locale, game mode and the Y scale correction are plain values that callers
 * set and read back. Texture and font helpers forward to the engine's managers, and getTypeFace
 * combines the stored locale with a FontType constant to pick a typeface.
 */
package com.melverio.fortconquer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.melverio.fortconquer.layer.ComfirmDlg;
import com.melverio.fortconquer.units.Player;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;

public class AppContext {

	/**
	 * Codes passed as the type argument of getTypeFace, where each one selects a case of its
	 * switch.
	 */
	public interface FontType {

		/**
		 * 使用系统字体
		 */
		public static final int SYSTEM_SANS_SERIF = 0;

		/**
		 * 使用 CONSTAN 字体
		 */
		public static final int CONSTAN = 1;

		/**
		 * 
		 * 使用 ArnoPro 字体
		 */
		public static final int ArnoPro = 2;
	}

	private static FortConquerActivity activity;
	private static float scaleYMakeup;
	private static int language;
	/**
	 * Starts at 0, which equals GAME_MODE_STAGE, so stage mode is the default until setGameMode is
	 * called.
	 */
	private static int sGameMode;
	/**
	 * These mode values are public and not final, so any code can reassign them; compare sGameMode
	 * against them rather than against literals.
	 */
	public static int GAME_MODE_STAGE = 0;
	public static int GAME_MODE_ARENA = 1;

	public static FortConquerActivity getActivity() {
		return activity;
	}

	public static String getAndroidId() {
		return Settings.System
				.getString(getActivity().getContentResolver(),
						Settings.System.ANDROID_ID);
	}

	public static AssetManager getAssets() {
		return activity.getAssets();
	}

	/**
	 * Prefers the telephony device id and falls back to ANDROID_ID when the TelephonyManager is
	 * missing or returns null, so the result is null only if both are null.
	 */
	public static String getDeviceId() {
		String identifier = null;
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm != null) {
			identifier = tm.getDeviceId();

		}
		if (identifier == null) {
			identifier = getAndroidId();
		}

		return identifier;
	}

	public static int getGameMode() {
		return sGameMode;
	}

	public static int getLocale() {
		return language;
	}

	public static Player getPlayer() {
		return activity.mPlayer;
	}

	public static float getScaleYMakeup() {
		return scaleYMakeup;
	}

	/**
	 * Resolves a string resource by its name at run time. If the name has no match, getIdentifier
	 * returns 0 and getString then throws Resources.NotFoundException. The args fill the
	 * resource's format placeholders.
	 */
	public static String getString(String keyword, Object... args) {
		int id = activity.getResources().getIdentifier(keyword, "string",
				FortConquerActivity.PACKAGE_NAME);

		return activity.getString(id, args);
	}

	/**
	 * Gets typeface
	 * 
	 * @param type
	 *            {@link FontType}
	 * @param isUseType
	 *            if true, locales other than English fall back to the system font
	 */
	public static Typeface getTypeFace(int type, boolean isUseType) {
		// Locale value 2 always gets SANS_SERIF. Any other non-zero locale gets SANS_SERIF when
		// isUseType is set. Otherwise the type decides: for example, locale 0 with CONSTAN loads
		// font/CONSTAN.TTF, and an unknown type leaves null.
		Typeface typeface = null;
		if (getLocale() == 2) {
			typeface = Typeface.SANS_SERIF;
		} else if (getLocale() != 0 && isUseType) {
			typeface = Typeface.SANS_SERIF;
		} else {
			switch (type) {
			case FontType.SYSTEM_SANS_SERIF:
				typeface = Typeface.SANS_SERIF;
				break;
			case FontType.CONSTAN:
				// createFromAsset builds a new Typeface on every call, so callers that need the
				// font repeatedly should keep the result.
				typeface = Typeface.createFromAsset(getAssets(),
						"font/CONSTAN.TTF");
				break;
			case FontType.ArnoPro:
				typeface = Typeface.createFromAsset(getAssets(),
						"font/ArnoPro-Bold.otf");
				break;
			}
		}

		return typeface;
	}

	public static void loadFonts(Font... fonts) {
		activity.getEngine().getFontManager().loadFonts(fonts);

	}

	public static void loadTextures(Texture... textures) {
		activity.getEngine().getTextureManager().loadTextures(textures);
	}

	/**
	 * Loads the texture unless it is already on the hardware; force loads it again anyway.
	 */
	public static void loadTextures(Texture texture, boolean force) {
		if (force || !texture.isLoadedToHardware()) {
			loadTextures(texture);
		}
	}

	/**
	 * Closes the dialog layer shown on top of the current scene, if any.
	 */
	public static void popLayer() {
		ComfirmDlg.close();
	}

	protected static void setActivity(FortConquerActivity activity) {
		AppContext.activity = activity;
	}

	public static void setGameMode(int gameMode) {
		sGameMode = gameMode;
	}

	public static void setLocale(int locale) {
		language = locale;
	}

	public static void setScaleYMakeup(float scaleYMakeup) {
		AppContext.scaleYMakeup = scaleYMakeup;
	}

	public static void unloadTextures(Texture... textures) {
		activity.getEngine().getTextureManager().unloadTextures(textures);
	}

}
