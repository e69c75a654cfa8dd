package com.solrodex.sgp;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the maker's platform SDK class com.solrodex.sgp.SgpHttp, which can't be had;
 * only the members this app calls.
 *
 * <p>Posts a UTF-8 form to the game server in the background, with the app's user agent (also
 * in the header named by {@link SgpConfig#getUserAgentHeaderName()}), and hands the JSON body of
 * the reply to an {@link OnPostFinishedListener} on the main thread.</p>
 */
public class SgpHttp {

	/** Log tag. */
	private static final String TAG = "SgpHttp";

	/**
	 * Told the reply of a post.
	 */
	public interface OnPostFinishedListener {

		/**
		 * Called on the main thread when the post is done.
		 *
		 * @param json the JSON body of a reply with status 200, or null when the post failed,
		 *        the status was another one or the body was not a JSON object
		 */
		void onPostFinished(JSONObject json);
	}

	/** The application context. */
	private final Context context;

	/**
	 * @param context any context of the app
	 */
	public SgpHttp(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Posts a form in the background.
	 *
	 * @param listener told the reply (may be null)
	 * @param url the full URL
	 * @param params the form fields
	 */
	public void post(final OnPostFinishedListener listener, final String url,
			final List<? extends NameValuePair> params) {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... unused) {
				return postForm(url, params);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				if (listener != null) {
					listener.onPostFinished(json);
				}
			}
		}.execute();
	}

	/**
	 * Posts a form and reads the reply (runs in the background).
	 *
	 * @param url the full URL
	 * @param params the form fields
	 * @return the JSON body, or null on failure
	 */
	private JSONObject postForm(String url, List<? extends NameValuePair> params) {
		SgpConfig config = SgpConfig.getInstance(context);
		String userAgent = SgpUtility.getUserAgent(context);
		AndroidHttpClient client = AndroidHttpClient.newInstance(userAgent);
		try {
			HttpPost post = new HttpPost(url);
			post.setHeader(config.getUserAgentHeaderName(), userAgent);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status != HttpStatus.SC_OK) {
				config.logError(TAG, "status " + status + " from " + url);
				return null;
			}
			return new JSONObject(body);
		} catch (Exception e) {
			config.logError(TAG, url + ": " + e);
			return null;
		} finally {
			client.close();
		}
	}
}
