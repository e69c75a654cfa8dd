/*
 * Posts user status values to the server as form fields, next to the identifier and auth code
 * taken from the shared app bean and config. Both register overloads end in postStatus; the
 * key/value form wraps its pair in a one-entry map. The reply is only logged by
 * UserStatusRegistrationListener, so callers get no result back.
 */
package com.solrodex.smap.api;

import android.content.Context;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * ユーザステータス複数同期　ＡＰＩクライアント
 */
public class UserStatusRegistrationApi {
	private Context context = null;
	SgpConfig config = null;
	private SgpAppBean appBean = null;

	/** コンストラクタ */
	public UserStatusRegistrationApi(Context context) {
		// Stores the passed context as it is; it is held for the object's lifetime and given to
		// each SgpHttp.
		this.context = context;

		this.appBean = SgpAppBean.getInstance(this.context);
		this.config = this.appBean.getConfig();
	}

	
	/**
	 * User Status Data
	 * 
	 * Api
	 * 
	 * @param key
	 * @param value
	 */
	public void register(String key, String value) {
		Map<String, String> userData = new HashMap<String, String>();
		userData.put(key, value);
		this.register(userData);
	}


	/**
	 * User Status Data
	 * 
	 * Api
	 * 
	 * @param identifier
	 * @param authCode
	 * @param userData
	 */
	public void postStatus(String identifier, String authCode,
			Map<String, String> userData) {
		List<NameValuePair> postDataList = new ArrayList<NameValuePair>();
		postDataList.add(new BasicNameValuePair("identifier", identifier));
		postDataList.add(new BasicNameValuePair("authCode", authCode));

		// Each map entry becomes its own form field after identifier and authCode, in HashMap
		// iteration order. An entry keyed "identifier" or "authCode" is added as a second field
		// with that name rather than replacing the first.
		for (Map.Entry<String, String> entry : userData.entrySet()) {
			postDataList.add(new BasicNameValuePair(entry.getKey(), entry
					.getValue()));
		}

		String apiUrl = this.config.getApiBaseUrl() + "status/post/";
		SgpHttp http = new SgpHttp(this.context);
		http.post(new UserStatusRegistrationListener(this), apiUrl, postDataList);
	}

	/**
	 * User Status Data
	 * 
	 * Api
	 * 
	 * @param userData
	 */
	public void register(Map<String, String> userData) {
		// The identifier comes from the config and the auth code from the app bean at call time,
		// so the latest values are read on each call.
		this.postStatus(this.config.getIdentifier(), this.appBean.getAuthCode(), userData);
	}

}
