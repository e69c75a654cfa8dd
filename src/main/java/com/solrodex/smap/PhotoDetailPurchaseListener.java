/*
 * Receives the result of a photo album purchase. On success it shows a completion alert, marks the
 * chapter purchased and, unless a restore is already running, downloads the album. On failure it
 * shows the failure message.
 */
package com.solrodex.smap;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.PhotoAlbumDownloader;
import com.solrodex.smap.api.PhotoPurchaseApi;
import com.solrodex.smap.cache.LoadDataManager;

/**
 * フォトアルバム登録完了時リスナー<br>
 * 登録処理を終了する。
 */
class PhotoDetailPurchaseListener implements PhotoPurchaseApi.PurchaseListener {
	final PhotoDetailActivity activity;
	
	PhotoDetailPurchaseListener(PhotoDetailActivity activity_) {
		this.activity = activity_;
	}
	
	// CHECKSTYLE IGNORE WhitespaceAfter FOR 1 LINE
	@Override
    public void onPurchaseResult(boolean isSuccess, String defaultProductId) {
        activity.logDebug("onRegistFinished: result: " + isSuccess);
        // 登録成功
        if(isSuccess) {
            SgpUtility.showAlertDialog(
            	activity.activity, 
        		activity.resourceHelper.getResourceString("dialog_msg_purchase_complete")
    		);
            // findChapter's result is used without a null check, so the character ID and product
            // ID must match a loaded chapter.
            LoadDataManager.getInstance().findChapter(activity.characterId, defaultProductId).setPurchasedFlg(1);
            
            // The static isRestoring flag stays set until PhotoDetailRegistCallback clears it, so
            // a second success in the meantime skips the download.
            if (PhotoDetailActivity.isRestoring != true) {
                PhotoDetailActivity.isRestoring = true;
                
                PhotoAlbumDownloader photoAlbumDownloader = new PhotoAlbumDownloader(
                		activity.activity, new PhotoDetailRegistCallback(this)
                );
                photoAlbumDownloader.startDownload(defaultProductId);
            }
        } else {
        // 登録失敗
        	activity.showPurchaseFailedMessage();
        }
    }
}
