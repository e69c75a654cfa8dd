/*
 * Starts PhotoBonusActivity when the view is tapped; the intent is built from the application
 * context of the adapter's activity and launched through that activity.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class PhotoInfoBonusClickListener implements View.OnClickListener {
	final PhotoInfoActivity.PhotoListAdapter owner;

	PhotoInfoBonusClickListener(PhotoInfoActivity.PhotoListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(owner.activity.getApplicationContext(), PhotoBonusActivity.class);
		owner.activity.startActivity(intent);
	}
}
