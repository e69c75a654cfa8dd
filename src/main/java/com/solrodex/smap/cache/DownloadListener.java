package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.StartupGuideInfo;

class DownloadListener implements StartupGuideInfo.StartupGuideCallback {
	final LoadDataManager owner;

	DownloadListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.syncCurrentConfig();
	}
	/**
	 * Same pattern as the other listeners: dialog when offline, else continue with
	 * syncUserSettings.
	 */
	@Override
	public void onError(int code) {
		if(owner.offline) {
			SgpUtility.showDialog(owner.activity, new DownloadRetryListener(this), owner.networkErrorMessage, (String)null, owner.retryButtonLabels);
		}else {
			owner.syncUserSettings();
		}
	}

}
