package com.melverio.fortconquer.layer;

import android.view.LayoutInflater;

import com.melverio.andplugin.PlistTexture;
import com.melverio.fortconquer.scenes.SmartScene;
import com.melverio.fortconquer.units.Card;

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
		throw new UnsupportedOperationException();
	}

	public static void reinit() {
		throw new UnsupportedOperationException();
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
