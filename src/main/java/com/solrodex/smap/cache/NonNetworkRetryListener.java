/*
 * Handles the offline retry dialog. On the positive button it lowers the stored connection total
 * by one and then requests the metadata again; other buttons do nothing.
 */
package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.debug.AppPreferences;

class NonNetworkRetryListener implements SgpUtility.onDialogFinishedListener {
	final LoadDataManager owner;

	NonNetworkRetryListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onDialogFinished(int which) {
		if(which == Dialog.BUTTON_POSITIVE) {
			AppPreferences.getInstance().decrementConnectTotal();
			owner.requestMetaData();
		}
	}
}
