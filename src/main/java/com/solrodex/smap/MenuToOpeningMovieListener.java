/*
 * Menu click listener that starts OpeningMovieActivity with the integer extra request_code set to
 * 1. It uses plain startActivity, so no result returns to the menu.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuToOpeningMovieListener implements View.OnClickListener {
	
	MenuToOpeningMovieListener(final MenuListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent menuToOpeningMovieIntent = new Intent(activity, OpeningMovieActivity.class);
		menuToOpeningMovieIntent.putExtra("request_code", 1);
		activity.startActivity(menuToOpeningMovieIntent);
	}

	final MenuListActivity activity;
}
