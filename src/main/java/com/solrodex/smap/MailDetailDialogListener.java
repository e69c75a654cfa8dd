/*
 * Handles the mail delete confirmation. Only the positive button marks the activity's mail deleted
 * in the database and closes the detail screen; other results do nothing.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.cache.DatabaseManager;

class MailDetailDialogListener implements SgpUtility.onDialogFinishedListener {
	
	MailDetailDialogListener(final MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDialogFinished(int state) {
		if (state == DialogInterface.BUTTON_POSITIVE) {
			// 「OK」を押した
			DatabaseManager.getInstance().markDeleted(activity.mail);
			
			activity.finish();
		}
	}

	final MailDetailActivity activity;
}
