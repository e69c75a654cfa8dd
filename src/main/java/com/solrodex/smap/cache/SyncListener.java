package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.DownloadTask;

class SyncListener implements DownloadTask.DownloadListener {
	final LoadDataManager owner;

	SyncListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.loadCategoryThumbnails();
	}
	/**
	 * Offline offers a retry dialog; online continues with syncUserData.
	 */
	@Override
	public void onFailure() {
		if(owner.mIsNonNetwork) {
			SgpUtility.showDialog(owner.mParent, new SyncRetryListener(this), owner.mNonNetworkMessage, (String)null, owner.mNonNetworkButtonList);
		}else {
			owner.syncUserData();
		}
	}
}
