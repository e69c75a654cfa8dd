/*
 * Exits the app through the MyPageActivity held by the logout dialog listener whenever it receives
 * a message. The message's content is never read.
 */
package com.solrodex.smap;

import android.os.Handler;
import android.os.Message;

/**
 * マイページ：ダイアログ押下後にアプリ終了処理を行うハンドラ
 */
class MyPageLogoutHandler extends Handler {
	final MyPageLogoutDialogListener dialogListener;

	MyPageLogoutHandler(MyPageLogoutDialogListener dialogListener_) {
		this.dialogListener = dialogListener_;
	}
	
	@Override
	public void handleMessage(Message msg) {
		dialogListener.activity.exitApp();
		super.handleMessage(msg);
	}
}
