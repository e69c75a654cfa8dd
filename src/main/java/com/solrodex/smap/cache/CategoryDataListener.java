/*
 * Callback for the category data download. Success moves the load sequence on to category images;
 * failure either offers a retry of this same step or skips ahead to the user data sync.
 */
package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.ContentDownloadTask;

class CategoryDataListener implements ContentDownloadTask.ContentCallback {
	final LoadDataManager owner;
	CategoryDataListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.loadCategoryImages();
	}
	/**
	 * Offline offers a retry dialog; online continues with syncUserData.
	 */
	@Override
	public void onFailure() {
		if(owner.mIsNonNetwork) {
			SgpUtility.showDialog(owner.mParent, new CategoryDataRetryListener(this), owner.mNonNetworkMessage, null, owner.mNonNetworkButtonList);
		}else {
			owner.syncUserData();
		}
	}
}
