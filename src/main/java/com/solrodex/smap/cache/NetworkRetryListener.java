package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;

class NetworkRetryListener implements SgpUtility.onDialogFinishedListener {
	final NetworkListener owner;
	NetworkRetryListener(NetworkListener owner) {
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
