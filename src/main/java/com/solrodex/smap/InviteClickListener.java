/*
 * Routes each click on the invite screen to the matching InviteActivity action by comparing the
 * clicked view's id with the button ids the activity holds. Only the OK button checks connectivity
 * first: online it registers the entered invitation code, and offline it shows the
 * connection-error dialog instead.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.sgp.SgpUtility;

class InviteClickListener implements View.OnClickListener {
	final InviteActivity activity;

	InviteClickListener(InviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == activity.copyButtonId) {
			activity.copyInvitationCode();
		} else if (id == activity.facebookButtonId) {
			activity.openFacebookTop();
		} else if (id == activity.twitterButtonId) {
			activity.shareOnTwitter();
		} else if (id == activity.mailButtonId) {
			activity.shareByMail();
		} else if (id == activity.bonusButtonId) {
			activity.openPhotoBonus();
		} else if (id == activity.okButtonId) {
			// オフライン時はエラーを表示
			if (SgpUtility.isNetworkConnected(activity.getApplicationContext())) {
				activity.registerInvitationCode();
			} else {
				SgpUtility.showAlertDialog(activity.context, activity.resourceHelper
						.getResourceString("dialog_msg_invite_connect_error"));
			}
		}
	}
	
}
