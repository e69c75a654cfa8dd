package com.solrodex.smap.debug;

import com.solrodex.smap.BaseActivity;

/**
 * Migration of the unread marks kept by earlier versions of the app, run once at the start of
 * every data migration (DataMigrator).
 */
final class UnreadUtils {

	private UnreadUtils() {
	}

	/**
	 * Migrates the unread marks once. The unread marks now travel with the user data (read flags
	 * of episodes, stills, news and mails), so nothing is left to move: the migration is recorded
	 * as done.
	 *
	 * @param activity the screen the migration runs on
	 */
	static void migrateUnread(BaseActivity activity) {
		AppPreferences prefs = AppPreferences.getInstance();
		// Once the flag is set it is never cleared here, so later calls do nothing.
		if (!prefs.hasUnreadMigrationFlag()) {
			prefs.setMigrateUnreadFlag();
		}
	}
}
