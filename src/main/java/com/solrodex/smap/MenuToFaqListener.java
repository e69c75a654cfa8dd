/*
 * Menu click listener that starts FaqListActivity from the owning MenuListActivity, passing no
 * extras and leaving the menu open.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuToFaqListener implements View.OnClickListener {
	
	MenuToFaqListener(final MenuListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, FaqListActivity.class);
		activity.startActivity(intent);
	}

	final MenuListActivity activity;
}
