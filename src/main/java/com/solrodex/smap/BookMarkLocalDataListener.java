/*
 * Keeps the local bookmarks when the sync dialog offers a choice. It uploads the activity's
 * bookmark array with a fresh timestamp. It then records the terminal id, the array and that same
 * timestamp in the shared settings, and refreshes the slot labels.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

import com.solrodex.smap.api.BookmarkRegistApi;
import com.solrodex.smap.scenario.core.view.PrologueSettings;

final class BookMarkLocalDataListener implements DialogInterface.OnClickListener {

	final BookMarkSyncCallback syncCallback;
	
	BookMarkLocalDataListener(final BookMarkSyncCallback syncCallback) {
		this.syncCallback = syncCallback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// One timestamp is read, so the date sent to the server and the date stored locally are
		// the same value.
		long bookmarkDate = System.currentTimeMillis();

		BookmarkRegistApi registApi = new BookmarkRegistApi(syncCallback.activity);
		registApi.registerBookmarks(null, syncCallback.activity.bookmarkArray, String.valueOf(bookmarkDate));

		PrologueSettings.getInstance().setBookmarkTermId(syncCallback.activity.getAppBean().getTerminalId());
		PrologueSettings.getInstance().setBookmarkArray(syncCallback.activity.bookmarkArray);
		PrologueSettings.getInstance().setBookmarkDate(String.valueOf(bookmarkDate));
		
		syncCallback.activity.refreshBookmarkLabels();
	}
}
