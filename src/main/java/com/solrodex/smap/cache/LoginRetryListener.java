package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;

class LoginRetryListener implements SgpUtility.onDialogFinishedListener {
	final LoginListener owner;
	LoginRetryListener(LoginListener owner) {
		this.owner = owner;
	}
	@Override
	public void onDialogFinished(int which) {
		if(which == Dialog.BUTTON_POSITIVE) {
			// Retry resumes at loadCategoryData.
			owner.owner.loadCategoryData();
		}
	}
}
