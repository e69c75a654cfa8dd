/*
 * Menu click listener that starts CharacterInfoActivity from the owning MenuListActivity, passing
 * no extras and leaving the menu open.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuToCharacterInfoListener implements View.OnClickListener {
	
	MenuToCharacterInfoListener(final MenuListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, CharacterInfoActivity.class);
		activity.startActivity(intent);
	}

	final MenuListActivity activity;
}
