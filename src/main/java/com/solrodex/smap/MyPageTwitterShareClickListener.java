/*
 * Click listener that forwards every tap to MyPageActivity.shareOnTwitter; the clicked view is not
 * used.
 */
package com.solrodex.smap;

import android.view.View;

class MyPageTwitterShareClickListener implements View.OnClickListener {

	MyPageTwitterShareClickListener(final MyPageActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View v) {
        activity.shareOnTwitter();
    }
    
	final MyPageActivity activity;
}
