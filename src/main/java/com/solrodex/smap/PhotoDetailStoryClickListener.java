/*
 * Handles a tap on a story still. Only stills whose lock flag is nonzero and that are not unlocked
 * react. With a cached thumbnail the enlarged photo opens; otherwise the scenario is downloaded
 * once and PhotoDetailThumbnailCallback reloads the list.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.smap.api.ScenarioDownloader;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.entity.ScenarioStillItem;

/**
 * フォト詳細画面ストーリーアイテムクリック時イベント
 */
class PhotoDetailStoryClickListener implements View.OnClickListener{
	final PhotoDetailActivity.PhotoListAdapter adapter;
	
	PhotoDetailStoryClickListener(PhotoDetailActivity.PhotoListAdapter adapter_) {
		this.adapter = adapter_;
	}
	
	@Override
	public void onClick(View v) {
		ScenarioStillItem item = adapter.items.get(Integer.parseInt(v.getTag().toString()));
		if (item.getLockFlg() != 0 && !item.isUnlocked()) {
			// サムネイルキャッシュを確認
			byte[] still = ImageLoader.loadCachedFile(adapter.context, item.getImageName(), adapter.activity.getCacheDir().getAbsolutePath() + "/stillCache/Thumbnail/");
            
	        if (still == null) {
	    		// キャッシュが無い場合はサムネイルを取得
	    		if (!PhotoDetailActivity.isDownloading) {
	    			// The static isDownloading flag blocks further downloads until
	    			// PhotoDetailThumbnailCallback clears it on completion.
	    			PhotoDetailActivity.isDownloading = true;
			    	ScenarioDownloader api = new ScenarioDownloader(adapter.activity.activity, new PhotoDetailThumbnailCallback(this));
			    	api.start(item.getScenarioProductId());
	    		}
	        } else {
	    		// Passes the still ID, character ID, title, lines and image file name with still
	    		// type "story". The unread flag is set to 1 after the screen starts.
	    		Intent intent = new Intent(adapter.activity.getApplicationContext(), PhotoEnlargeActivity.class);
	    		intent.putExtra("still_type", "story");
	    		intent.putExtra("photo_still_id", item.getStillId());
	    		intent.putExtra("photo_character_id", adapter.activity.characterId);
	    		intent.putExtra("photo_title", item.getStillTitle());
	    		intent.putExtra("photo_message", item.getLines());
	    		intent.putExtra("photo_file_name", item.getImageName());
	    		adapter.activity.startActivity(intent);
	    		item.setUnReadFlg(1);
	        }
		}
	}
}
