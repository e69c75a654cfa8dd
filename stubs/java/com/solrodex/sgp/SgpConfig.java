package com.solrodex.sgp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * Stand-in for the maker's platform SDK class com.solrodex.sgp.SgpConfig, which can't be had;
 * only the members this app calls.
 *
 * <p>The app's settings and resources, read by name: settings are string resources (for instance
 * {@code layer_count}, {@code db_name}, and the SDK's own {@code sgp_*} names in
 * res/values/sgp_strings.xml), drawables, layouts and ids are looked up in the app's package.
 * It also writes the app's log. The screens hold it as their resource helper
 * ({@code SgpBaseActivity.resourceHelper}).</p>
 */
public class SgpConfig {

	/** The instance of the running application. */
	private static SgpConfig instance;

	/** The application context. */
	private final Context context;

	/**
	 * @param context any context of the app
	 */
	private SgpConfig(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Returns the settings of the app.
	 *
	 * @param context any context of the app
	 * @return the instance of the running application
	 */
	public static synchronized SgpConfig getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SgpConfig(context);
		}
		return instance;
	}

	/**
	 * Returns a string resource of the app by its name.
	 *
	 * @param name the resource name, e.g. {@code "layer_count"}
	 * @return its text, or null when the app has no string of that name
	 */
	public String getResourceString(String name) {
		int id = getIdentifier(name, "string");
		if (id == 0) {
			return null;
		}
		return context.getString(id);
	}

	/**
	 * Returns the id of a resource of the app by its name and type.
	 *
	 * @param name the resource name
	 * @param type the resource type, e.g. {@code "id"}, {@code "drawable"}, {@code "raw"}
	 * @return the resource id, or 0 when there is none
	 */
	public int getIdentifier(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Returns the id of a layout of the app by its name.
	 *
	 * @param name the layout name
	 * @return the layout id, or 0 when there is none
	 */
	public int getLayoutId(String name) {
		return getIdentifier(name, "layout");
	}

	/**
	 * Returns a drawable of the app by its name.
	 *
	 * @param name the drawable name
	 * @return the drawable, or null when the app has none of that name
	 */
	public Drawable getDrawable(String name) {
		int id = getIdentifier(name, "drawable");
		if (id == 0) {
			return null;
		}
		return context.getResources().getDrawable(id);
	}

	/**
	 * Returns the app's identifier on the platform, sent with every server call
	 * (string {@code sgp_identifier}).
	 *
	 * @return the identifier
	 */
	public String getIdentifier() {
		return getResourceString("sgp_identifier");
	}

	/**
	 * Returns the base URL of the game server (string {@code sgp_api_base_url}); it ends with "/"
	 * and the API paths are appended to it.
	 *
	 * @return the base URL
	 */
	public String getApiBaseUrl() {
		return getResourceString("sgp_api_base_url");
	}

	/**
	 * Returns the kind of server the app talks to (string {@code sgp_server_type}):
	 * 0 production, 1 staging, 2 development.
	 *
	 * @return the server type
	 */
	public int getServerType() {
		return Integer.parseInt(getResourceString("sgp_server_type"));
	}

	/**
	 * Tells whether this is a debug build of the app (string {@code sgp_debug}).
	 *
	 * @return true for a debug build
	 */
	public boolean isDebug() {
		return Boolean.parseBoolean(getResourceString("sgp_debug"));
	}

	/**
	 * Returns the URL of the app's opening movie (string {@code sgp_opening_movie_url}).
	 *
	 * @return the URL, or null when the app has no opening movie
	 */
	public String getOpeningMovieUrl() {
		return getResourceString("sgp_opening_movie_url");
	}

	/**
	 * Returns the name of the request header that carries the user agent to the game server
	 * (string {@code sgp_user_agent_header_name}).
	 *
	 * @return the header name
	 */
	public String getUserAgentHeaderName() {
		return getResourceString("sgp_user_agent_header_name");
	}

	/**
	 * Returns the app's name as the launcher shows it.
	 *
	 * @return the app's label
	 */
	public String getAppName() {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Returns the version code of the installed app.
	 *
	 * @return the version code
	 */
	public int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	/**
	 * Returns the version name of the installed app.
	 *
	 * @return the version name
	 */
	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	/**
	 * Writes a debug line to the log.
	 *
	 * @param tag the log tag
	 * @param message the text (null is written as "null")
	 */
	public void logDebug(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	/**
	 * Writes an error line to the log.
	 *
	 * @param tag the log tag
	 * @param message the text (null is written as "null")
	 */
	public void logError(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	/**
	 * @return the package information of this app
	 */
	private PackageInfo getPackageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app always finds its own package.
			throw new IllegalStateException(e);
		}
	}
}
