package com.solrodex.smap;

import android.view.View;

import com.solrodex.smap.api.ScenarioDownloader;

class ReadButtonClickListener implements View.OnClickListener {
        final PurchaseRegistrationCallback listener;

        ReadButtonClickListener(PurchaseRegistrationCallback l) { listener = l; }

        @Override
        public void onClick(View v) {
            // The static flag lets only the first tap start a sync; later taps do nothing until
            // other code clears it.
            if (!StoryDetailActivity.initialized) {
                StoryDetailActivity.initialized = true;
                //しおりに登録してから読むへ
                ScenarioDownloader bookmarkSyncTask = new ScenarioDownloader(listener.activity.context, listener.activity.downloadListener);
                bookmarkSyncTask.start(listener.activity.scenarioId);
            }
        }
}
