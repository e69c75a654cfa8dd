package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.InvitationImageTask;

class NetworkListener implements InvitationImageTask.InviteCallback {
	final LoadDataManager owner;
	NetworkListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.checkVersion();
	}
	@Override
	public void onFailure() {
		// Offline shows a retry dialog; online continues with syncUserData.
		if(owner.mIsNonNetwork) {
			SgpUtility.showDialog(owner.mParent, new NetworkRetryListener(this), owner.mNonNetworkMessage, (String)null, owner.mNonNetworkButtonList);
		}else {
			owner.syncUserData();
		}
	}
}
