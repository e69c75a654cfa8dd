package com.solrodex.smap.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * プログレスダイアログの生成と終了をまとめたヘルパー
 *
 * <pre>
 * 通信処理の間に表示するダイアログを作成する。表示(show)は呼び出し側で行う。
 * </pre>
 */
public final class DialogHelper {

	private DialogHelper() {
	}

	/**
	 * 処理中ダイアログ(スピナー)を作成します。
	 * @param context ダイアログを表示するコンテキスト
	 * @param title タイトル(nullのときタイトルなし)
	 * @param message メッセージ
	 * @param cancelable キャンセル可能かどうか
	 * @return 作成したダイアログ(未表示)
	 */
	public static ProgressDialog createProgressDialog(Context context, String title, String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// A null title skips setTitle, so the dialog shows no title.
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setMessage(message);
		// When false, the back key does not close the dialog.
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * ダウンロード進捗ダイアログ(横棒)を作成します。
	 * @param context ダイアログを表示するコンテキスト
	 * @param title タイトル
	 * @param message メッセージ
	 * @param cancelable キャンセル可能かどうか
	 * @return 作成したダイアログ(未表示、進捗は0)
	 */
	public static ProgressDialog createDownloadDialog(Context context, String title, String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Unlike the spinner, the title is set here even when null.
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		// The maximum stays ProgressDialog's default of 100.
		dialog.setProgress(0);
		return dialog;
	}

	/**
	 * ダイアログを閉じます。ダイアログが作成されていない(null)場合は何もしません。
	 * @param dialog 閉じるダイアログ
	 */
	public static void dismissProgress(ProgressDialog dialog) {
		// null is ignored, so callers may pass a dialog that was never created.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
