package com.solrodex.smap.cache;

import com.solrodex.sgp.SgpUtility;

/**
 * Closing of the popup shown before the version check: the load goes on with the version check
 * and the user data sync.
 */
class PopupCloseListener implements SgpUtility.onDialogFinishedListener {
	final LoadDataManager owner;
	PopupCloseListener(LoadDataManager owner) {
		this.owner = owner;
	}
	@Override
	public void onDialogFinished(int which) {
		// Every button goes on with the load; which button was pressed is ignored.
		owner.checkVersion();
	}
}
