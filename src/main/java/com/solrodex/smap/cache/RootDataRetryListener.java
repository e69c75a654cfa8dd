/*
 * Receives the button chosen in the root data retry dialog. Only the positive button reruns the
 * step; any other button leaves the load sequence stopped there.
 */
package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;

class RootDataRetryListener implements SgpUtility.onDialogFinishedListener {
	final RootDataListener owner;
	RootDataRetryListener(RootDataListener owner) {
		this.owner = owner;
	}
	@Override
	public void onDialogFinished(int which) {
		if(which == Dialog.BUTTON_POSITIVE) {
			// Retry resumes at loadRootData.
			owner.owner.loadRootData();
		}
	}
}
