package com.solrodex.smap;

import java.net.HttpURLConnection;

import com.solrodex.smap.api.ScenarioDownloader;

/**
 * Receives the scenario download result and lets the next tap start another download.
 */
class StoryDetailLoadListener implements ScenarioDownloader.DownloadListener {

	final StoryDetailActivity activity;

	StoryDetailLoadListener(StoryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(int responseCode, String path,
			String scenarioId) {
		// The in-progress flag is cleared first, even when there is no file path.
		StoryDetailActivity.isDownloading = false;
		// A null path does nothing beyond clearing the flag.
		if (path != null) {
			if (responseCode == HttpURLConnection.HTTP_OK) {
				activity.loadScenarioList(path);
			}
			// Runs for any status once a path is present. The scenario list is loaded only on HTTP
			// 200.
			activity.startScenarioOrDialog(path, false);
		}
	}
}
