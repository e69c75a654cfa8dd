package com.solrodex.smap;

import com.solrodex.smap.api.ScenarioDownloader;

import java.net.HttpURLConnection;

class BuyStoryLoadCallback implements ScenarioDownloader.DownloadListener {
    final BuyStoryDetailActivity activity;

    BuyStoryLoadCallback(BuyStoryDetailActivity a) { activity = a; }

    @Override
    public void onComplete(int responseCode, String path, String scenarioId) {
        // Cleared before anything else, so another download can start even when path is null.
        BuyStoryDetailActivity.isDownloading = false;

        if (path != null) {
            if (responseCode == HttpURLConnection.HTTP_OK)
                activity.loadScenarioList(path);
            // Runs whatever the response code is; only code 200 applies the download result first.
            activity.startScenarioOrDialog(path, activity.initialized);
        }
    }

}
