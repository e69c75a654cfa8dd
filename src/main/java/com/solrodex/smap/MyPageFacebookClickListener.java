/*
 * Click listener that forwards every tap to MyPageActivity.openFacebookTop; the clicked view is
 * not used.
 */
package com.solrodex.smap;

import android.view.View;

class MyPageFacebookClickListener implements View.OnClickListener {

	MyPageFacebookClickListener(final MyPageActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View v) {
        activity.openFacebookTop();
    }
    
	final MyPageActivity activity;
}
