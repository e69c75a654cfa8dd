/*
 * On each touch event, opens NewsDetailActivity for LoadDataManager's first news ID and marks that
 * news item read.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.solrodex.smap.cache.LoadDataManager;

/**
 * マイページ：ニュース詳細ボタン押下時イベント
 */
class MyPageNewsDetailTouchListener implements View.OnTouchListener {
	final MyPageActivity activity;
	
	MyPageNewsDetailTouchListener(MyPageActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Intent intent = new Intent(activity, NewsDetailActivity.class);
		intent.putExtra("newsId", LoadDataManager.getInstance().getFirstNewsId());
		activity.startActivity(intent);
		LoadDataManager.getInstance().markNewsRead(LoadDataManager.getInstance().getFirstNewsId());
		// Returning false leaves the event unconsumed. Each event delivered here, not just a
		// completed tap, runs the steps above.
		return false;
	}
}
