package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.StartupGuideContentsApi;

class DownloadListener implements StartupGuideContentsApi.StartupGuideCallback {
	final LoadDataManager owner;

	DownloadListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.loadRootData();
	}
	/**
	 * Same pattern as the other listeners: dialog when offline, else continue with
	 * syncUserData.
	 */
	@Override
	public void onError(int code) {
		if(owner.mIsNonNetwork) {
			SgpUtility.showDialog(owner.mParent, new DownloadRetryListener(this), owner.mNonNetworkMessage, (String)null, owner.mNonNetworkButtonList);
		}else {
			owner.syncUserData();
		}
	}

}
