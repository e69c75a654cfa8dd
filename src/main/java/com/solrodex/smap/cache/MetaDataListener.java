package com.solrodex.smap.cache;

import com.solrodex.smap.entity.HttpCacheItem;
import com.solrodex.smap.debug.ImageLoader;

import org.apache.commons.lang.StringUtils;

class MetaDataListener implements ImageLoader.Callback {
	final LoadDataManager owner;
	MetaDataListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onResult(boolean loaded) {
		// Pending data is applied only if it loaded, the metadata response is set and the metadata
		// save succeeds; otherwise it stays pending.
		if(loaded && StringUtils.isNotEmpty(owner.mMetaDataJson)) {
			if(owner.mAuthCode == null) {
				// Falls back to the account's auth code when the response came with none.
				owner.mAuthCode = owner.mParent.getAppBean().getAuthCode();
			}
			HttpCacheItem item = new HttpCacheItem();
			item.setAuthCode(owner.mAuthCode);
			item.setKey("r2/meta_data/get/");
			item.setValue(owner.mMetaDataJson);
			if(DatabaseManager.getInstance().saveMetadata(item)) {
				owner.applyTmpData();
				owner.clearTmpData();
			}
		}
		// Runs whether or not the metadata was saved.
		if(owner.isNewVersion(owner.mVersion, owner.mParent.getConfig().getVersionCode())) {
			owner.showNewVersionDialog(owner.mParent);
		}else {
			owner.syncUserData();
		}
	}
}
