/*
 * Runs the category image loading again when the positive button of the error dialog is pressed;
 * any other button does nothing here.
 */
package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;

class CategoryImagesRetryListener implements SgpUtility.onDialogFinishedListener {
	final CategoryImagesListener owner;
	CategoryImagesRetryListener(CategoryImagesListener owner) {
		this.owner = owner;
	}
	@Override
	public void onDialogFinished(int which) {
		if(which == Dialog.BUTTON_POSITIVE) {
			// Retry resumes at loadCategoryImages.
			owner.owner.loadCategoryImages();
		}
	}
}
