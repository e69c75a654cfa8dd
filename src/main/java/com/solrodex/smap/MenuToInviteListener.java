/*
 * Menu click listener that starts InviteActivity from the owning MenuListActivity, passing no
 * extras and leaving the menu open.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuToInviteListener implements View.OnClickListener {

	MenuToInviteListener(final MenuListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent menuToInviteIntent = new Intent(activity, InviteActivity.class);
		activity.startActivity(menuToInviteIntent);
	}

	final MenuListActivity activity;
}
