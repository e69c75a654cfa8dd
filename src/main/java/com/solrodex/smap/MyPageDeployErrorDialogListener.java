/*
 * When the dialog finishes, whichever button was pressed, exits the app through the MyPageActivity
 * held by the deploy callback it was given.
 */
package com.solrodex.smap;

import com.solrodex.sgp.SgpUtility;

/**
 * マイページ：ファイル展開エラーダイアログリスナー
 * ダイアログ終了時にアプリ終了処理を行う。
 */
class MyPageDeployErrorDialogListener implements SgpUtility.onDialogFinishedListener {
	final MyPageDeployCallback callback;
	
	MyPageDeployErrorDialogListener(MyPageDeployCallback callback_) {
		this.callback = callback_;
	}

	@Override
	public void onDialogFinished(int which) {
		callback.activity.exitApp();
	}
}
