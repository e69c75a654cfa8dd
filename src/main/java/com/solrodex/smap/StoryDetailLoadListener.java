package com.solrodex.smap;

import java.net.HttpURLConnection;

import com.solrodex.smap.api.ScenarioDownloader;

/**
 * Receives the bookmark sync result and lets the next tap start another sync.
 */
class StoryDetailLoadListener implements ScenarioDownloader.DownloadListener {

	final StoryDetailActivity activity;

	StoryDetailLoadListener(StoryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(int responseCode, String responseBody,
			String errorMsg) {
		// The in-progress flag is cleared first, even when there is no response body.
		StoryDetailActivity.initialized = false;
		// A null body does nothing beyond clearing the flag.
		if (responseBody != null) {
			if (responseCode == HttpURLConnection.HTTP_OK) {
				activity.loadScenarioList(responseBody);
			}
			// Runs for any status once a body is present. The scenario list is loaded only on HTTP
			// 200.
			activity.startScenarioOrDialog(responseBody, false);
		}
	}
}
