package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;

/**
 * Retry button of the album thumbnail step's error dialog: runs that step again.
 */
class CategoryThumbnailsRetryListener implements SgpUtility.onDialogFinishedListener {
	final CategoryThumbnailsListener owner;
	CategoryThumbnailsRetryListener(CategoryThumbnailsListener owner) {
		this.owner = owner;
	}
	@Override
	public void onDialogFinished(int which) {
		// Any other button only closes the dialog, so news is never loaded on this path.
		if(which == Dialog.BUTTON_POSITIVE) {
			// Retry resumes at loadCategoryThumbnails.
			owner.owner.loadCategoryThumbnails();
		}
	}
}
