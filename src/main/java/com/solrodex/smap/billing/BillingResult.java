package com.solrodex.smap.billing;

/**
 * Result of a call to the in-app billing service: the response code (0 = OK) and a message.<br>
 * Passed to BaseBillingActivity.SetupCallback and BaseBillingActivity.QueryCallback.
 */
public class BillingResult {

	/** レスポンスコード (0: OK) */
	private final int response;

	/** メッセージ */
	private final String message;

	/**
	 * コンストラクタ
	 * @param response レスポンスコード
	 * @param message メッセージ
	 */
	public BillingResult(int response, String message) {
		// The code is stored unchanged: 0 means success, and BillingServiceConnection uses -1001
		// for a failed remote call.
		this.response = response;
		this.message = message;
	}

	/**
	 * レスポンスコードを返します.
	 * @return レスポンスコード
	 */
	public int getResponse() {
		return response;
	}

	/**
	 * メッセージを返します.
	 * @return メッセージ
	 */
	public String getMessage() {
		return message;
	}
}
