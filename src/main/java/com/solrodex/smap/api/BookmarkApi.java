/*
 * Fetches the user's bookmark data from the server off the main thread and returns it as a
 * Bookmark. fetchBookmarks stores the callback on the api object and starts a BookmarkTask with
 * the identifier and auth code. The task posts them as a form and parses the reply, and
 * onPostExecute hands the result to the stored callback on the main thread. The one-argument
 * overload takes both credentials from SgpConfig and SgpAppBean.
 */
package com.solrodex.smap.api;

import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.debug.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkApi {
	public interface BookmarkCallback {
		public void onResult(Bookmark bookmark);
	}
	
	private Context context = null;
	private SgpConfig config = null;
	/**
	 * The task reads this field when it finishes, so the callback set by the latest fetchBookmarks
	 * call receives the result.
	 */
	private BookmarkCallback callback = null;

	public BookmarkApi(Context context) {
		this.context = context;
		this.config = SgpConfig.getInstance(this.context);
	}	

	/**
	 * Fetch bookmarks.
	 * @param callback
	 */
	public void fetchBookmarks(BookmarkCallback callback) {
		fetchBookmarks(callback, this.config.getIdentifier(), SgpAppBean.getInstance(this.context).getAuthCode());
	}

	/**
	 * Fetch bookmarks.
	 * @param callback
	 */
	public void fetchBookmarks(BookmarkCallback callback, String identifier, String authCode) {
		this.callback = callback;
		// The String[] becomes the varargs array itself, so in fetchInBackground params[0] is the
		// identifier and params[1] the auth code.
		new BookmarkTask().execute(new String[] {identifier, authCode});
	}
	
	/**
	 * Fetch bookmarks task.
	 */
	class BookmarkTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Bookmark fetchInBackground(String... params) {
			JSONObject json = null;
			int code			= 0;
			try {
				NetworkHelper networkHelper = new NetworkHelper(context);
				ArrayList<NameValuePair> list	= new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("identifier", params[0]));
				list.add(new BasicNameValuePair("authCode", params[1]));
				// When offline, no request is made, and the Bookmark carries code 0 with a null
				// json.
				if (SgpUtility.isNetworkConnected(context)) {
					String response = networkHelper.postForm("r2/bookmark_data/get/", list);
					code = networkHelper.getStatusCode();
					if (code == 200 && StringUtils.isNotEmpty(response)) {
						json = new JSONObject(response);
					}
				}
			} catch (JSONException jsone) {
				// The Bookmark's code is the HTTP status when a response arrived, 424 when the
				// body was not valid JSON, 900 for any other exception, and 0 when offline.
				code = 424;
				config.logError("BookmarkApi", jsone.getMessage());
			} catch (Exception e) {
				code = 900;
				config.logError("BookmarkApi", e.getMessage());
			}
			return new Bookmark(code, json);

		}

		@SuppressWarnings("unused")
		protected void reportProgress(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		protected void deliverResult(Bookmark result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.onResult(result);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return fetchInBackground((String[])params);
		}

		@Override
		protected void onProgressUpdate(Object... progress) {
			reportProgress((Integer[])progress);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverResult((Bookmark)result);
		}
	}
}
