package com.solrodex.sgp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.util.UUID;

/**
 * Stand-in for the maker's platform SDK class com.solrodex.sgp.SgpAppBean, which can't be had;
 * only the members this app calls.
 *
 * <p>A plain sign-in: the auth code (the credential sent to the game server), the terminal id
 * and the invite code of this user are created once on this device and kept in the app's
 * SharedPreferences (see {@link SgpUtility#saveData}); it also gives the storage path and the
 * resource URL.</p>
 */
public class SgpAppBean {

	/** The instance of the running application. */
	private static SgpAppBean instance;

	/** The application context. */
	private final Context context;

	/**
	 * @param context any context of the app
	 */
	private SgpAppBean(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Returns the signed-in user of this device.
	 *
	 * @param context any context of the app
	 * @return the instance of the running application
	 */
	public static synchronized SgpAppBean getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SgpAppBean(context);
		}
		return instance;
	}

	/**
	 * @return the settings of the app
	 */
	public SgpConfig getConfig() {
		return SgpConfig.getInstance(context);
	}

	/**
	 * Returns the auth code of this user, created on first use and kept.
	 *
	 * @return the auth code
	 */
	public String getAuthCode() {
		return getOrCreate(SgpUtility.KEY_AUTH_CODE, UUID.randomUUID().toString().replace("-", ""));
	}

	/**
	 * Returns the id of this terminal (this install on this device), created on first use and kept.
	 *
	 * @return the terminal id
	 */
	public String getTerminalId() {
		return getOrCreate(SgpUtility.KEY_TERMINAL_ID, UUID.randomUUID().toString());
	}

	/**
	 * Returns this user's invite code (the code friends enter), created on first use and kept.
	 *
	 * @return the invite code, eight upper-case letters and digits
	 */
	public String getInviteCode() {
		return getOrCreate(SgpUtility.KEY_INVITE_CODE,
				UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase());
	}

	/**
	 * Returns the path of the external storage (the SD card), without a trailing "/".
	 *
	 * @return the path
	 */
	public String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Returns the URL the app's images and data files are fetched from
	 * (string {@code sgp_resource_url}).
	 *
	 * @return the resource URL
	 */
	public String getResourceUrl() {
		return getConfig().getResourceString("sgp_resource_url");
	}

	/**
	 * Returns a kept value, or keeps and returns the given new one when there is none yet.
	 *
	 * @param key the key in the SDK's preferences
	 * @param newValue the value to keep when none is kept
	 * @return the kept value
	 */
	private synchronized String getOrCreate(String key, String newValue) {
		SharedPreferences prefs = SgpUtility.getSavedData(context);
		String value = prefs.getString(key, null);
		if (value == null) {
			value = newValue;
			prefs.edit().putString(key, value).commit();
		}
		return value;
	}
}
