package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.ContentLoader;

class LoginListener implements ContentLoader.ContentCallback {
	final LoadDataManager owner;
	LoginListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.syncCategoryItems();
	}
	/**
	 * Offline offers a retry dialog; online continues with syncUserSettings.
	 */
	@Override
	public void onFailure() {
		if(owner.offline) {
			SgpUtility.showDialog(owner.activity, new LoginRetryListener(this), owner.networkErrorMessage, (String)null, owner.retryButtonLabels);
		}else {
			owner.syncUserSettings();
		}
	}
}
