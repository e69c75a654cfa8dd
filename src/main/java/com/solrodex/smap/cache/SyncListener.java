package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.DownloadTask;

class SyncListener implements DownloadTask.DownloadCallback {
	final LoadDataManager owner;

	SyncListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.syncGroupItems();
	}
	/**
	 * Offline offers a retry dialog; online continues with syncUserSettings.
	 */
	@Override
	public void onFailure() {
		if(owner.offline) {
			SgpUtility.showDialog(owner.activity, new SyncRetryListener(this), owner.networkErrorMessage, (String)null, owner.retryButtonLabels);
		}else {
			owner.syncUserSettings();
		}
	}
}
