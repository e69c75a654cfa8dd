/*
 * Callback for thumbnail verification. Success leads on to loadNews. Failure either shows a dialog
 * served by CategoryThumbnailsRetryListener or, when online, goes straight to syncUserData and
 * never reaches loadNews.
 */
package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.AlbumVerifyTask;

class CategoryThumbnailsListener implements AlbumVerifyTask.VerifyListener {
	final LoadDataManager owner;
	CategoryThumbnailsListener(LoadDataManager owner) {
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
			SgpUtility.showDialog(owner.mParent, new CategoryThumbnailsRetryListener(this), owner.mNonNetworkMessage, null, owner.mNonNetworkButtonList);
		}else {
			owner.syncUserData();
		}
	}
}
