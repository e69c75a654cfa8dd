package com.solrodex.sgp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the maker's platform SDK class com.solrodex.sgp.SgpBaseActivity, which can't be
 * had; only the members this app calls.
 *
 * <p>The base of the app's screens: it gives them itself as {@link #activity} and {@link #context},
 * the resource helper {@link #resourceHelper}, the settings and the signed-in user, a log, and the
 * exit prompt.</p>
 */
public class SgpBaseActivity extends Activity {

	/** This screen, for the listeners and helpers that act on it. */
	public SgpBaseActivity activity = this;

	/** This screen as the context of dialogs, toasts and helpers. */
	public Activity context = this;

	/** The resource helper: strings, drawables, layouts and ids by name, settings and the log. */
	public SgpConfig resourceHelper;

	/** The log tag of this screen: its class name. */
	protected String logTag = getClass().getSimpleName();

	/**
	 * Sets up the resource helper as soon as the screen has its context.
	 *
	 * @param newBase the context of this screen
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		resourceHelper = SgpConfig.getInstance(newBase);
	}

	/**
	 * @return the settings of the app (the same object as {@link #resourceHelper})
	 */
	public SgpConfig getConfig() {
		return SgpConfig.getInstance(this);
	}

	/**
	 * @return the signed-in user of this device
	 */
	public SgpAppBean getAppBean() {
		return SgpAppBean.getInstance(this);
	}

	/**
	 * Writes a debug line to the log under this screen's tag.
	 *
	 * @param message the text
	 */
	public void logDebug(String message) {
		Log.d(logTag, String.valueOf(message));
	}

	/**
	 * Writes an error line to the log under this screen's tag.
	 *
	 * @param message the text
	 */
	public void logError(String message) {
		Log.e(logTag, String.valueOf(message));
	}

	/**
	 * Sets the result of this screen and closes it.
	 *
	 * @param resultCode the result code, e.g. {@link #RESULT_OK}
	 * @param data the result data, or null
	 */
	protected void finishWithResult(int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}

	/**
	 * Asks whether to leave the app (string {@code SGP_MSG_CONFIRM_EXIT}); OK leaves it through
	 * {@link #exitApp()}.
	 */
	protected void confirmExit() {
		SgpUtility.showConfirmDialog(this, new SgpUtility.onDialogFinishedListener() {
			@Override
			public void onDialogFinished(int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					exitApp();
				}
			}
		}, resourceHelper.getResourceString("SGP_MSG_CONFIRM_EXIT"));
	}

	/**
	 * Leaves the app: the SDK's clean-up, then this screen closes.
	 */
	public void exitApp() {
		prepareExit();
		finish();
	}

	/**
	 * The SDK's clean-up before the app is left. This stand-in holds nothing open between calls
	 * (its settings and sign-in data are kept as they are written), so there is nothing to do.
	 */
	protected void prepareExit() {
	}
}
