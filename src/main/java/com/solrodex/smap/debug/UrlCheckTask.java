/*
 * Checks in the background that a URL answers a body-less POST with 200 OK. checkUrlAsync builds
 * the task with the callback, URL and config; execute runs checkUrl off the main thread, and
 * onPostExecute passes the Boolean to the callback on the main thread. The URL comes from the
 * constructor, and the params passed to execute are ignored.
 */
package com.solrodex.smap.debug;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.solrodex.sgp.SgpConfig;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

/**
 * POSTリクエストでURLをチェックする処理を非同期実行するAsyncTask
 */
class UrlCheckTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * コールバックI/F
	 */
	private final NetworkHelper.OnResultListener callback;

	/**
	 * 送信先URL
	 */
	private final String url;

	/**
	 * SgpConfig
	 */
	private final SgpConfig config;

	/**
	 * コンストラクタ
	 */
	UrlCheckTask(NetworkHelper.OnResultListener callback ,String url , SgpConfig config) {
		super();
		this.callback = callback;
		this.url = url;
		this.config = config;
	}

	/**
	 * URLをチェックします。
	 *
	 * @param params URLの配列
	 * @return URLをチェックした結果
	 */
	protected Boolean checkUrl(String... params) {
		/** チェック処理結果 */
		boolean result = false;

		// Any exception, such as an unreachable host, leaves the result false; the client is
		// closed in finally either way.
		HttpPost httpPost = new HttpPost(url);
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
		try {
			// 通信処理
			HttpResponse response = httpClient.execute(httpPost);
			// Status Code
			int statusCode = response.getStatusLine().getStatusCode();
			config.logDebug("NetworkUtils", "status: " + statusCode + ", url: " + url );

			// Only exactly 200 counts as success; a redirect or a 204 gives false.
			if (statusCode == HttpStatus.SC_OK) {
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.close();
		}
		return result;
	}

	/**
	 * コールバックを呼び出します。
	 *
	 * @param result URLチェックの結果
	 */
	protected void deliverResult(Boolean result) {
		super.onPostExecute(result);
		// Called for every result, true or false, so the callback must not be null.
		this.callback.onResult(result);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return checkUrl(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		deliverResult(result);
	}

}
