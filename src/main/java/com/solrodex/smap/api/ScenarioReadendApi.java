/*
 * Reports to the server that a scenario has been read to the end. register keeps the sid, auth
 * code and callback in package-visible fields, then posts identifier, authCode and sid to
 * scenario/readend/ under the configured API base URL. It passes SgpHttp a ScenarioReadendListener
 * that points back to this object, so the reply can be matched to those fields.
 */
package com.solrodex.smap.api;

import android.content.Context;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ScenarioReadendApi {
	private Context context = null;
	SgpConfig config = null;
	
	public interface ScenarioReadendCallback {
		public void onResult(boolean isSuccess);
	}

	String sid = null;
	String authCode = null;
	ScenarioReadendCallback callback = null;
	
	public ScenarioReadendApi(Context context) {
		// Only the application context is kept, so the api does not hold a calling activity while
		// the request is pending.
		this.context = context.getApplicationContext();
		this.config = SgpConfig.getInstance(this.context);
	}
	
	/**
	 * Register scenario read end record.
	 * @param identifier
	 * @param authCode
	 * @param sid
	 * @param callback
	 */
	public void register(String identifier, String authCode, String sid, ScenarioReadendCallback callback) {

		this.sid = sid;
		this.authCode = authCode;
		this.callback = callback;
		
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		l.add(new BasicNameValuePair("identifier", identifier));
		l.add(new BasicNameValuePair("authCode", this.authCode));
		l.add(new BasicNameValuePair("sid", this.sid));
		String url = this.config.getApiBaseUrl() + "scenario/readend/";
		SgpHttp http = new SgpHttp(this.context);
		http.post(new ScenarioReadendListener(this), url, l);
	}
}
