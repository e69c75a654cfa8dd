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
		owner.mTmpNews = groupList;
		owner.mTmpStartupGuides = notices;
		owner.mTmpFaqs = rewards;
		owner.mMetaDataJson = sessionToken;
		// Stores the expiry time in mAuthCode, which MetaDataListener later uses as the auth code
		// for the cache.
		owner.mAuthCode = expiresTime;
		owner.mTmpFlagIds = rectangleImages;
		owner.mTmpSavedIds = squareImages;
		owner.loadCategoryData();
	}
}
