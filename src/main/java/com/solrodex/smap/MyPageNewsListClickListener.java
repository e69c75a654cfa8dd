/*
 * On click, opens NewsListActivity with an intent built from the held MyPageActivity itself as
 * context and carrying no extras.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/**
 * マイページ：ニュース一覧ボタン押下時のイベント
 */
class MyPageNewsListClickListener implements View.OnClickListener {
	final MyPageActivity activity;
	
	MyPageNewsListClickListener(MyPageActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, NewsListActivity.class);
		activity.startActivity(intent);
	}
}
