package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.NewsDownloader;

/**
 * Result of the news step of the load: goes on with the FAQ button images; on an error offers a
 * retry of the news when offline, else skips to the user data sync.
 */
class NewsListener implements NewsDownloader.DownloadCallback, SgpUtility.onDialogFinishedListener {
	final LoadDataManager owner;
	NewsListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.loadFaqData();
	}
	@Override
	public void onError(int status) {
		if(owner.mIsNonNetwork) {
			// Passes itself as the dialog listener, so a retry fetches the news again; the status
			// code is not used.
			SgpUtility.showDialog(owner.mParent, this, owner.mNonNetworkMessage, null, owner.mNonNetworkButtonList);
		}else {
			owner.syncUserData();
		}
	}
	/** Retry button of the error dialog. */
	@Override
	public void onDialogFinished(int which) {
		// Any other button does nothing, so the load stays stopped at this step.
		if(which == Dialog.BUTTON_POSITIVE) {
			owner.loadNews();
		}
	}
}
