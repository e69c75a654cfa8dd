package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the store's billing service interface com.android.vending.billing.IInAppBillingService
 * (in-app billing API version 3, an AIDL interface), which the app would copy from the store's
 * library; only the members this app calls, in the shape that AIDL generates.
 */
public interface IInAppBillingService extends IInterface {

	/**
	 * @param apiVersion the billing API version (3)
	 * @param packageName the app's package
	 * @param type the item type ("inapp")
	 * @return 0 (RESULT_OK) when billing of that type is supported, else an error code
	 * @throws RemoteException when the service is gone
	 */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/**
	 * @param apiVersion the billing API version (3)
	 * @param packageName the app's package
	 * @param type the item type ("inapp")
	 * @param skusBundle "ITEM_ID_LIST": the product ids asked about
	 * @return "RESPONSE_CODE" and "DETAILS_LIST" (one JSON text per product)
	 * @throws RemoteException when the service is gone
	 */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/**
	 * @param apiVersion the billing API version (3)
	 * @param packageName the app's package
	 * @param sku the product id to buy
	 * @param type the item type ("inapp")
	 * @param developerPayload text the store hands back with the purchase, or null
	 * @return "RESPONSE_CODE" and "BUY_INTENT" (a PendingIntent that starts the purchase flow)
	 * @throws RemoteException when the service is gone
	 */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	/**
	 * @param apiVersion the billing API version (3)
	 * @param packageName the app's package
	 * @param type the item type ("inapp")
	 * @param continuationToken the token of the previous page, or null for the first
	 * @return "RESPONSE_CODE", "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST",
	 *         "INAPP_DATA_SIGNATURE_LIST" and "INAPP_CONTINUATION_TOKEN"
	 * @throws RemoteException when the service is gone
	 */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	/**
	 * @param apiVersion the billing API version (3)
	 * @param packageName the app's package
	 * @param purchaseToken the token of the purchase to consume
	 * @return 0 (RESULT_OK) when consumed, else an error code
	 * @throws RemoteException when the service is gone
	 */
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/**
	 * The service side of the interface, as AIDL generates it (without the remote proxy).
	 */
	abstract class Stub extends Binder implements IInAppBillingService {

		/** The interface descriptor. */
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		/** Registers this object as the local implementation of the interface. */
		public Stub() {
			// There is no onTransact, so unlike the AIDL-generated Stub, calls through the binder
			// from another process reach none of these methods.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the interface behind a binder handed to {@code onServiceConnected}.
		 *
		 * @param obj the binder, may be null
		 * @return the service when the binder carries a local implementation, else null (this
		 *         stand-in has no proxy for a service in another process)
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IInAppBillingService) {
				return (IInAppBillingService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
