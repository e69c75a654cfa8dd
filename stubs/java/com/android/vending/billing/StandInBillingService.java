package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the store's in-app billing service (API version 3), which can't be had here.
 * Nothing in the app declares or binds it: only a test's own call hands it to the app's bind
 * (e.g. Robolectric's {@code ShadowApplication.setComponentNameAndServiceForBindService}).
 *
 * <p>It answers unpaid: {@code getPurchases} gives RESPONSE_CODE 0 with empty lists, and
 * {@code getBuyIntent} gives no purchase (RESPONSE_CODE 1, the user left the store's purchase
 * screen). Only a test's own call to {@link #setPaid(String)} makes a product owned; from then on
 * {@code getPurchases} lists it, as the store does for a bought item, with its purchase data
 * (purchaseState 0) and a signature.</p>
 */
public class StandInBillingService extends IInAppBillingService.Stub {

	/** RESPONSE_CODE: success. */
	private static final int RESULT_OK = 0;
	/** RESPONSE_CODE: the user canceled the purchase. */
	private static final int RESULT_USER_CANCELED = 1;
	/** RESPONSE_CODE: the API version or item type is not supported. */
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	/** RESPONSE_CODE: the item is not owned. */
	private static final int RESULT_ITEM_NOT_OWNED = 8;
	/** The only item type served. */
	private static final String ITEM_TYPE_INAPP = "inapp";

	/** The product ids made owned by a test, in order. */
	private final Set<String> owned = new LinkedHashSet<String>();

	/**
	 * Makes a product owned, as if it had been paid for in the store (a test's own call only).
	 *
	 * @param sku the product id
	 */
	public synchronized void setPaid(String sku) {
		owned.add(sku);
	}

	/** {@inheritDoc} */
	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && ITEM_TYPE_INAPP.equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	/** {@inheritDoc} The stand-in knows no prices: the details list is empty. */
	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", RESULT_OK);
		reply.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		return reply;
	}

	/** {@inheritDoc} No purchase is made: the answer is that the user canceled. */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
		return reply;
	}

	/** {@inheritDoc} Lists only what a test made owned (none by default), on one page. */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String sku : owned) {
			try {
				JSONObject purchase = new JSONObject();
				purchase.put("packageName", packageName);
				purchase.put("productId", sku);
				// This purchaseTime is the time of each query, unlike the store's, which stays the
				// time of the purchase.
				purchase.put("purchaseTime", System.currentTimeMillis());
				purchase.put("purchaseState", 0);
				purchase.put("purchaseToken", "stand-in-token-" + sku);
				skus.add(sku);
				data.add(purchase.toString());
				// Unlike the store's, this is not a signature of the purchase data.
				signatures.add("stand-in-signature");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		Bundle reply = new Bundle();
		// Unlike the store's reply, this one has no INAPP_CONTINUATION_TOKEN, and the token and
		// type given are ignored.
		reply.putInt("RESPONSE_CODE", RESULT_OK);
		reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return reply;
	}

	/** {@inheritDoc} An owned product is no longer owned afterwards. */
	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (String sku : owned) {
			if (("stand-in-token-" + sku).equals(purchaseToken)) {
				owned.remove(sku);
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}
}
