/*
 * Callback for the startup guide contents download; success leads to loadRootData. An error is
 * routed by the owner's offline flag alone: it goes through StartupGuidesRetryListener when
 * offline and straight to syncUserData otherwise.
 */
package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.StartupGuideContentsApi;

class StartupGuidesListener implements StartupGuideContentsApi.StartupGuideCallback {
	final LoadDataManager owner;

	StartupGuidesListener(LoadDataManager owner) {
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
			SgpUtility.showDialog(owner.mParent, new StartupGuidesRetryListener(this), owner.mNonNetworkMessage, null, owner.mNonNetworkButtonList);
		}else {
			owner.syncUserData();
		}
	}

}
