package com.solrodex.smap;

import android.view.View;

final class BookMarkSlot2ClickListener implements View.OnClickListener {

	final LoadBookMarkActivity activity;
	
	BookMarkSlot2ClickListener(final LoadBookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Tapping an empty slot does nothing; when isStoryInProgress returns true a confirmation is
		// shown before loading slot 2.
		if (activity.bookmarkExists[2]) {
			if (activity.isStoryInProgress()) {
				activity.confirmBookmarkDispose(2);
			} else {
				activity.saveBookmarkToPrefs(2);
			}
		}
	}
	
}
