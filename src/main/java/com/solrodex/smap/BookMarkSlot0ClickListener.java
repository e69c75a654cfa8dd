package com.solrodex.smap;

import android.view.View;

final class BookMarkSlot0ClickListener implements View.OnClickListener {

	final LoadBookMarkActivity activity;
	
	BookMarkSlot0ClickListener(final LoadBookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Tapping an empty slot does nothing; when isStoryInProgress returns true a confirmation is
		// shown before loading slot 0.
		if (activity.bookmarkExists[0]) {
			if (activity.isStoryInProgress()) {
				activity.confirmBookmarkDispose(0);
			} else {
				activity.saveBookmarkToPrefs(0);
			}
		}
	}

	
}
