/*
 * Whatever button closes the dialog, this opens the store details page for the app's own package
 * name in a new task and then calls exitApp. The app is not resumed from here.
 */
package com.solrodex.smap.cache;

import android.content.Intent;
import android.net.Uri;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.BaseActivity;

class StoreRedirectListener implements SgpUtility.onDialogFinishedListener {
	final LoadDataManager owner;
	private final BaseActivity activity;

	StoreRedirectListener(LoadDataManager owner, BaseActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}
	@Override
	public void onDialogFinished(int which) {
		Uri storeUri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getApplication().getPackageName());
		Intent storeIntent = new Intent("android.intent.action.VIEW", storeUri);
		storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(storeIntent);
		activity.exitApp();
	}
}
