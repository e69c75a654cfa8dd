package com.solrodex.smap;

import com.solrodex.smap.api.ScenarioDownloader;

final class MyPageLoadCallback implements ScenarioDownloader.DownloadListener {

	final MyPageActivity activity;
	
	MyPageLoadCallback(final MyPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(int state, String path, String scenarioId) {
		// The download flag is cleared before the server result is applied.
		activity.sDownloading = false;
		activity.applyServerData(path);
	}

}
