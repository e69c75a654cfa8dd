/*
 * Menu click listener that starts MailInfoActivity from the owning MenuListActivity, passing no
 * extras and leaving the menu open.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuToMailInfoListener implements View.OnClickListener {
	
	MenuToMailInfoListener(final MenuListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent menuToMailInfoIntent = new Intent(activity, MailInfoActivity.class);
		activity.startActivity(menuToMailInfoIntent);
	}

	final MenuListActivity activity;
}
