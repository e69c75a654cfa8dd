package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.AlbumVerifyTask;

class PurchaseListener implements AlbumVerifyTask.VerifyListener {
	final LoadDataManager owner;
	PurchaseListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.loadNews();
	}
	/**
	 * Offline offers a retry dialog; online continues with syncUserData.
	 */
	@Override
	public void onFailure() {
		if(owner.mIsNonNetwork) {
			SgpUtility.showDialog(owner.mParent, new PurchaseRetryListener(this), owner.mNonNetworkMessage, (String)null, owner.mNonNetworkButtonList);
		}else {
			owner.syncUserData();
		}
	}
}
