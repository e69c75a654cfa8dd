/*
 * Handles the registration result on the story detail screen. On success it confirms, sets owned,
 * turns the buy button into a read button and marks the cached category status 1. Otherwise it
 * shows the purchase-failed message, and it closes the dialog either way.
 */
package com.solrodex.smap;

import android.widget.ImageView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.PurchaseRegistApi;
import com.solrodex.smap.cache.LoadDataManager;

class PurchaseRegistrationCallback implements PurchaseRegistApi.RegistrationCallback {
    final StoryDetailActivity activity;

    PurchaseRegistrationCallback(StoryDetailActivity a) { activity = a; }

    @Override
    public void onRegistrationFinished(boolean result, String scenarioId) {
        activity.logDebug("onRegistFinished: result: " + result);
        if (result) {

            SgpUtility.showMessage(activity.context, activity.resourceHelper.getResourceString("dialog_msg_purchase_complete"));
            activity.owned = true;

           //ボタンをリードボタンに変更&イベントを変更
           ImageView buyReadBtn = (ImageView)activity.findViewById(activity.resourceHelper.getIdentifier("iv_buyReadBtn", "id"));
           buyReadBtn.setImageResource(activity.resourceHelper.getIdentifier("x03_02_btn_read", "drawable"));
           // ReadButtonClickListener reaches the activity through this callback's activity field.
           buyReadBtn.setOnClickListener(new ReadButtonClickListener(this));
           LoadDataManager.getInstance().findCategory(activity.characterId, activity.scenarioId).setStatus(1);
        } else {
            activity.showPurchaseFailedMessage();
        }
        activity.dismissProgressDialog();
    }
}
