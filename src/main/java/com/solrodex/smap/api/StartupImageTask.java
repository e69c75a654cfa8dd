/*
 * Downloads the button image of each given startup guide item through NetworkHelper on a
 * background thread and reports overall success or failure through StartupImageCallback.
 * onPreExecute marks the task busy and may show a progress dialog. doInBackground walks the items,
 * and before each download setDownloadInfo fills the path, fileName, modifiedTime and size fields.
 * onPostExecute dismisses the dialog, clears busy and calls onSuccess or onError.
 */
package com.solrodex.smap.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.smap.debug.NetworkHelper;
import com.solrodex.smap.entity.StartupGuideItem;
import com.solrodex.smap.ui.DialogHelper;

/**
 * Startupガイドアプ内H画像ファイルのダウンロード
 *
 */
public class StartupImageTask extends AsyncTask {

	public interface StartupImageCallback {
		public void onSuccess();
		public void onError();
	}
	private Context context = null;
	private SgpConfig config = null;

	private ProgressDialog dialog;

	private boolean busy = false;
	private boolean showDialog = false;

	public enum StartupImageKind { Button };
	private String path = null;
	private Long modifiedTime = 0L;
	private long size = 0;
	private String fileName = null;

	private StartupImageCallback callback = null;

	public StartupImageTask(Context context, boolean showDialog, StartupImageCallback callback) {
		this.context = context;
		this.config = SgpConfig.getInstance(this.context);
		this.callback = callback;
		this.showDialog = showDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		this.busy = true;
		if (this.dialog == null && this.context != null && this.showDialog) {
			this.dialog = DialogHelper.createProgressDialog(this.context, null,
					config.getResourceString("dialog_msg_startup_image"), false);
			this.dialog.show();
		}
	}

	/*
	 * 画像種別ごとのダウンロード情報を設定
	 */
	private void setDownloadInfo(StartupGuideItem item, StartupImageKind kind) {
		// Resetting first means a kind without a case leaves path null, and downloadAll skips it
		// as nothing to download.
		this.path = null;
		this.modifiedTime = 0L;
		this.size = 0;
		this.fileName =  null;
		switch (kind) {
		case Button:
			this.path = item.getButtonImageUrl();
			// Update and size are passed as modifiedTime and size, in the downloadFile argument
			// order below.
			this.modifiedTime =  item.getButtonImageUpdate();
			this.size =  item.getButtonImageSize();
			this.fileName =  item.getButtonImageKeyName();
			break;
		}
	}

	protected Boolean downloadAll(StartupGuideItem... items) {
		NetworkHelper networkHelper = new NetworkHelper(this.context);

		boolean result = true;
		// The first failed download stops both loops and false is returned, while an empty items
		// array returns true. Cancellation also ends the loop, but AsyncTask then calls
		// onCancelled rather than onPostExecute, so neither callback runs.
		for (int i = 0; i < items.length && !isCancelled(); ++i) {
			for (StartupImageKind kind : StartupImageKind.values()) {
				setDownloadInfo(items[i], kind);
				if (this.path != null) {
					result = networkHelper.downloadFile(this.path, this.fileName,
							this.modifiedTime, this.size);
					if (!result) {
						break;
					}
				}
			}
			// 失敗したら残りはダウンロードしない
			if (!result) {
				break;
			}
		}
		return result;
	}
	protected void deliverResult(Boolean result) {
		super.onPostExecute(result);
		DialogHelper.dismissProgress(this.dialog);
		this.busy = false;
		if (result) {
			if (this.callback != null) {
				this.callback.onSuccess();
			}
		} else {
			if (this.callback != null) {
				this.callback.onError();
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Callers must pass a StartupGuideItem[] array itself to execute; separate arguments build
		// an Object[], and this cast then throws ClassCastException.
		return downloadAll((StartupGuideItem[])params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Boolean)result);
	}
}
