package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.VerifyTask;

class PurchaseListener implements VerifyTask.VerifyListener {
	final LoadDataManager owner;
	PurchaseListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.syncGroupList();
	}
	/**
	 * Offline offers a retry dialog; online continues with syncUserSettings.
	 */
	@Override
	public void onFailure() {
		if(owner.offline) {
			SgpUtility.showDialog(owner.activity, new PurchaseRetryListener(this), owner.networkErrorMessage, (String)null, owner.retryButtonLabels);
		}else {
			owner.syncUserSettings();
		}
	}
}
