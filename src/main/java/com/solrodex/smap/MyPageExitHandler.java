/*
 * On any message, clears the illegal-transition flag in preferences and then exits the app through
 * MyPageActivity. The message's contents are ignored.
 */
package com.solrodex.smap;

import android.os.Handler;
import android.os.Message;

import com.solrodex.smap.debug.AppPreferences;

/**
 * マイページ：不正遷移フラグを解除してアプリ終了処理を行うハンドラ
 */
class MyPageExitHandler extends Handler {
	final MyPageActivity activity;

	MyPageExitHandler(MyPageActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public void handleMessage(Message msg) {
		AppPreferences.getInstance().setIllegalTransition(false);
		activity.exitApp();
		super.handleMessage(msg);
	}
}
