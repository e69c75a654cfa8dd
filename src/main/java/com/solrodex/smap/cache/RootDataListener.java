/*
 * Callback for the invitation image step, which is reached after the startup guides. Success moves
 * on to checkVersion, and failure is routed like the other steps, with RootDataRetryListener
 * serving the retry dialog.
 */
package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.InvitationImageTask;

class RootDataListener implements InvitationImageTask.InviteCallback {
	final LoadDataManager owner;
	RootDataListener(LoadDataManager owner) {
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
			SgpUtility.showDialog(owner.mParent, new RootDataRetryListener(this), owner.mNonNetworkMessage, null, owner.mNonNetworkButtonList);
		}else {
			owner.syncUserData();
		}
	}
}
