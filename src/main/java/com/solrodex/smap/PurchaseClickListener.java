/*
 * Starts the billing flow for the detail screen's own scenarioId when the purchase button is
 * tapped.
 */
package com.solrodex.smap;

import android.view.View;

class PurchaseClickListener implements View.OnClickListener {
        final StoryDetailActivity activity;

        PurchaseClickListener(StoryDetailActivity a) { activity = a; }

        @Override
        public void onClick(View v) {
         activity.startPurchase(activity.scenarioId);
        }
}
