/*
 * Opens PrivacyPolicyActivity from PoliciesActivity when the view it is attached to is tapped.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class PoliciesPrivacyClickListener implements View.OnClickListener {

	final PoliciesActivity activity;

	PoliciesPrivacyClickListener(PoliciesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
		activity.startActivity(intent);
	}
}
