package com.solrodex.smap;

import com.solrodex.smap.api.BookmarkSyncTask;

final class LoadBookMarkCallback implements BookmarkSyncTask.BookmarkSyncListener {

	final LoadBookMarkActivity activity;

	LoadBookMarkCallback(final LoadBookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(int state, String msg, String arg) {
		// Clears the pending-save flag before starting the downloaded scenario, whatever the outcome.
		activity.saveRequested = false;
		activity.restartWithPath(msg);
	}
	
}
