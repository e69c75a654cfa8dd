/*
 * On click, starts BuyStoryInfoActivity from the held MyPageActivity, with an intent built from
 * the Application object and carrying no extras or flags.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/**
 * マイページ：物語の購入ボタン押下時リスナー
 * 購入ページ遷移
 */
class MyPageBuyStoryInfoClickListener implements View.OnClickListener {
	final MyPageActivity activity;
	
	MyPageBuyStoryInfoClickListener(MyPageActivity activity_) {
		this.activity = activity_;
	}

	@Override
    public void onClick(View v) {
		Intent intent = new Intent(activity.getApplication(), BuyStoryInfoActivity.class);
		activity.startActivity(intent);
    }
}
