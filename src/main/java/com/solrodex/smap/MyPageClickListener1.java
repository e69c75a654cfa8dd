package com.solrodex.smap;

import android.view.View;

class MyPageClickListener1 implements View.OnClickListener {

	MyPageClickListener1(final MyPageActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View arg0) {
        // Opens the Facebook top page of the activity.
        activity.openFacebookTop();
    }
    
	final MyPageActivity activity;
}
