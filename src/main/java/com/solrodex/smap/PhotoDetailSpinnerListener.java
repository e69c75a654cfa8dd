/*
 * On any scenario selection, rebuilds the photo list adapter: the still list when albumMode is
 * true, otherwise the album list. The selected position itself is not read.
 */
package com.solrodex.smap;

import android.view.View;
import android.widget.AdapterView;

/**
 * フォト詳細画面：シナリオ選択スピナーリスナー
 */
class PhotoDetailSpinnerListener implements AdapterView.OnItemSelectedListener {
	final PhotoDetailActivity activity;
	
	PhotoDetailSpinnerListener(PhotoDetailActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// ストーリーモード
		if(activity.albumMode) {
			// PhotoDetailTabClickListener sets albumMode before it replaces the spinner adapter.
			activity.photoList.setAdapter(activity.createStillListAdapter());
        } else {
        // コレクションモード
        	activity.photoList.setAdapter(activity.createAlbumListAdapter());
        }
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
