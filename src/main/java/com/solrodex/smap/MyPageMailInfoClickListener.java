/*
 * On click, opens MailInfoActivity from the held MyPageActivity, with an intent built from the
 * Application object and carrying no extras.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/**
 * マイページ：「メール詳細」ボタン押下時イベント
 */
class MyPageMailInfoClickListener implements View.OnClickListener {
	final MyPageActivity activity;
	
	MyPageMailInfoClickListener(MyPageActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity.getApplication(), MailInfoActivity.class);
		activity.startActivity(intent);
	}
}
