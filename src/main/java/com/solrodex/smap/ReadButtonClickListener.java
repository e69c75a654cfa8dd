package com.solrodex.smap;

import android.view.View;

import com.solrodex.smap.api.ScenarioDownloader;

class ReadButtonClickListener implements View.OnClickListener {
        final PurchaseRegistrationCallback listener;

        ReadButtonClickListener(PurchaseRegistrationCallback l) { listener = l; }

        @Override
        public void onClick(View v) {
            // The static flag lets only the first tap start a download; later taps do nothing until
            // other code clears it.
            if (!StoryDetailActivity.isDownloading) {
                StoryDetailActivity.isDownloading = true;
                //しおりに登録してから読むへ
                ScenarioDownloader downloader = new ScenarioDownloader(listener.activity.context, listener.activity.downloadListener);
                downloader.start(listener.activity.scenarioId);
            }
        }
}
