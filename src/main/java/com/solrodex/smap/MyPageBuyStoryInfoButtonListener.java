/*
 * On click, opens BuyStoryInfoActivity from the held MyPageActivity, with an intent built from the
 * application context and carrying no extras or flags.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/**
 * マイページ：購入ページへ遷移を行うリスナ
 */
class MyPageBuyStoryInfoButtonListener implements View.OnClickListener {
	final MyPageActivity activity;
	
	MyPageBuyStoryInfoButtonListener(MyPageActivity activity_) {
		activity = activity_;
	}
	
	@Override
    public void onClick(View v) {
		Intent intent = new Intent(activity.getApplicationContext(), BuyStoryInfoActivity.class);
		activity.startActivity(intent);
    }
}
