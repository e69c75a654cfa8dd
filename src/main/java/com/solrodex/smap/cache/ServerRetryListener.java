/*
 * Receives the button from the dialog shown when the metadata request fails offline. Unlike
 * NonNetworkRetryListener, it retries without changing the stored connection total, and
 * non-positive buttons start nothing.
 */
package com.solrodex.smap.cache;

import android.app.Dialog;

import com.solrodex.sgp.SgpUtility;

class ServerRetryListener implements SgpUtility.onDialogFinishedListener {
	final ServerResponseListener owner;

	ServerRetryListener(ServerResponseListener owner) {
		this.owner = owner;
	}
	@Override
	public void onDialogFinished(int which) {
		if(which == Dialog.BUTTON_POSITIVE) {
			// Retry restarts the whole check from requestMetaData.
			owner.owner.requestMetaData();
		}
	}
}
