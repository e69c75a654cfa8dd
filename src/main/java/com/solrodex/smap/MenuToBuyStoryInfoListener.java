/*
 * Menu click listener that starts BuyStoryInfoActivity from the owning MenuListActivity, with no
 * extras and without finishing the menu.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuToBuyStoryInfoListener implements View.OnClickListener {
	
	MenuToBuyStoryInfoListener(final MenuListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent menuToBuyStoryInfoIntent = new Intent(activity, BuyStoryInfoActivity.class);
		activity.startActivity(menuToBuyStoryInfoIntent);
	}
	
	final MenuListActivity activity;
}
