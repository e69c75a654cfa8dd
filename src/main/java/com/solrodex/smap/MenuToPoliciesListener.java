/*
 * Menu click listener that starts PoliciesActivity from the owning MenuListActivity, passing no
 * extras and leaving the menu open.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuToPoliciesListener implements View.OnClickListener {
	
	MenuToPoliciesListener(final MenuListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, PoliciesActivity.class);
		activity.startActivity(intent);
	}

	final MenuListActivity activity;
}
