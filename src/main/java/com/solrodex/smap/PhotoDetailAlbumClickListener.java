/*
 * Handles a tap on an album item. For items with status 0 it checks the thumbnail cache and either
 * starts a purchase or opens the enlarged photo. Any other status leaves the screen unchanged.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.entity.AlbumItem;

/**
 * フォト詳細画面：アルバムアイテムクリック時イベント<br>
 * キャッシュ確認後、取得済みの場合、フォト拡大表示を行う。
 */
class PhotoDetailAlbumClickListener implements View.OnClickListener {
	final PhotoDetailActivity.ScenarioPhotoAdapter adapter;
	
	PhotoDetailAlbumClickListener(PhotoDetailActivity.ScenarioPhotoAdapter adapter_) {
		this.adapter = adapter_;
	}
	
	@Override
	public void onClick(View v) {
		// The view's tag holds the item's position in the adapter's list, as a decimal string.
		AlbumItem albumItem = adapter.items.get(Integer.parseInt(v.getTag().toString()));
		if (albumItem.getStatus() == 0) {
			// サムネイルキャッシュを確認
			byte[] still = ImageLoader.loadCachedFile(adapter.context, albumItem.getImageName(), adapter.activity.getCacheDir().getAbsolutePath() + "/stillCache/Thumbnail/");
            
	        // With no cached thumbnail the album purchase starts; otherwise the photo opens and
	        // is marked read.
	        if (still == null) {
	        	adapter.activity.startPurchase(albumItem.getContentId());
				adapter.activity.logDebug("ProductId: " + albumItem.getContentId());
	        } else {
	    		// The enlarged view receives the still ID, product ID and character ID, with still
	    		// type "album". The item is marked read only after the screen has been started.
	    		Intent intent = new Intent(adapter.activity.getApplicationContext(), PhotoEnlargeActivity.class);
	    		intent.putExtra("still_type", "album");
	    		intent.putExtra("photo_still_id", albumItem.getStillId());
	    		intent.putExtra("photo_product_id", albumItem.getContentId());
	    		intent.putExtra("photo_character_id", adapter.activity.characterId);
	    		adapter.activity.startActivity(intent);
	    		albumItem.setReadendFlg(1);
	        }
		} else {
			albumItem.getStatus();
		}
	}
}
