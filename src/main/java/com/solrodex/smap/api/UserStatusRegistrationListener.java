/*
 * Logs the reply of the user status POST and does nothing else. Status 200 logs the parsed result,
 * while any other status (0 when the reply or its status is missing) logs only the status. JSON
 * and other exceptions are logged as errors, and no callback reaches the caller.
 */
package com.solrodex.smap.api;

import com.solrodex.sgp.SgpHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *ユーザステータス複数同期　ＡＰＩクライアント リスナー
 *
 */
class UserStatusRegistrationListener implements
		SgpHttp.OnPostFinishedListener {

	/** メンバー変数 */
	final UserStatusRegistrationApi api;

	/** コンストラクタ */
	UserStatusRegistrationListener(UserStatusRegistrationApi mainApi) {
		this.api = mainApi;
	}

	/** {@inheritDoc} */
	@Override
	public void onPostFinished(JSONObject data) {
		try {
			// ステータスコードの取り出し
			int status = 0;
			if ((data != null) && data.has("status")) {
				// A status that is not an Integer throws ClassCastException, which the catch-all
				// below logs.
				status = (Integer) data.get("status");
			}

			if (status == 200) {

				// 成功した場合
				boolean result = Boolean
						.parseBoolean(data.getString("result"));
 
				this.api.config.logDebug(
						"UserStatusRegistrationApi", "status: " + status + " | result: " + result);

			} else {
				// ステータス200以外が帰ってきた場合

				this.api.config.logDebug(
						"UserStatusRegistrationApi", "status: " + status + "");
			}

		} catch (JSONException jsonE) {
			this.api.config.logError("UserStatusRegistrationApi", jsonE.getMessage());
		} catch (Exception e) {
			this.api.config.logError("UserStatusRegistrationApi", e.getMessage());
		}

	}

}
