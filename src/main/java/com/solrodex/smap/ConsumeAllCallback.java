/*
 * Runs after queryPurchases succeeds and consumes each owned item by its purchase token through
 * the billing service. When the loop ends it shows one summary message.
 */
package com.solrodex.smap;

import android.os.RemoteException;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.billing.BillingResult;
import com.solrodex.smap.billing.PurchaseInfo;

import java.util.ArrayList;

/**
 * 購入アイテムを全て消費するコールバック.<br>
 *
 */
class ConsumeAllCallback implements BaseBillingActivity.QueryCallback {

    final BaseBillingActivity billing;

    ConsumeAllCallback(BaseBillingActivity b) {
    	billing = b;
    }

    @Override
    public void onQueryFinished(BillingResult result, ArrayList<PurchaseInfo> purchase) {

        // pinfoから全て消費する
        boolean isConsumed = true;
        // Iterates the activity's purchases field, which queryPurchases sets to the same list it
        // passes in as purchase.
        for (int i=0; i < billing.purchases.size(); i++) {
            try {
                // 消費処理
                billing.billingService.consumePurchase(3, billing.getPackageName(), billing.purchases.get(i).getToken());
            }catch (RemoteException e) {
                // サービスに接続できない場合
                isConsumed = false;
                 // A RemoteException stops the loop and switches the summary to the error text.
                 break;
            } catch (Exception e) {
                // Other exceptions are reported while the loop continues, so the summary can still
                // say that every item was consumed.
                billing.onError(-1008, e.getMessage());
            }
        }

        // 消費完了メッセーを表示する
        String tempMessage;
        if (isConsumed) {
            tempMessage = "すべてのアイテムを消費しました";
        } else {
            tempMessage = "エラーが発生しました。";
        }
        SgpUtility.showMessage(billing.context, tempMessage);
    }
}
