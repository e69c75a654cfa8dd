/*
 * Reads the first and last names from the settings screen, checks them, and saves them to
 * SkipSettings only if every check passes; each outcome shows an alert dialog. Checks run in
 * order: isValidNameLength on both names, then isNotFirstNameNgWord, then isNotLastNameNgWord. The
 * first check that fails chooses the message.
 */
package com.solrodex.smap;

import android.view.View;
import android.widget.EditText;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.scenario.SkipSettings;

class SettingsNameChangeClickListener implements View.OnClickListener {

	final SettingsActivity activity;

	SettingsNameChangeClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Both views are found by their id names through resourceHelper on each tap, so the text
		// saved is whatever the fields hold at that moment.
		String firstName = ((EditText) (activity.findViewById(activity.resourceHelper.getIdentifier("et_firstName","id")))).getText().toString();
		String lastName = ((EditText) (activity.findViewById(activity.resourceHelper.getIdentifier("et_lastName","id")))).getText().toString();
		if (!activity.isValidNameLength(firstName, lastName)) {
			SgpUtility.showAlertDialog(activity.context,
					activity.resourceHelper.getResourceString("dialog_msg_settings_name_change_error"));
		} else if (!activity.isNotFirstNameNgWord(firstName)) {
			String msg = activity.resourceHelper.getResourceString("dialog_msg_settings_name_ngword_error");
			// The ng-word message is a format string, and the rejected name is put into it. The
			// same resource therefore serves both fields, and only the name that failed is shown.
			SgpUtility.showAlertDialog(activity.context, String.format(msg, firstName));
		} else if (!activity.isNotLastNameNgWord(lastName)) {
			String msg = activity.resourceHelper.getResourceString("dialog_msg_settings_name_ngword_error");
			SgpUtility.showAlertDialog(activity.context, String.format(msg, lastName));
		} else {
			// 名前の変更
			SkipSettings.getInstance().setNames(firstName, lastName);
			SgpUtility.showAlertDialog(activity.context,
					activity.resourceHelper.getResourceString("dialog_msg_settings_name_change"));
		}
	}
}
