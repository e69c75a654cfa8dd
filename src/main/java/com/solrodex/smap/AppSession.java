/*
 * Keeps one app-wide session whose user values are read from the platform SDK on each call, not
 * stored here. init creates the single instance once and later calls return it, so the getters
 * give null and isWebMode gives true until init has run. sendPurchase posts a store purchase to
 * the purchase history API, and the nested listener only logs the reply.
 */
package com.solrodex.smap;

import android.content.Context;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * アプリのセッション
 *
 * <pre>
 * プラットフォームSDKでサインインしたユーザーのセッションを保持する。
 * セッショントークン(ユーザーID)はSDKの認証コード、招待コードはSDKのユーザーの招待コード。
 * 画面の生成時({@link BaseActivity#onCreate})に開始される。
 * ストアでの購入結果を購入履歴としてサーバーに登録する。
 * </pre>
 */
public final class AppSession {

	/** 開始済みのセッション(未開始のときはnull) */
	private static AppSession instance = null;

	/** アプリケーションコンテキスト */
	private final Context context;

	/**
	 * @param context アプリケーションコンテキスト
	 */
	private AppSession(Context context) {
		this.context = context;
	}

	/**
	 * セッションを開始する(開始済みのときはそのセッションを返す)
	 * @param context コンテキスト
	 * @return セッション
	 */
	public static synchronized AppSession init(Context context) {
		if (instance == null) {
			// Only the application context is kept, so the singleton does not hold the activity
			// passed in; a later init with another context returns the first instance unchanged.
			instance = new AppSession(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * @return 開始済みのセッション(未開始のときはnull)
	 */
	public static AppSession getInstance() {
		return instance;
	}

	/**
	 * セッショントークン(SDKの認証コード)を返す
	 * @return セッショントークン(セッション未開始のときはnull)
	 */
	public static String getSessionToken() {
		// Read from the SDK bean on each call, so a sign-in after init is seen without starting a
		// new session.
		return (instance == null) ? null : SgpAppBean.getInstance(instance.context).getAuthCode();
	}

	/**
	 * ユーザーIDを返す(ユーザーのデータはSDKの認証コードで保存されている)
	 * @return ユーザーID(セッション未開始のときはnull)
	 */
	public static String getUserId() {
		return getSessionToken();
	}

	/**
	 * ユーザーの招待コードを返す
	 * @return 招待コード(セッション未開始のときはnull)
	 */
	public static String getInviteCode() {
		return (instance == null) ? null : SgpAppBean.getInstance(instance.context).getInviteCode();
	}

	/**
	 * 招待に使う独自のURLを返す(設定 custom_share_url)
	 * @return 独自のURL(設定が無いとき、セッション未開始のときはnull)
	 */
	public static String getCustomShareUrl() {
		return (instance == null) ? null : SgpConfig.getInstance(instance.context).getResourceString("custom_share_url");
	}

	/**
	 * WEBモード(SDKのWEB画面でのサインインがまだ)かどうかを返す
	 * @return true: 認証コードが無い
	 */
	public static boolean isWebMode() {
		String token = getSessionToken();
		// An empty auth code counts as not signed in, the same as null or a session not yet
		// started.
		return token == null || token.length() == 0;
	}

	/**
	 * ストアでの購入結果を購入履歴としてサーバーに登録する(結果はログに出力するのみ)
	 * @param context コンテキスト
	 * @param userId ユーザーID
	 * @param productId 商品ID
	 * @param price 価格
	 * @param itemType 商品の種類
	 * @param purchaseData 購入データ(署名項目)
	 * @param signature 署名
	 */
	public void sendPurchase(Context context, String userId, String productId, int price,
			String itemType, String purchaseData, String signature) {
		SgpConfig config = SgpConfig.getInstance(context);

		// Sent as a form body; authCode comes from the SDK bean of the given context, separately
		// from the userId argument.
		List<NameValuePair> datas = new ArrayList<NameValuePair>();
		datas.add(new BasicNameValuePair("identifier", config.getIdentifier()));
		datas.add(new BasicNameValuePair("authCode", SgpAppBean.getInstance(context).getAuthCode()));
		datas.add(new BasicNameValuePair("userId", userId));
		datas.add(new BasicNameValuePair("productId", productId));
		datas.add(new BasicNameValuePair("price", String.valueOf(price)));
		datas.add(new BasicNameValuePair("itemType", itemType));
		//署名用項目
		datas.add(new BasicNameValuePair("signatureItems", purchaseData));
		//署名
		datas.add(new BasicNameValuePair("signature", signature));
		String url = config.getApiBaseUrl() + "purchase/history/";
		SgpHttp http = new SgpHttp(context);
		// sendPurchase returns nothing; the outcome reaches only the listener, which logs it.
		http.post(new PurchaseHistoryListener(config, productId), url, datas);
	}

	/**
	 * 購入履歴登録APIのリスナー(結果をログに出力する)
	 */
	static final class PurchaseHistoryListener implements SgpHttp.OnPostFinishedListener {
		/** ログ出力先 */
		final SgpConfig config;
		/** 商品ID */
		final String productId;

		PurchaseHistoryListener(SgpConfig config, String productId) {
			this.config = config;
			this.productId = productId;
		}

		/** {@inheritDoc} */
		@Override
		public void onPostFinished(JSONObject json) {
			// A null reply, or one without an integer status, gives 0 and goes to the error log;
			// json is read again only after status 200, which rules out null.
			int status = (json != null) ? json.optInt("status", 0) : 0;
			if (status == 200) {
				config.logDebug("AppSession", "sendPurchase: " + productId + " result: " + json.optString("result"));
			} else {
				config.logError("AppSession", "sendPurchase: " + productId + " status: " + status);
			}
		}
	}
}
