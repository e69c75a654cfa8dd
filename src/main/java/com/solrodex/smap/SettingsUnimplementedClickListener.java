/*
 * Shows the resource message "dialog_msg_not_implemented" in an alert dialog on the activity's
 * context whenever the view is tapped.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.sgp.SgpUtility;

class SettingsUnimplementedClickListener implements View.OnClickListener {

	final SettingsActivity activity;

	SettingsUnimplementedClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		SgpUtility.showAlertDialog(activity.context,
				activity.resourceHelper.getResourceString("dialog_msg_not_implemented"));
	}
}
