package com.solrodex.smap.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the in-app billing service reports it: the item type, the purchase data
 * (a JSON string) and its signature.<br>
 * The SKU is the JSON field "productId", the token given to consumePurchase is "purchaseToken".
 */
public class PurchaseInfo {

	/** アイテムタイプ ("inapp") */
	private final String itemType;

	/** 購入データ (JSON) */
	private final String purchaseData;

	/** 署名 */
	private final String signature;

	/** 商品ID */
	private final String sku;

	/** 購入トークン */
	private final String token;

	/**
	 * コンストラクタ
	 * @param itemType アイテムタイプ
	 * @param purchaseData 購入データ (JSON)
	 * @param signature 署名
	 * @throws JSONException 購入データがJSONとして読めない場合
	 */
	public PurchaseInfo(String itemType, String purchaseData, String signature) throws JSONException {
		this.itemType = itemType;
		// The raw string is kept exactly as received, because the signature covers these exact
		// characters.
		this.purchaseData = purchaseData;
		this.signature = signature;
		// Throws JSONException when purchaseData is not a JSON object, so no PurchaseInfo exists
		// for unreadable data.
		JSONObject json = new JSONObject(purchaseData);
		// optString gives an empty string, not null, when productId or purchaseToken is missing.
		this.sku = json.optString("productId");
		this.token = json.optString("purchaseToken");
	}

	/**
	 * アイテムタイプを返します.
	 * @return アイテムタイプ
	 */
	public String getItemType() {
		return itemType;
	}

	/**
	 * 商品ID (productId) を返します.
	 * @return 商品ID
	 */
	public String getSku() {
		return sku;
	}

	/**
	 * 購入トークン (purchaseToken) を返します.
	 * @return 購入トークン
	 */
	public String getToken() {
		return token;
	}

	/**
	 * 購入データ (JSON) を返します.
	 * @return 購入データ
	 */
	public String getPurchaseData() {
		return purchaseData;
	}

	/**
	 * 署名を返します.
	 * @return 署名
	 */
	public String getSignature() {
		return signature;
	}
}
