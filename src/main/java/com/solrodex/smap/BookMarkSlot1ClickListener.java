package com.solrodex.smap;

import android.view.View;

final class BookMarkSlot1ClickListener implements View.OnClickListener {

	final LoadBookMarkActivity activity;
	
	BookMarkSlot1ClickListener(final LoadBookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Tapping an empty slot does nothing; when isStoryInProgress returns true a confirmation is
		// shown before loading slot 1.
		if (activity.bookmarkExists[1]) {
			if (activity.isStoryInProgress()) {
				activity.confirmBookmarkDispose(1);
			} else {
				activity.saveBookmarkToPrefs(1);
			}
		}
	}
	
}
