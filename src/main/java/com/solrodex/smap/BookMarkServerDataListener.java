package com.solrodex.smap;

import android.content.DialogInterface;

import com.solrodex.smap.api.Bookmark;

final class BookMarkServerDataListener implements DialogInterface.OnClickListener {
	
	final BookMarkSyncCallback syncCallback;

	private final Bookmark serverData;
	
	BookMarkServerDataListener(final BookMarkSyncCallback syncCallback, final Bookmark serverData) {
		this.syncCallback = syncCallback;
		this.serverData = serverData;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Server bookmarks replace the activity's in-memory ones; the stored settings are left
		// unchanged.
		syncCallback.activity.bookmarkArray = serverData.getBookmarks();

		syncCallback.activity.refreshBookmarkLabels();
	}

}
