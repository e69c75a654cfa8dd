package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;

class SyncRetryListener implements SgpUtility.onDialogFinishedListener {
	final SyncListener owner;
	SyncRetryListener(SyncListener owner) {
		this.owner = owner;
	}
	@Override
	public void onDialogFinished(int which) {
		if(which == Dialog.BUTTON_POSITIVE) {
			// Retry resumes at loadCategoryImages.
			owner.owner.loadCategoryImages();
		}
	}
}
