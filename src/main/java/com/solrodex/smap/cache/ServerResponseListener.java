package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.MetaDataInfo;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.entity.FaqItem;
import com.solrodex.smap.entity.Invitation;
import com.solrodex.smap.entity.NewsItem;
import com.solrodex.smap.entity.StartupGuideItem;

import java.util.List;

/**
 * Receives the metadata response and stages every value in the owner's pending fields; nothing is
 * applied until syncCategories proceeds.
 */
class ServerResponseListener implements
		MetaDataInfo.MetaDataCallback {
	final LoadDataManager owner;

	ServerResponseListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onError(int code) {
		// Offline, an error asks the user to retry; online, the load skips ahead to
		// syncUserSettings.
		if(owner.offline) {
			SgpUtility.showDialog(owner.activity, new ServerRetryListener(this), owner.networkErrorMessage, (String)null, owner.retryButtonLabels);
		}else {
			owner.syncUserSettings();
		}
	}
	@Override
	public void onMetaDataLoaded(List<CharacterItem> items, Invitation config,
			List<NewsItem> groupList, List<StartupGuideItem> notices,
			List<FaqItem> rewards, String userId, String version,
			List<String> roundImages, String sessionToken, String expiresTime,
			List<String> squareImages, List<String> rectangleImages) {
		owner.pendingUserId = userId;
		owner.pendingVersion = version;
		owner.pendingItems = items;
		owner.pendingConfig = config;
		owner.pendingGroupList = groupList;
		owner.pendingNotices = notices;
		owner.pendingRewards = rewards;
		owner.sessionToken = sessionToken;
		// Stores the expiry time in serverTime, which MetaDataListener later uses as the auth code
		// for the cache.
		owner.serverTime = expiresTime;
		owner.pendingFlagIds = squareImages;
		owner.pendingSavedIds = rectangleImages;
		owner.syncCategories();
	}
}
