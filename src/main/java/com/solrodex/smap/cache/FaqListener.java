package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.FaqLoader;

/**
 * Result of the FAQ page step of the load: goes on with the startup guide button images; on an
 * error offers a retry of the pages when offline, else skips to the user data sync.
 */
class FaqListener implements FaqLoader.FaqCallback, SgpUtility.onDialogFinishedListener {
	final LoadDataManager owner;
	FaqListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.loadStartupGuideData();
	}
	@Override
	public void onFailure(int statusCode) {
		if(owner.mIsNonNetwork) {
			// Passes itself as the dialog listener, so a retry reloads the FAQ pages, not the
			// image step that came before them.
			SgpUtility.showDialog(owner.mParent, this, owner.mNonNetworkMessage, null, owner.mNonNetworkButtonList);
		}else {
			owner.syncUserData();
		}
	}
	/** Retry button of the error dialog. */
	@Override
	public void onDialogFinished(int which) {
		// Any other button does nothing, so the load goes no further from here.
		if(which == Dialog.BUTTON_POSITIVE) {
			owner.loadFaqs();
		}
	}
}
