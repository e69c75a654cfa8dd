package com.solrodex.sgp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

/**
 * Stand-in for the maker's platform SDK class com.solrodex.sgp.SgpUtility, which can't be had;
 * only the members this app calls.
 *
 * <p>Static helpers: the display size, toasts, alert and confirm dialogs, the network state,
 * the user agent, and the sign-in data kept on this device.</p>
 */
public class SgpUtility {

	/** Name of the SharedPreferences file that keeps the sign-in data. */
	private static final String SAVED_DATA = "sgp_saved_data";
	/** Key of the auth code in {@link #SAVED_DATA}. */
	static final String KEY_AUTH_CODE = "auth_code";
	/** Key of the terminal id in {@link #SAVED_DATA}. */
	static final String KEY_TERMINAL_ID = "terminal_id";
	/** Key of the invite code in {@link #SAVED_DATA}. */
	static final String KEY_INVITE_CODE = "invite_code";

	/**
	 * Called when a dialog of this class is closed.
	 */
	public interface onDialogFinishedListener {

		/**
		 * @param which the button that closed the dialog: {@link DialogInterface#BUTTON_POSITIVE}
		 *        (-1) for the first (OK), {@link DialogInterface#BUTTON_NEGATIVE} for the second,
		 *        {@link DialogInterface#BUTTON_NEUTRAL} for the third
		 */
		void onDialogFinished(int which);
	}

	/** Static helpers only. */
	private SgpUtility() {
	}

	/**
	 * Returns the width of the display.
	 *
	 * @param context any context
	 * @return the width in pixels
	 */
	public static int getDisplayWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	/**
	 * Returns the height of the display.
	 *
	 * @param context any context
	 * @return the height in pixels
	 */
	public static int getDisplayHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	/**
	 * Shows a message as a toast.
	 *
	 * @param context any context
	 * @param message the text
	 */
	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows a message in a dialog with an OK button.
	 *
	 * @param context the activity that shows it
	 * @param message the text
	 */
	public static void showAlertDialog(Context context, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Shows a question in a dialog with OK and Cancel buttons.
	 *
	 * @param activity the activity that shows it
	 * @param listener told which button closed the dialog
	 * @param message the question
	 */
	public static void showConfirmDialog(Activity activity, onDialogFinishedListener listener, String message) {
		String[] buttons = {activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel)};
		showDialog(activity, listener, message, null, buttons);
	}

	/**
	 * Shows a dialog with up to three buttons.
	 *
	 * @param activity the activity that shows it
	 * @param listener told which button closed the dialog (may be null)
	 * @param message the text
	 * @param title the title, or null for none
	 * @param buttons the labels of the first (positive), second (negative) and third (neutral)
	 *        button; null or empty gives one OK button
	 */
	public static void showDialog(Activity activity, onDialogFinishedListener listener, String message,
			String title, String[] buttons) {
		AlertDialog.Builder builder = createBuilder(activity, message, title);
		DialogInterface.OnClickListener onClick = toClickListener(listener);
		if (buttons == null || buttons.length == 0) {
			builder.setPositiveButton(android.R.string.ok, onClick);
		} else {
			builder.setPositiveButton(buttons[0], onClick);
			if (buttons.length > 1) {
				builder.setNegativeButton(buttons[1], onClick);
			}
			if (buttons.length > 2) {
				builder.setNeutralButton(buttons[2], onClick);
			}
		}
		builder.show();
	}

	/**
	 * Creates, without showing it, a dialog with a message and an OK button.
	 *
	 * @param activity the activity that will show it
	 * @param listener told when the dialog is closed (may be null)
	 * @param message the text
	 * @param title the title, or null for none
	 * @return the dialog
	 */
	public static AlertDialog createAlertDialog(Activity activity, onDialogFinishedListener listener,
			String message, String title) {
		return createBuilder(activity, message, title)
				.setPositiveButton(android.R.string.ok, toClickListener(listener))
				.create();
	}

	/**
	 * Tells whether the device has a network connection.
	 *
	 * @param context any context
	 * @return true when connected
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Returns the user agent the app sends to the game server:
	 * {@code <package>/<version name> (Linux; Android <release>; <model>)}.
	 *
	 * @param context any context of the app
	 * @return the user agent
	 */
	public static String getUserAgent(Context context) {
		return context.getPackageName() + "/" + SgpConfig.getInstance(context).getVersionName()
				+ " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/**
	 * Keeps or forgets the sign-in data of this device. A forgotten value is created anew on its
	 * next use (see {@link SgpAppBean}).
	 *
	 * @param context any context of the app
	 * @param data the value to keep, or null to forget it
	 * @param account true for the account's auth code, false for the terminal id
	 */
	public static void saveData(Context context, String data, boolean account) {
		String key = account ? KEY_AUTH_CODE : KEY_TERMINAL_ID;
		SharedPreferences.Editor editor = getSavedData(context).edit();
		if (data == null) {
			editor.remove(key);
		} else {
			editor.putString(key, data);
		}
		editor.commit();
	}

	/**
	 * @param context any context of the app
	 * @return the SharedPreferences that keep the sign-in data
	 */
	static SharedPreferences getSavedData(Context context) {
		return context.getSharedPreferences(SAVED_DATA, Context.MODE_PRIVATE);
	}

	/**
	 * @param context any context
	 * @return the metrics of the display
	 */
	private static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * @param activity the activity that shows the dialog
	 * @param message the text
	 * @param title the title, or null for none
	 * @return a builder for a dialog that only a button closes
	 */
	private static AlertDialog.Builder createBuilder(Activity activity, String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false);
		if (title != null) {
			builder.setTitle(title);
		}
		return builder;
	}

	/**
	 * @param listener the listener to tell, or null
	 * @return a button listener that hands the pressed button on
	 */
	private static DialogInterface.OnClickListener toClickListener(final onDialogFinishedListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onDialogFinished(which);
				}
			}
		};
	}
}
