package com.solrodex.smap;

import com.solrodex.smap.api.ScenarioDownloader;

class BuyStoryLoadCallback implements ScenarioDownloader.DownloadListener {
    final BuyStoryDetailActivity activity;

    BuyStoryLoadCallback(BuyStoryDetailActivity a) { activity = a; }

    @Override
    public void onComplete(int responseCode, String scenarioId, String chapterId) {
        // Cleared before anything else, so another sync can start even when scenarioId is null.
        BuyStoryDetailActivity.enabled = false;

        if (scenarioId != null) {
            if (responseCode == 200)
                activity.loadScenarioList(scenarioId);
            // Runs whatever the response code is; only code 200 applies the sync result first.
            activity.startScenarioOrDialog(scenarioId, activity.initialized);
        }
    }

}
