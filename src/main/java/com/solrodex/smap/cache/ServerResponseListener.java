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
	public void onMetaDataLoaded(List<CharacterItem> characters, Invitation rootData,
			List<NewsItem> news, List<StartupGuideItem> startupGuides,
			List<FaqItem> faqs, String appId, String version,
			List<String> typeOneIds, String metaDataJson, String authCode,
			List<String> lastNameNgWords, List<String> firstNameNgWords) {
		owner.mTmpAppId = appId;
		owner.mTmpVersion = version;
		owner.mTmpCategories = characters;
		owner.mTmpRootData = rootData;
		owner.mTmpNews = news;
		owner.mTmpStartupGuides = startupGuides;
		owner.mTmpFaqs = faqs;
		owner.mMetaDataJson = metaDataJson;
		// Stores the auth code the metadata was requested with, which MetaDataListener later uses
		// as the auth code for the cache.
		owner.mAuthCode = authCode;
		owner.mTmpFirstNameNgWords = firstNameNgWords;
		owner.mTmpLastNameNgWords = lastNameNgWords;
		owner.loadCategoryData();
	}
}
