package com.solrodex.smap;

import android.view.View;

import com.solrodex.smap.api.ScenarioDownloader;

//実際の購入処理

class BuyClickListener implements View.OnClickListener {
        final BuyStoryDetailActivity activity;

        BuyClickListener(BuyStoryDetailActivity a) { activity = a; }

        @Override
        public void onClick(View v) {
         // The request is recorded even when a download is already running, so the running download's
         // callback sees it.
         activity.initialized = true;
         // The static flag allows only one download at a time across instances.
         if ( !BuyStoryDetailActivity.isDownloading ) {
           BuyStoryDetailActivity.isDownloading = true;
           ScenarioDownloader downloader = new ScenarioDownloader(activity, activity.downloadListener);
           downloader.start(activity.freeStoryId);
         }
        }
}
