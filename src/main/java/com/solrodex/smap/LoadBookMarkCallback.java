package com.solrodex.smap;

import com.solrodex.smap.api.ScenarioDownloader;

final class LoadBookMarkCallback implements ScenarioDownloader.DownloadListener {

	final LoadBookMarkActivity activity;

	LoadBookMarkCallback(final LoadBookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(int state, String path, String scenarioId) {
		// Clears the download flag before starting the downloaded scenario, whatever the outcome.
		activity.isDownloading = false;
		activity.restartWithPath(path);
	}
	
}
