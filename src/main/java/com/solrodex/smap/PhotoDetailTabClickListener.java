/*
 * Switches the photo detail screen between its story and collection tabs. Each button's tag holds
 * "on" or "off". Tapping a button whose tag is "off" swaps both button images and tags, sets
 * albumMode, and rebuilds the spinner and list adapters.
 */
package com.solrodex.smap;

import android.view.View;

/**
 * フォト詳細画面：タブ選択時リスナ。<br>
 * コレクションタブとストーリータブの選択処置を行う。
 */
class PhotoDetailTabClickListener implements View.OnClickListener {
	final PhotoDetailActivity activity;
	
	PhotoDetailTabClickListener(PhotoDetailActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == activity.storyButtonId) {
			// Tapping the tab that is already showing (tag "on") does nothing.
			if ("off".equals(v.getTag().toString())) {
				
				activity.storyButton.setImageResource(activity.getDrawableId("x02_07_btn_story_on"));
				activity.collectionButton.setImageResource(activity.getDrawableId("x02_07_btn_collection_off"));
				
				activity.storyButton.setTag("on");
				activity.collectionButton.setTag("off");
				
				// albumMode must be set before the adapters are built, since the spinner listener
				// and builders read it.
				activity.albumMode = true;
				activity.scenarioSpinner.setAdapter(activity.createSpinnerAdapter());
				activity.photoList.setAdapter(activity.createStillListAdapter());
			}
		} else if (v.getId() == activity.collectionButtonId) {
			if ("off".equals(v.getTag().toString())) {
				
				activity.storyButton.setImageResource(activity.getDrawableId("x02_09_btn_story_off"));
				activity.collectionButton.setImageResource(activity.getDrawableId("x02_09_btn_collection_on"));
				
				activity.storyButton.setTag("off");
				activity.collectionButton.setTag("on");
				
				// In collection mode albumMode is false, and the list uses the album adapter
				// instead of the still adapter.
				activity.albumMode = false;
				activity.scenarioSpinner.setAdapter(activity.createSpinnerAdapter());
				activity.photoList.setAdapter(activity.createAlbumListAdapter());
			}
		}
	}
}
