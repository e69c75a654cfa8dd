/*
 * On click, starts LoadBookMarkActivity from the held MyPageActivity, building the intent from the
 * Application object and passing no extras.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/**
 * マイページ：ブックマークボタン押下時リスナー
 * ブックマーク選択ページへ遷移する。
 */
class MyPageBookmarkClickListener implements View.OnClickListener{
	final MyPageActivity activity;
	
	MyPageBookmarkClickListener(MyPageActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity.getApplication(), LoadBookMarkActivity.class);
		activity.startActivity(intent);
	}
}
