package com.solrodex.smap;

import android.view.View;

import com.solrodex.smap.api.ScenarioDownloader;

//実際の購入処理

class BuyClickListener implements View.OnClickListener {
        final BuyStoryDetailActivity activity;

        BuyClickListener(BuyStoryDetailActivity a) { activity = a; }

        @Override
        public void onClick(View v) {
         // The request is recorded even when a sync is already running, so the running sync's
         // callback sees it.
         activity.initialized = true;
         // The static flag allows only one sync at a time across instances.
         if ( !BuyStoryDetailActivity.enabled ) {
           BuyStoryDetailActivity.enabled = true;
           ScenarioDownloader syncTask = new ScenarioDownloader(activity, activity.bookmarkListener);
           syncTask.start(activity.freeStoryId);
         }
        }
}
