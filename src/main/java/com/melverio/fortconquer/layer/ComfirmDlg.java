package com.melverio.fortconquer.layer;

import android.view.LayoutInflater;

import com.melverio.andplugin.PlistTexture;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.scenes.SmartScene;
import com.melverio.fortconquer.units.Card;

import org.anddev.andengine.opengl.texture.TextureOptions;

/**
 * Confirm dialogs: an in-game one with a card preview, and an Android one for plain messages.
 */
public class ComfirmDlg {

	public interface CallBack {
		/**
		 * Returns true to close the dialog.
		 */
		boolean onCall(int btnIdx);
	}

	public static PlistTexture tDlg;

	public static void initTexture() {
		String[] names = { "confirm_dlg", "confirm_dlg_kr", "confirm_dlg_cn" };
		tDlg = PlistTexture.getPlistTexture(AppContext.getAssets(), "gfx/game_common/",
				names[AppContext.getLocale()] + ".png", names[AppContext.getLocale()] + ".plist",
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	}

	/**
	 * Forgets what a run before this one left; the dialog itself is built when it is shown.
	 */
	public static void reinit() {
	}

	/**
	 * @param type
	 *            4 sell, 5 buy
	 */
	public static void showDialog(SmartScene host, int type, Card card, CallBack callBack) {
		throw new UnsupportedOperationException();
	}

	public static void close() {
		throw new UnsupportedOperationException();
	}

	public static void closeDlg(Runnable onClosed) {
		throw new UnsupportedOperationException();
	}

	public static void showDlg(String msg, String title, LayoutInflater inflater, boolean flag,
			Runnable onDismiss) {
		throw new UnsupportedOperationException();
	}
}
