/*
 * On a dialog button press, dismisses the dialog and asks MyPageActivity to restart the
 * application. It then posts an empty message to a MyPageLogoutHandler, which exits the app when
 * it handles that message.
 */
package com.solrodex.smap;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * マイページ：ダイアログ押下時イベント
 */
class MyPageLogoutDialogListener implements android.content.DialogInterface.OnClickListener {

	/** マイページ */
	final MyPageActivity activity;
	
	MyPageLogoutDialogListener(MyPageActivity activity_) {
		activity = activity_;
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.restartApplication();
		Handler handler = new MyPageLogoutHandler(this);
		handler.sendEmptyMessage(0);
	}
}
