/*
 * Sends the server an access record for the still photo with the given pid. register keeps pid,
 * auth code and callback in package-visible fields for StillSetListener, then posts identifier,
 * authCode and pid to still/set/ under the configured API base URL through SgpHttp. It returns
 * without waiting for the reply.
 */
package com.solrodex.smap.api;

import android.content.Context;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StillSetApi {
	private Context context = null;
	SgpConfig config = null;
	
	public interface StillSetCallback {
		public void onResult(boolean isSuccess);
	}

	String pid = null;
	String authCode = null;
	StillSetCallback callback = null;
	
	public StillSetApi(Context context) {
		// Only the application context is kept, so the api does not hold a calling activity while
		// the post is pending.
		this.context = context.getApplicationContext();
		this.config = SgpConfig.getInstance(this.context);
	}
	
	/**
	 * Register access photo record.
	 * @param identifier
	 * @param authCode
	 * @param pid
	 * @param callback
	 */
	public void register(String identifier, String authCode, String pid, StillSetCallback callback) {

		this.pid = pid;
		this.authCode = authCode;
		this.callback = callback;
		
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		l.add(new BasicNameValuePair("identifier", identifier));
		l.add(new BasicNameValuePair("authCode", this.authCode));
		l.add(new BasicNameValuePair("pid", this.pid));
		String url = this.config.getApiBaseUrl() + "still/set/";
		SgpHttp http = new SgpHttp(this.context);
		http.post(new StillSetListener(this), url, l);
	}
}
