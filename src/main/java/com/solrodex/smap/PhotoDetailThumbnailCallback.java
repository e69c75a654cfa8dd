/*
 * Handles the end of a story scenario download. With a returned path, it loads the scenario list
 * on HTTP 200, or on result 803 after a short toast. It then rebuilds the still list while keeping
 * its scroll position.
 */
package com.solrodex.smap;

import android.widget.Toast;

import com.solrodex.smap.api.ScenarioDownloader;

import java.net.HttpURLConnection;

/**
 * サムネイル取得完了時コールバック
 */
class PhotoDetailThumbnailCallback implements ScenarioDownloader.DownloadListener {
	final PhotoDetailStoryClickListener storyListener;

	PhotoDetailThumbnailCallback(PhotoDetailStoryClickListener listener) {
		storyListener = listener;
	}
	
	@Override
	public void onComplete(int result, final String path,
			String scenarioId) {
		// The flag is cleared first, so a later tap can start another download even when the path
		// is null.
		PhotoDetailActivity.isDownloading = false;
		// 取得データを反映
     	if (path != null) {
 	   		if (result == HttpURLConnection.HTTP_OK) {
 	   			storyListener.adapter.activity.loadScenarioList(path);
	 	   	} else if (result == 803) {
 	   			Toast.makeText(storyListener.adapter.activity.activity, storyListener.adapter.activity.resourceHelper.getResourceString("dialog_msg_photo_detail_thmbnails"), Toast.LENGTH_SHORT).show();
 	   			storyListener.adapter.activity.loadScenarioList(path);
	 	   	}
	 	   	
	 	   	// スクロール位置を保ったまま一覧を更新
	 	   	if (storyListener.adapter.activity.photoList.getChildAt(0) != null) {
	 	   		// The first visible position and its top offset are read before setAdapter resets
	 	   		// the list, then restored. For example, row 5 scrolled 20 px up comes back at
	 	   		// index 5 with top -20.
	 	   		int index = storyListener.adapter.activity.photoList.getFirstVisiblePosition();
	 	   		int top = storyListener.adapter.activity.photoList.getChildAt(0).getTop();
	 	   		storyListener.adapter.activity.photoList.setAdapter(storyListener.adapter.activity.createStillListAdapter());
	 	   		storyListener.adapter.activity.photoList.setSelectionFromTop(index, top);
 	   		}
     	}
	}
}
