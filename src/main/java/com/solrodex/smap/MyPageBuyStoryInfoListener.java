/*
 * Each click starts BuyStoryInfoActivity from the held MyPageActivity, with an intent built from
 * the Application object and no extras or flags.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/**
 * マイページ：購入ページへ遷移するボタン押下時イベント
 */
class MyPageBuyStoryInfoListener implements View.OnClickListener{
	final MyPageActivity activity;
	
	MyPageBuyStoryInfoListener(MyPageActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity.getApplication(), BuyStoryInfoActivity.class);
		activity.startActivity(intent);
	}
}
