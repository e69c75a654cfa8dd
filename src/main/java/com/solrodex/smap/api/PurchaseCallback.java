/*
 * Handles the reply of the album purchase post and reports one boolean to the PhotoPurchaseApi
 * listener, together with the album id this callback was created with. Only status 200 with a true
 * result counts as success. Any other status, a parse error or any other exception reports false.
 */
package com.solrodex.smap.api;

import com.solrodex.sgp.SgpHttp;
import com.solrodex.smap.debug.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画像集購入APIのリスナー
 *
 * <pre>
 * URL post後に呼ばれるリスナー
 * status200の場合はレスポンス内容のresultを購入完了リスナーに通知する
 * それ以外の場合やエラー時はfalseを通知する
 * </pre>
 */
class PurchaseCallback implements SgpHttp.OnPostFinishedListener {

	/** 購入API */
	final PhotoPurchaseApi api;
	/** 画像集ID */
	final String albumId;

	/**
	 * コンストラクタ
	 * @param api 購入API
	 * @param albumId 購入した画像集ID
	 */
	PurchaseCallback(PhotoPurchaseApi api, String albumId) {
		this.api = api;
		this.albumId = albumId;
	}

	/** {@inheritDoc} */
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
				this.api.config.logDebug("PhotoPurchaseApi", "-------purchasePhoto Response (" + isSuccess + ")" + this.albumId);
			} else {
				this.api.config.logError("PhotoPurchaseApi", "サーバーエラー [status：" + code + "]");
			}
		} catch (JSONException e) {
			isSuccess = false;
			this.api.config.logError("PhotoPurchaseApi", e.getMessage());
		} catch (Exception e) {
			isSuccess = false;
			this.api.config.logError("PhotoPurchaseApi", e.getMessage());
		}

		// The listener is read from the api when the reply arrives; when none is set, the result
		// is dropped after logging.
		if (this.api.listener != null) {
			this.api.listener.onPurchaseResult(isSuccess, this.albumId);
		}
	}
}
