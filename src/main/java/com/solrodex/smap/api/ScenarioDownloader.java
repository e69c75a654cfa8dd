/*
 * Downloads one scenario SQLite file and reports a status, a path and the id to the listener.
 * start runs on the calling thread: it sets the directories and returns 803 when the catalog
 * episode says the saved file is current. It then checks the network and free space, and only
 * after that starts DownloadTask. The task posts the form to scenario/get/, streams the reply into
 * the temporary directory while showing a progress dialog, checks the size against the catalog and
 * copies the file into the data directory. onPostExecute closes the dialog and passes the path
 * only on 200.
 */
package com.solrodex.smap.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.constant.PathConstants;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.debug.StorageUtils;
import com.solrodex.smap.entity.Episode;
import com.solrodex.smap.ui.DialogHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * シナリオファイルダウンロード
 *
 * <pre>
 * 指定IDのシナリオファイル(SQLite)をサーバーから取得してSDカードのデータディレクトリに保存し、
 * ステータス・保存先パス・IDをリスナーに通知する。画像集ダウンロード({@link PhotoAlbumDownloader})の
 * シナリオ版。
 * ステータスは HTTPステータス、または 0(ネットワーク未接続)、800(空き容量不足)、
 * 802(サイズ不一致)、803(最新のファイルが保存済み)、900(通信エラー)。
 * パスは 200 と 803 のときだけ通知する。
 * </pre>
 */
public class ScenarioDownloader {
	//コンテキスト
	private Context context = null;
	//SGPコンフィグ
	private SgpConfig config = null;
	//SGPアプリケーション情報
	private SgpAppBean appBean = null;
	//ダウンロード一時保存ディレクトリ
	private String tempDirectory;
	//シナリオファイル保存ディレクトリ
	private String scenarioDirectory;
	//プログレスダイアログ
	private ProgressDialog progressDialog;
	//ファイルサイズ(不明のときは0)
	private long fileSize;
	//更新日時(不明のときは0)
	private long updateTime;
	//保存先ファイルパス
	private String savedPath;
	//リスナー
	private DownloadListener listener = null;

	/**
	 * コンストラクタ
	 * @param context コンテキスト(ダイアログを表示するアクティビティ)
	 * @param listener 完了後に呼び出すリスナー
	 */
	public ScenarioDownloader(Context context, DownloadListener listener) {
		this.context = context;
		this.config = SgpConfig.getInstance(context);
		this.appBean = SgpAppBean.getInstance(context);
		this.listener = listener;
	}

	/**
	 * ダウンロード開始
	 * @param id シナリオID
	 */
	public synchronized void start(String id) {
		//SDカードのパス
		String sdCard = appBean.getSdCardPath() + "/";
		//一時保存ディレクトリ
		tempDirectory = sdCard + context.getPackageName() + PathConstants.TEMP_DIRECTORY;
		//シナリオファイルの保存先ディレクトリ
		scenarioDirectory = sdCard + context.getPackageName() + PathConstants.DATA_DIR_SUFFIX;

		// カタログにあるシナリオならファイルの更新日時とサイズを使う
		Episode episode = LoadDataManager.getInstance().findEpisode(id);
		// Without a catalog entry the up-to-date check is skipped, so the file is downloaded
		// again; fileSize and updateTime keep whatever they held before (0 on a new instance).
		if (episode != null) {
			updateTime = episode.getSqliteUpdated();
			fileSize = episode.getSqliteSize();

			//既に最新のファイルが存在するか
			if (ImageLoader.hasLatestContent(context, scenarioDirectory, id, updateTime)) {
				// Checked before the network, so a current saved file is returned even when
				// offline; no dialog is shown for 803.
				notifyResult(803, new File(scenarioDirectory, id).getAbsolutePath(), id);
				return;
			}
		}

		//ネットワークが接続されていない場合
		if (!SgpUtility.isNetworkConnected(context)) {
			SgpUtility.showMessage(context, config.getResourceString("SGP_MSG_ERR_NETWORK"));
			notifyResult(0, null, id);
			return;
		}

		//ストレージに空き容量がない場合
		if (!StorageUtils.hasSpace(fileSize, sdCard)) {
			// The space check uses the catalog size, which is 0 when unknown; the message gets the
			// card path and the free megabytes.
			String msg = String.format(config.getResourceString("storage_not_capacity"), sdCard, StorageUtils.getAvailableMegabytes(sdCard));
			SgpUtility.showMessage(context, msg);
			notifyResult(800, null, id);
			return;
		}

		//ダウンロード処理を開始する
		new DownloadTask().execute(id);
	}

	/**
	 * リスナーに結果を通知します。
	 */
	private void notifyResult(int status, String path, String id) {
		if (listener != null) {
			listener.onComplete(status, path, id);
		}
	}

	/**
	 * 一時ファイルを保存ディレクトリに移動し、更新日時を記録します。
	 * @param id シナリオID
	 */
	private void moveToScenarioDirectory(String id) {
		File source = new File(tempDirectory, id);
		File target = new File(scenarioDirectory);
		if (!target.exists()) {
			target.mkdirs();
		}
		File output = new File(target, id);
		// The file is copied rather than renamed, and updateTime is stored under the scenario id
		// in the downloads table.
		ImageLoader.copyFile(source, output, context);
		DatabaseManager.getInstance().saveDownloadModified(id, updateTime);
		// Set only here, so onPostExecute has this path only after a successful copy on status
		// 200.
		savedPath = output.getAbsolutePath();
	}

	/******************************    ダウンロード非同期処理     ******************************/
	class DownloadTask extends AsyncTask<String, Integer, Integer> {
		//シナリオID
		private String id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//プログレスダイアログ
			if (progressDialog == null) {
				String title = config.getResourceString("download_title");
				String msg = config.getResourceString("download_message");
				progressDialog = DialogHelper.createDownloadDialog(context, title, msg, false);
				progressDialog.setMax(100);
				progressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			int status = 0;
			id = params[0];
			HttpURLConnection connection = null;
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			try {
				//リクエストデータ
				List<NameValuePair> datas = new ArrayList<NameValuePair>();
				datas.add(new BasicNameValuePair("identifier", config.getIdentifier()));
				datas.add(new BasicNameValuePair("authCode", appBean.getAuthCode()));
				datas.add(new BasicNameValuePair("sid", id));
				// The body is the urlencoded form in UTF-8, matching the Content-Type set below.
				byte[] body = URLEncodedUtils.format(datas, "UTF-8").getBytes("UTF-8");

				//URL
				String url = config.getApiBaseUrl() + "scenario/get/";
				config.logDebug("BookmarkSyncTask", "url: " + url);
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setRequestProperty(config.getUserAgentHeaderName(), SgpUtility.getUserAgent(context));
				OutputStream requestBody = connection.getOutputStream();
				requestBody.write(body);
				requestBody.close();

				// Any status other than 200 is returned as it is, with no file written, and is
				// reported as a failure.
				status = connection.getResponseCode();
				config.logDebug("BookmarkSyncTask", "status: " + status);
				if (status == 200) {
					long contentLength = connection.getContentLength();
					//一時保存ディレクトリ
					File tempDir = new File(tempDirectory);
					if (!tempDir.exists()) {
						tempDir.mkdirs();
					}
					File tempFile = new File(tempDirectory, id);
					in = new BufferedInputStream(connection.getInputStream(), 1024);
					out = new BufferedOutputStream(new FileOutputStream(tempFile, false));

					byte[] data = new byte[1024];
					int count = -1;
					long total = 0;
					while ((count = in.read(data)) > 0) {
						out.write(data, 0, count);
						total += count;
						if (contentLength > 0) {
							// Percent of the bytes received, e.g. 512 of 2048 gives 25;
							// getContentLength returns -1 when the length is unknown, and then no
							// progress is shown.
							publishProgress((int) (total * 100 / contentLength));
						}
					}
					out.flush();

					// カタログのサイズが分かる場合はサイズを確認する
					if (fileSize > 0 && !ImageLoader.isSizeMatched(fileSize, tempFile.length())) {
						ImageLoader.deleteFile(id, tempDirectory);
						// A mismatch against a known catalog size deletes the temporary file and
						// reports 802; with size 0 the file is accepted as received.
						status = 802;
					} else {
						moveToScenarioDirectory(id);
					}
				}
			} catch (Exception e) {
				config.logError("BookmarkSyncTask", e.getMessage());
				// Any failure, including a network error, a file error or one in the copy, becomes
				// 900, and no path is reported.
				status = 900;
			} finally {
				// Streams are closed before the connection is disconnected; a close error is only
				// logged and does not change the status.
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					config.logDebug("BookmarkSyncTask", e.getMessage());
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			return status;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			//プログレスダイアログを更新する
			if (progressDialog != null) {
				progressDialog.setProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			config.logDebug("BookmarkSyncTask", "ダウンロードステータス: " + result);
			DialogHelper.dismissProgress(progressDialog);
			progressDialog = null;
			// Only 200 passes the path; 802, 900 and HTTP errors show the failure message and pass
			// null.
			if (result == 200) {
				//正常にダウンロードされた場合
				notifyResult(result, savedPath, id);
			} else {
				//エラーメッセージを表示する
				SgpUtility.showMessage(context, config.getResourceString("download_failed"));
				notifyResult(result, null, id);
			}
		}
	}

	/**
	 * ダウンロード完了リスナー
	 */
	public interface DownloadListener {

		/**
		 * @param status ステータス(HTTPステータスまたは 0, 800, 802, 803, 900)
		 * @param path 保存先ファイルパス(200と803以外はnull)
		 * @param id シナリオID
		 */
		public void onComplete(int status, String path, String id);
	}
}
