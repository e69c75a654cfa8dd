package com.solrodex.smap;

import android.view.View;

class MyPageClickListener3 implements View.OnClickListener {

	MyPageClickListener3(final MyPageActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View arg0) {
        // Starts sharing by mail.
        activity.shareByMail();
    }
    
	final MyPageActivity activity;
}
