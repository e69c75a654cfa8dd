/*
 * Menu click listener that starts PhotoInfoActivity from the owning MenuListActivity, passing no
 * extras and leaving the menu open.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuToPhotoInfoListener implements View.OnClickListener {

	MenuToPhotoInfoListener(final MenuListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent menuToPhotoInfoIntent = new Intent(activity, PhotoInfoActivity.class);
		activity.startActivity(menuToPhotoInfoIntent);
	}

	final MenuListActivity activity;
}
