/*
 * Dialog button handler that loads the bookmark slot fixed at construction through the activity's
 * saveBookmarkToPrefs, whatever button index arrives in which.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

final class BookMarkDialogClickListener implements DialogInterface.OnClickListener {

	final LoadBookMarkActivity activity;

	private final int slot;
	
	BookMarkDialogClickListener(final LoadBookMarkActivity activity, int slot) {
		this.activity = activity;
		this.slot = slot;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveBookmarkToPrefs(slot);
	}

	
}
