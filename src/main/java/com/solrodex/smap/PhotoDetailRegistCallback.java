package com.solrodex.smap;

import com.solrodex.smap.api.PhotoAlbumDownloader;

/**
 * リストア完了時リスナ<br>
 * 画面の表示内容を変更
 */
class PhotoDetailRegistCallback implements PhotoAlbumDownloader.DownloadListener {
	
	final PhotoDetailPurchaseListener purchaseListener;
	
	PhotoDetailRegistCallback(PhotoDetailPurchaseListener listener) {
		purchaseListener = listener;
	}

	// CHECKSTYLE IGNORE WhitespaceAfter FOR 1 LINE
	@Override
	public void onResult(int result, String path, String albumId) {
		// The flag is cleared first, so the next purchase can restore even if this result has no
		// data.
		PhotoDetailActivity.isRestoring = false;
		// 取得データを反映して一覧を更新
     	if (path != null) {
     		// Data is loaded only when a path came back; the progress dialog is closed
     		// either way.
     		purchaseListener.activity.loadAlbumList(path);
     		purchaseListener.activity.photoList.setAdapter(purchaseListener.activity.createAlbumListAdapter());
         }
     	purchaseListener.activity.dismissProgressDialog();
	}
}
