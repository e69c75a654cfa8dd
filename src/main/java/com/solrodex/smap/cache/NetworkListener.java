package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.InviteLoader;

class NetworkListener implements InviteLoader.InviteCallback {
	final LoadDataManager owner;
	NetworkListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.loadSgpOrFinish();
	}
	@Override
	public void onFailure() {
		// Offline shows a retry dialog; online continues with syncUserSettings.
		if(owner.offline) {
			SgpUtility.showDialog(owner.activity, new NetworkRetryListener(this), owner.networkErrorMessage, (String)null, owner.retryButtonLabels);
		}else {
			owner.syncUserSettings();
		}
	}
}
