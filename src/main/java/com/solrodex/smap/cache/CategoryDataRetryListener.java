/*
 * Receives the button chosen in the retry dialog after a failed category data download. Only the
 * positive button restarts that step; any other button starts nothing further.
 */
package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;

class CategoryDataRetryListener implements SgpUtility.onDialogFinishedListener {
	final CategoryDataListener owner;
	CategoryDataRetryListener(CategoryDataListener owner) {
		this.owner = owner;
	}
	@Override
	public void onDialogFinished(int which) {
		if(which == Dialog.BUTTON_POSITIVE) {
			// Retry resumes at loadCategoryData.
			owner.owner.loadCategoryData();
		}
	}
}
