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
 * applied until loadCategoryData proceeds.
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
		// syncUserData.
		if(owner.mIsNonNetwork) {
			SgpUtility.showDialog(owner.mParent, new ServerRetryListener(this), owner.mNonNetworkMessage, null, owner.mNonNetworkButtonList);
		}else {
			owner.syncUserData();
		}
	}
	@Override
	public void onMetaDataLoaded(List<CharacterItem> items, Invitation config,
			List<NewsItem> groupList, List<StartupGuideItem> notices,
			List<FaqItem> rewards, String userId, String version,
			List<String> roundImages, String sessionToken, String expiresTime,
			List<String> squareImages, List<String> rectangleImages) {
		owner.mTmpAppId = userId;
		owner.mTmpVersion = version;
		owner.mTmpCategories = items;
		owner.mTmpRootData = config;
		owner.mTmpGameItem = groupList;
		owner.mTmpEvent = notices;
		owner.mTmpReward = rewards;
		owner.mToken = sessionToken;
		// Stores the expiry time in mServerTime, which MetaDataListener later uses as the auth code
		// for the cache.
		owner.mServerTime = expiresTime;
		owner.mTmpChrIds = rectangleImages;
		owner.mTmpSavedIds = squareImages;
		owner.loadCategoryData();
	}
}
