package com.solrodex.smap;

import android.view.View;

/**
 * マイページ：更新ボタン押下時イベント
 */
class MyPageRefreshClickListener implements View.OnClickListener {

	/** マイページ */
	final MyPageActivity activity;
	
	MyPageRefreshClickListener(MyPageActivity activity_) {
		activity = activity_;
	}
	@Override
	public void onClick(View v) {
		// The "Like" button opens the Facebook like page through the activity.
		activity.openFacebookLike();
	}
}
