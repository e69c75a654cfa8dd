/*
 * Menu click listener that starts SettingsActivity from the owning MenuListActivity, passing no
 * extras and leaving the menu open.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuToSettingsListener implements View.OnClickListener {
	
	MenuToSettingsListener(final MenuListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent menuToSettingsIntent = new Intent(activity, SettingsActivity.class);
		activity.startActivity(menuToSettingsIntent);
	}

	final MenuListActivity activity;
}
