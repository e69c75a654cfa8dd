/*
 * Turns the result code of an invitation-code registration into a dialog on the invite screen,
 * looking up each message by resource key. Code 0 is the only success case, and it also resets the
 * stored last update time.
 */
package com.solrodex.smap;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.InviteRegistration;
import com.solrodex.smap.debug.AppPreferences;

class InviteResultListener implements InviteRegistration.InviteCallback {
	final InviteActivity activity;

	InviteResultListener(InviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRegistered(int resultCode, boolean isIntercepted) {
		// Codes 1, 2 and 4 each have their own error message, while 3, 9 and any other unlisted
		// code get the generic SGP_MSG_ERR_OTHER text. The isIntercepted flag is not read.
		switch (resultCode) {
		case 0:
			SgpUtility
					.showAlertDialog(activity.context, activity.resourceHelper
							.getResourceString("dialog_msg_invite_photo_unlock"));
			// Setting -1 as the last update time ends the update cooldown, so the next reload
			// runs and fetches the unlocked photo.
			AppPreferences.getInstance().setLastUpdateTime(-1L);
			break;
		case 1:
			SgpUtility.showAlertDialog(activity.context,
					activity.resourceHelper
							.getResourceString("dialog_msg_invite_linked_error"));
			break;
		case 2:
			SgpUtility.showAlertDialog(activity.context,
					activity.resourceHelper
							.getResourceString("dialog_msg_invite_id_input_error"));
			break;
		case 4:
			SgpUtility.showAlertDialog(activity.context,
					activity.resourceHelper
							.getResourceString("dialog_msg_invite_notbuy_error"));
			break;
		case 9:
			SgpUtility
					.showAlertDialog(activity.context, activity.resourceHelper
							.getResourceString("SGP_MSG_ERR_OTHER"));
			break;
		default:
			SgpUtility
					.showAlertDialog(activity.context, activity.resourceHelper
							.getResourceString("SGP_MSG_ERR_OTHER"));
			break;
		}
	}
}
