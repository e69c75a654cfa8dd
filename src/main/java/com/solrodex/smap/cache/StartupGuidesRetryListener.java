package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;

/**
 * Retry dialog listener for StartupGuidesListener; only the positive button acts, and other
 * buttons end the load here.
 */
class StartupGuidesRetryListener implements SgpUtility.onDialogFinishedListener {
	final StartupGuidesListener owner;
	StartupGuidesRetryListener(StartupGuidesListener owner) {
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
