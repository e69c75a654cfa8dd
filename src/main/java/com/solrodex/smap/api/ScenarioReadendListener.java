/*
 * Interprets the reply to a scenario read-end report. Success needs a status of 200 and a true
 * result field, and only then is the pending send record for that auth code and sid deleted
 * through DatabaseManager. Every outcome, parse failures included, ends with one call to the api's
 * callback when one is set.
 */
package com.solrodex.smap.api;

import com.solrodex.sgp.SgpHttp;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.debug.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ScenarioReadendListener implements SgpHttp.OnPostFinishedListener {
	final ScenarioReadendApi api;
	
	ScenarioReadendListener(ScenarioReadendApi api) {
		this.api = api;
	}

	
	@Override
	public void onPostFinished(JSONObject json) {
		boolean isSuccess = false;
		try {
			int code = 0;
			if (json != null && json.has("status")) {
				// A status that is not an Integer throws ClassCastException, which the generic
				// catch below turns into failure.
				code = (Integer) json.get("status");
			}
			if (code == 200) {
				isSuccess = JsonUtil.getBoolean(json, "result");
				this.api.config.logDebug("ScenarioReadendApi", "-------registScenarioReadend Response (" + isSuccess + ")" + this.api.sid);
				if (isSuccess) {
					DatabaseManager.getInstance().deleteSendScenario(this.api.authCode, this.api.sid);
				}
			}
		} catch (JSONException e) {
			isSuccess = false;
			this.api.config.logError("ScenarioReadendApi", e.getMessage());
		} catch (Exception e) {
			isSuccess = false;
			this.api.config.logError("ScenarioReadendApi", e.getMessage());
		}
		
		if (this.api.callback != null) {
			this.api.callback.onResult(isSuccess);
		}
		
	}
}
