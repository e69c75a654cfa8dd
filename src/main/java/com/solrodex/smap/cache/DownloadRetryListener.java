package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;

class DownloadRetryListener implements SgpUtility.onDialogFinishedListener {
	final DownloadListener owner;
	DownloadRetryListener(DownloadListener owner) {
		this.owner = owner;
	}
	@Override
	public void onDialogFinished(int which) {
		if(which == Dialog.BUTTON_POSITIVE) {
			// Retry goes to loadStartupGuides, not to loadRootData, the step success leads to.
			owner.owner.loadStartupGuides();
		}
	}
}
