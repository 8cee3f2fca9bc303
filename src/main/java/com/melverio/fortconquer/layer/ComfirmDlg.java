package com.melverio.fortconquer.layer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.scenes.SmartScene;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;
import com.melverio.fortconquer.units.Card;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;

/**
 * Confirm dialogs: an in-game one with a card preview, and an Android one that asks to leave the game.
 */
public class ComfirmDlg extends GameDlg {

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

	private static ComfirmDlg sDlg;

	private Sprite mBg;
	private ComposedAnimatedSprite mTitle;
	/** Shown instead of a card: the dialog then buys a troop slot. */
	private ComposedAnimatedSprite mSlot;
	private ComposedAnimatedSprite mIcon;
	private ChangeableText mPrice;
	private final ComposedAnimatedButton[] mBtns = new ComposedAnimatedButton[2];

	/** The scene the dialog is shown on; null while it is closed. */
	private SmartScene mHost;
	private CallBack mCallBack;
	private Card mCard;

	@Override
	protected void initSprite() {
		mBg = new Sprite(190, 100, PlistTextureRegionFactory.createFromAsset(tDlg, "dlg_bg.png"));
		mTitle = new ComposedAnimatedSprite(320, 112, PlistTextureRegionFactory.createComposedFromAsset(tDlg,
				"dlg_title_sell.png", "dlg_title_buy.png"));
		mSlot = new ComposedAnimatedSprite(240, 185, UICommonTextureMgr.mrCardSlot.deepCopy());
		mSlot.setCurrentTileIndex(1);
		mIcon = new ComposedAnimatedSprite(370, 215, UICommonTextureMgr.rIconCoinCrystal.deepCopy());
		mPrice = new ChangeableText(402, 213, UICommonTextureMgr.fTotalCoin, "", 8);
		String[][] btns = { { "btn_ok_up.png", "btn_ok_down.png" }, { "btn_cancel_up.png", "btn_cancel_down.png" } };
		for (int i = 0; i < mBtns.length; i++) {
			final int btnIdx = i;
			mBtns[i] = new ComposedAnimatedButton(250 + i * 180, 310,
					PlistTextureRegionFactory.createComposedFromAsset(tDlg, btns[i]), new Runnable() {
						public void run() {
							answer(btnIdx);
						}
					});
		}
	}

	private void answer(int btnIdx) {
		if (mCallBack.onCall(btnIdx) && mHost != null) {
			close();
		}
	}

	@Override
	protected void attachEverything() {
		attachChild(sGrayCover);
		attachChild(mBg);
		attachChild(mTitle);
		attachChild(mSlot);
		attachChild(mIcon);
		attachChild(mPrice);
		attachChild(mBtns[0]);
		attachChild(mBtns[1]);
	}

	/**
	 * While shown the dialog covers the whole screen: it takes every touch and hands it to its
	 * buttons.
	 */
	@Override
	public boolean contains(float pX, float pY) {
		return true;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		for (int i = 0; i < mBtns.length; i++) {
			if (!pSceneTouchEvent.isActionDown() || mBtns[i].contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				mBtns[i].onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		return true;
	}

	/**
	 * Forgets what a run before this one left; the dialog itself is built when it is shown.
	 */
	public static void reinit() {
		sDlg = null;
	}

	/**
	 * Shows the card with its price (coins, or crystals for a card bought with crystals), or, with
	 * no card, a troop slot at the unlock price. Button 0 confirms, 1 cancels; the dialog closes
	 * when the callback returns true.
	 * 
	 * @param type
	 *            4 sell, 5 buy
	 */
	public static void showDialog(SmartScene host, int type, Card card, CallBack callBack) {
		if (sDlg == null) {
			sDlg = new ComfirmDlg();
			sDlg.init();
		}
		close();
		sDlg.mHost = host;
		sDlg.mCallBack = callBack;
		sDlg.mCard = card;
		sDlg.mTitle.setCurrentTileIndex(type == 4 ? 0 : 1);
		sDlg.mIcon.setCurrentTileIndex(type == 5 && card != null && card.useCrystalToBuy() ? 1 : 0);
		sDlg.mPrice.setText(String.valueOf(card == null ? AppContext.getPlayer().getUnlockPackMoney()
				: type == 4 ? card.getRecycleValue() : card.getValue()));
		sDlg.mSlot.setVisible(card == null);
		if (card != null) {
			card.setScale(0.6f);
			card.setPosition(225, 160);
			sDlg.attachChild(card);
		}
		host.attachChild(sDlg);
		host.registerTouchArea(sDlg);
	}

	public static void close() {
		if (sDlg == null || sDlg.mHost == null) {
			return;
		}
		sDlg.mHost.unregisterTouchArea(sDlg);
		sDlg.mHost = null;
		sDlg.detachSelf();
		if (sDlg.mCard != null) {
			sDlg.mCard.detachSelf();
		}
	}

	/**
	 * Back on an open dialog answers as its cancel button.
	 */
	public static void closeDlg(Runnable onClosed) {
		if (sDlg != null && sDlg.mHost != null) {
			sDlg.answer(1);
		}
		if (onClosed != null) {
			onClosed.run();
		}
	}

	/**
	 * Asks on the UI thread whether to leave the game: OK finishes the activity. onDismiss runs
	 * however the dialog goes away; cancelable makes Back dismiss it too.
	 */
	public static void showDlg(final String msg, final String title, LayoutInflater inflater, final boolean cancelable,
			final Runnable onDismiss) {
		final FortConquerActivity activity = AppContext.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog dlg = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(cancelable)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						}).setNegativeButton(android.R.string.cancel, null).create();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						onDismiss.run();
					}
				});
				dlg.show();
			}
		});
	}
}
