/*
 * Continues startPurchase once the owned items are known. If the SKU is already owned, it resends
 * that purchase to onPurchaseResult after changing the dialog text. Otherwise it closes the dialog
 * and launches the buy flow, whose result returns to onActivityResult.
 */
package com.solrodex.smap;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.solrodex.smap.billing.BillingResult;
import com.solrodex.smap.billing.PurchaseInfo;

import java.util.ArrayList;

/**
 * 購入アイテム取得のコールバック処理.<br>
 */
class PurchaseQueryCallback implements BaseBillingActivity.QueryCallback {
        final BaseBillingActivity billing;
        private final String sku;

        PurchaseQueryCallback(BaseBillingActivity b, String s) {
        	billing = b;
        	sku = s;
        }

        @Override
        public void onQueryFinished(BillingResult result, ArrayList<PurchaseInfo> purchase) {
                // Only 0 or -1006 arrive here from queryPurchases. A -1006 goes to onBillingError
                // below and shows the purchase-failed message.
                if (result.getResponse() == 0) {
                    PurchaseInfo purchaseInfo = billing.showContinueDialog(sku);
                    if (purchaseInfo != null) { // シナリオ継続
                        billing.setProgressMessage(billing.resourceHelper.getResourceString("dialog_msg_billing_reregistration"));
                        billing.onPurchaseResult(purchaseInfo.getPurchaseData(), purchaseInfo.getSignature());
                    } else {
                        // 購入画面へ遷移.
                    	billing.dismissProgressDialog();
						try {
							Bundle buyIntentBundle = billing.billingService.getBuyIntent(3, billing.getPackageName(), sku, "inapp", null);
	                  		int response = buyIntentBundle.getInt("RESPONSE_CODE");
	                		if (response == 0) {
	                    		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	                    		// Request code 1001 has to equal REQUEST_CODE_PURCHASE, or
	                    		// onActivityResult ignores the result.
	                    		billing.startIntentSenderForResult(pendingIntent.getIntentSender(),
	                    		    1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
	                		} else {
	                    		// A nonzero buy-intent code, for example 7, is logged with its
	                    		// text and shown as the generic error.
	                    		billing.onBillingError(response, billing.getResponseMessage(response));
	                		}

						} catch (RemoteException e) {
							 // Both -1001 for a failed service call and -1004 for a failed launch
							 // go through onError; -1004 shows the generic text.
							 billing.onError(-1001, e.getMessage());
						} catch (IntentSender.SendIntentException e) {
							 billing.onError(-1004, e.getMessage());

						} catch (Exception e) {
							billing.onError(-1008, e.getMessage());
						}

                    }
                } else {
                	billing.dismissProgressDialog();
                	billing.onBillingError(result.getResponse(), result.getMessage());
                }
        }
}
