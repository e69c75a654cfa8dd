/*
 * Menu click listener that starts StoryCharacterInfoActivity from the owning MenuListActivity,
 * passing no extras and leaving the menu open.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuToStoryCharacterInfoListener implements View.OnClickListener {
	
	MenuToStoryCharacterInfoListener(final MenuListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, StoryCharacterInfoActivity.class);
		activity.startActivity(intent);
	}

	final MenuListActivity activity;
}
