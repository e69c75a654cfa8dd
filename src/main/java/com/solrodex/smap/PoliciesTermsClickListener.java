/*
 * Opens TermOfUseActivity from PoliciesActivity when the view it is attached to is tapped.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class PoliciesTermsClickListener implements View.OnClickListener {

	final PoliciesActivity activity;

	PoliciesTermsClickListener(PoliciesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, TermOfUseActivity.class);
		activity.startActivity(intent);
	}
}
