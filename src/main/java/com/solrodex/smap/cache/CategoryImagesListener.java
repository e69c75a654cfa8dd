/*
 * Callback for the category image download, which links the category data step to the thumbnail
 * step. On failure it hands the dialog to CategoryImagesRetryListener, or it bypasses the
 * remaining downloads.
 */
package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.DownloadTask;

class CategoryImagesListener implements DownloadTask.DownloadListener {
	final LoadDataManager owner;

	CategoryImagesListener(LoadDataManager owner) {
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
			SgpUtility.showDialog(owner.mParent, new CategoryImagesRetryListener(this), owner.mNonNetworkMessage, null, owner.mNonNetworkButtonList);
		}else {
			owner.syncUserData();
		}
	}
}
