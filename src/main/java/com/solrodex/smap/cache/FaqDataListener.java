package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.ButtonImageTask;

/**
 * Result of the FAQ button image step of the load: goes on with the FAQ pages; on an error offers
 * a retry of the images when offline, else skips to the user data sync.
 */
class FaqDataListener implements ButtonImageTask.ButtonCallback, SgpUtility.onDialogFinishedListener {
	final LoadDataManager owner;
	FaqDataListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.loadFaqs();
	}
	@Override
	public void onFailure() {
		if(owner.mIsNonNetwork) {
			// Passes itself as the dialog listener, so the retry button reruns this image step
			// instead of going on to the FAQ pages.
			SgpUtility.showDialog(owner.mParent, this, owner.mNonNetworkMessage, null, owner.mNonNetworkButtonList);
		}else {
			owner.syncUserData();
		}
	}
	/** Retry button of the error dialog. */
	@Override
	public void onDialogFinished(int which) {
		// Any other button does nothing, so the load stops at this step.
		if(which == Dialog.BUTTON_POSITIVE) {
			owner.loadFaqData();
		}
	}
}
