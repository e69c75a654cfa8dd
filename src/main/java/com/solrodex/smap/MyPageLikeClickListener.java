package com.solrodex.smap;

import android.view.View;

/**
 * マイページ：Likeボタン押下時イベント
 */
class MyPageLikeClickListener implements View.OnClickListener {

	/** マイページ */
	final MyPageActivity activity;
	
	/**
	 * Each click goes to this same My Page activity.
	 */
	MyPageLikeClickListener(MyPageActivity activity_) {
		activity = activity_;
	}
	@Override
	public void onClick(View v) {
		// The "Like" button opens the Facebook like page through the activity.
		activity.openFacebookLike();
	}
}
