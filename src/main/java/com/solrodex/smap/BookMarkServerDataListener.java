package com.solrodex.smap;

import android.content.DialogInterface;

import com.solrodex.smap.api.Bookmark;
import com.solrodex.smap.scenario.core.view.PrologueSettings;

final class BookMarkServerDataListener implements DialogInterface.OnClickListener {
	
	final BookMarkSyncCallback syncCallback;

	private final Bookmark serverData;
	
	BookMarkServerDataListener(final BookMarkSyncCallback syncCallback, final Bookmark serverData) {
		this.syncCallback = syncCallback;
		this.serverData = serverData;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Server bookmarks replace the activity's in-memory ones and the stored settings, with
		// their term id and date, as when only the server has bookmarks.
		syncCallback.activity.bookmarkArray = serverData.getBookmarks();
		PrologueSettings.getInstance().setBookmarkArray(serverData.getBookmarks());
		PrologueSettings.getInstance().setBookmarkTermId(serverData.getTermId());
		PrologueSettings.getInstance().setBookmarkDate(String.valueOf(serverData.getBookmarkDate()));

		syncCallback.activity.refreshBookmarkLabels();
	}

}
