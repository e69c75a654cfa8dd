package com.solrodex.smap.util;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.BaseActivity;

/**
 * The popup a load shows before its version check. Neither the server's metadata nor the app
 * holds a popup, so none is ever pending.
 */
public final class PopupUtil {

	private PopupUtil() {
	}

	/**
	 * Returns whether a popup waits to be shown.
	 *
	 * @param activity the current screen
	 * @return false: there is no popup
	 */
	public static boolean hasPopup(BaseActivity activity) {
		return false;
	}

	/**
	 * Shows the waiting popup; with none, the listener is told at once that it was closed.
	 *
	 * @param activity the current screen
	 * @param listener told when the popup is closed
	 */
	public static void showPopup(BaseActivity activity, SgpUtility.onDialogFinishedListener listener) {
		// The listener is called at once, before this returns, with BUTTON_POSITIVE. A null
		// listener throws.
		listener.onDialogFinished(Dialog.BUTTON_POSITIVE);
	}
}
