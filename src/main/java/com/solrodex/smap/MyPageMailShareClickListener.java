/*
 * Click listener that forwards every tap to MyPageActivity.shareByMail; the clicked view is not
 * used.
 */
package com.solrodex.smap;

import android.view.View;

class MyPageMailShareClickListener implements View.OnClickListener {

	MyPageMailShareClickListener(final MyPageActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View v) {
        activity.shareByMail();
    }
    
	final MyPageActivity activity;
}
