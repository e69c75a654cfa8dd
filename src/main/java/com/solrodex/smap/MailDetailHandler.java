/*
 * Reveals the mail detail layout when a message with what equal to 1 arrives. It finds the text
 * and base layouts, has the activity add its extra borders, then makes both visible. It ignores
 * other codes.
 */
package com.solrodex.smap;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

class MailDetailHandler extends Handler {
	
	MailDetailHandler(final MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.what == 1) {
			LinearLayout textLayout = (LinearLayout) activity.findViewById(activity.getViewId("layout_text"));
			LinearLayout baseLayout = (LinearLayout) activity.findViewById(activity.getViewId("layout_base"));
			activity.buildExtraBorders(textLayout, baseLayout);
			
			textLayout.setVisibility(View.VISIBLE);
			baseLayout.setVisibility(View.VISIBLE);
		}
	}

	final MailDetailActivity activity;
}
