/*
 * Registers a store scenario purchase with the server by posting the signed purchase data, then
 * reports the outcome to a callback. registerPurchase stores the callback and scenario id on the
 * instance, builds the form body and posts it. RegistrationListener reads those fields back when
 * the reply arrives. Success needs status 200 and a true result; anything else gives false,
 * including a null reply or an exception while reading it.
 */
package com.solrodex.smap.api;

import android.content.Context;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpHttp;
import com.solrodex.smap.debug.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * シナリオ購入登録APIクライアント
 *
 * <pre>
 * ストアでのシナリオ購入結果(署名と購入データ)をサーバーに登録し、結果をコールバックに通知する。
 * 画像集の購入({@link PhotoPurchaseApi})のシナリオ版。
 * </pre>
 */
public class PurchaseRegistApi {
	private Context context = null;
	SgpConfig config = null;
	RegistrationCallback callback = null;
	String scenarioId = null;

	/**
	 * 購入登録完了コールバック
	 */
	public interface RegistrationCallback {
		/**
		 * @param result 登録に成功したかどうか
		 * @param scenarioId 登録したシナリオID
		 */
		public void onRegistrationFinished(boolean result, String scenarioId);
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public PurchaseRegistApi(Context context) {
		// Keeps the application context, so the activity passed in is not held by the pending
		// request.
		this.context = context.getApplicationContext();
		this.config = SgpConfig.getInstance(this.context);
	}

	/**
	 * 購入登録リクエスト
	 * @param callback 完了コールバック
	 * @param scenarioId シナリオID(ストアの商品ID)
	 * @param signature 署名
	 * @param signatureItems 署名項目(購入データ)
	 */
	public void registerPurchase(RegistrationCallback callback, String scenarioId, String signature, String signatureItems) {
		// Overwritten on each call; the listener reads these fields when the reply arrives, so
		// overlapping calls on one instance report the latest callback and id.
		this.callback = callback;
		this.scenarioId = scenarioId;

		List<NameValuePair> datas = new ArrayList<NameValuePair>();
		datas.add(new BasicNameValuePair("identifier", config.getIdentifier()));
		datas.add(new BasicNameValuePair("authCode", SgpAppBean.getInstance(context).getAuthCode()));
		// The scenario id is sent as sid, the same key ScenarioDownloader uses to fetch the file.
		datas.add(new BasicNameValuePair("sid", scenarioId));
		//署名用項目
		datas.add(new BasicNameValuePair("signatureItems", signatureItems));
		//署名
		datas.add(new BasicNameValuePair("signature", signature));
		String url = config.getApiBaseUrl() + "purchase/scenario/";
		SgpHttp http = new SgpHttp(context);
		http.post(new RegistrationListener(this), url, datas);
	}

	/**
	 * 購入登録APIのリスナー
	 *
	 * <pre>
	 * status200の場合はレスポンス内容のresultをコールバックに通知する
	 * それ以外の場合やエラー時はfalseを通知する
	 * </pre>
	 */
	static class RegistrationListener implements SgpHttp.OnPostFinishedListener {
		final PurchaseRegistApi api;

		RegistrationListener(PurchaseRegistApi api) {
			this.api = api;
		}

		/** {@inheritDoc} */
		@Override
		public void onPostFinished(JSONObject json) {
			boolean isSuccess = false;
			try {
				int code = 0;
				if (json != null && json.has("status")) {
					// A non-Integer status throws ClassCastException, which is caught below and
					// reported as false.
					code = (Integer) json.get("status");
				}
				if (code == 200) {
					isSuccess = JsonUtil.getBoolean(json, "result");
					this.api.config.logDebug("PurchaseRegistApi", "-------registPurchase Response (" + isSuccess + ")" + this.api.scenarioId);
				} else {
					this.api.config.logError("PurchaseRegistApi", "サーバーエラー [status：" + code + "]");
				}
			} catch (JSONException e) {
				isSuccess = false;
				this.api.config.logError("PurchaseRegistApi", e.getMessage());
			} catch (Exception e) {
				isSuccess = false;
				this.api.config.logError("PurchaseRegistApi", e.getMessage());
			}

			// With no callback, the result is only logged.
			if (this.api.callback != null) {
				this.api.callback.onRegistrationFinished(isSuccess, this.api.scenarioId);
			}
		}
	}
}
