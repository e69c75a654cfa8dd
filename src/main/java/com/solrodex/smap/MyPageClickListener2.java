package com.solrodex.smap;

import android.view.View;

class MyPageClickListener2 implements View.OnClickListener {

	MyPageClickListener2(final MyPageActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View arg0) {
        // Starts sharing on Twitter.
        activity.shareOnTwitter();
    }
    
	final MyPageActivity activity;
}
