/*
 * Interprets the reply to a still-set record. Only a status of 200 with a true result counts as
 * success, and only then is the pending send record for that auth code and pid deleted through
 * DatabaseManager. Failures, including a missing status or a parse error, report false to the
 * api's callback if one is set.
 */
package com.solrodex.smap.api;

import com.solrodex.sgp.SgpHttp;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.debug.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

class StillSetListener implements SgpHttp.OnPostFinishedListener {
	final StillSetApi api;
	
	StillSetListener(StillSetApi api) {
		this.api = api;
	}
	
	@Override
	public void onPostFinished(JSONObject json) {
		boolean isSuccess = false;
		try {
			int code = 0;
			if (json != null && json.has("status")) {
				// A status that is not an Integer throws ClassCastException, which the generic
				// catch turns into false.
				code = (Integer) json.get("status");
			}
			if (code == 200) {
				isSuccess = JsonUtil.getBoolean(json, "result");
				this.api.config.logDebug("StoryStillGetRegistrationApi", "-------registPhotoStillSet Response (" + isSuccess + ")" + this.api.pid);
				if (isSuccess) {
					DatabaseManager.getInstance().deleteSendStill(this.api.authCode, this.api.pid);
				}
			}
		} catch (JSONException e) {
			isSuccess = false;
			this.api.config.logError("StoryStillGetRegistrationApi", e.getMessage());
		} catch (Exception e) {
			isSuccess = false;
			this.api.config.logError("StoryStillGetRegistrationApi", e.getMessage());
		}
		
		if (this.api.callback != null) {
			this.api.callback.onResult(isSuccess);
		}
	}
}
