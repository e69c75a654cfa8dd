package com.solrodex.smap.cache;

import com.solrodex.smap.entity.MetaDataRequest;
import com.solrodex.smap.debug.ImageLoader;

import org.apache.commons.lang.StringUtils;

class MetaDataListener implements ImageLoader.LoadCallback {
	final LoadDataManager owner;
	MetaDataListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onResult(boolean loaded) {
		// Pending data is applied only if it loaded, the session token is set and the metadata
		// save succeeds; otherwise it stays pending.
		if(loaded && StringUtils.isNotEmpty(owner.sessionToken)) {
			if(owner.serverTime == null) {
				// Falls back to the account's auth code when no expiry time was received.
				owner.serverTime = owner.activity.getAccount().getAuthCode();
			}
			MetaDataRequest request = new MetaDataRequest();
			request.setAuthCode(owner.serverTime);
			request.setKey("r2/meta_data/get/");
			request.setValue(owner.sessionToken);
			if(DatabaseManager.getInstance().saveMetadata(request)) {
				owner.applyPendingData();
				owner.clearPendingData();
			}
		}
		// Runs whether or not the metadata was saved.
		if(owner.findCategory(owner.currentVersion, owner.activity.getAppInfo().getVersion())) {
			owner.continueLoad(owner.activity);
		}else {
			owner.syncUserSettings();
		}
	}
}
