/*
 * Menu click listener that starts StartupGuideListActivity from the owning MenuListActivity,
 * passing no extras and leaving the menu open.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuToStartupGuideListener implements View.OnClickListener {
	
	MenuToStartupGuideListener(final MenuListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent menuToStartupGuideIntent = new Intent(activity, StartupGuideListActivity.class);
		activity.startActivity(menuToStartupGuideIntent);
	}

	final MenuListActivity activity;
}
