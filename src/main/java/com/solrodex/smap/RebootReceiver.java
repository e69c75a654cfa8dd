package com.solrodex.smap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * アプリケーション再起動のレシーバー
 *
 * <pre>
 * {@link BaseActivity#restartApplication()} がアラームで送る
 * ブロードキャスト(com.solrodex.smap.action.REBOOT_APPLICATION、データのスキームはパッケージ名)を受け、
 * アプリのランチャー画面を新しいタスクで起動する。
 * </pre>
 */
public class RebootReceiver extends BroadcastReceiver {

	/**
	 * 再起動のブロードキャストを受けて、ランチャー画面を起動する
	 * @param context コンテキスト
	 * @param intent 受信したインテント
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The launcher intent of this package, so the app restarts at its entry screen whatever
		// screen was open before.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP removes
		// screens above the launcher screen in an existing task.
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(launch);
	}
}
