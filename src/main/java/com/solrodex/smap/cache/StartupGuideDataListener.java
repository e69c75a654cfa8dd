package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.StartupImageTask;

/**
 * Result of the startup guide button image step of the load: goes on with the guide pages; on an
 * error offers a retry of the images when offline, else skips to the user data sync.
 */
class StartupGuideDataListener implements StartupImageTask.StartupImageCallback, SgpUtility.onDialogFinishedListener {
	final LoadDataManager owner;
	StartupGuideDataListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.loadStartupGuides();
	}
	@Override
	public void onError() {
		if(owner.mIsNonNetwork) {
			// Passes itself as the dialog listener, so a retry reloads the guide button images;
			// onError gives no code to tell errors apart.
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
			owner.loadStartupGuideData();
		}
	}
}
