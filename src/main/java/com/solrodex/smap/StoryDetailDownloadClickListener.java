/*
 * On tap, starts a ScenarioDownloader for the activity's scenarioId, reporting to
 * activity.downloadListener.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.smap.api.ScenarioDownloader;

/**
 * Starts the scenario download for the current scenario.
 */
class StoryDetailDownloadClickListener implements View.OnClickListener {

	final StoryDetailActivity activity;

	StoryDetailDownloadClickListener(StoryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 通信中の多重実行を防ぐ
		if (!StoryDetailActivity.isDownloading) {
			// The flag is static, so it is shared by every StoryDetailActivity instance;
			// StoryDetailLoadListener clears it in onComplete.
			StoryDetailActivity.isDownloading = true;
			ScenarioDownloader task = new ScenarioDownloader(activity.context, activity.downloadListener);
			task.start(activity.scenarioId);
		}
	}
}
