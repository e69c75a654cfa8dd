/*
 * On click, opens PhotoInfoActivity from the held MyPageActivity, with an intent built from the
 * Application object and carrying no extras.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/**
 * マイページ：フォト詳細ボタン押下時リスナー
 * フォト詳細ページに遷移する。
 */
class MyPagePhotoInfoClickListener implements View.OnClickListener {
	final MyPageActivity activity;
	
	MyPagePhotoInfoClickListener(MyPageActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity.getApplication(), PhotoInfoActivity.class);
		activity.startActivity(intent);
	}
}
