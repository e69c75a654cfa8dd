/*
 * Clears MailBoxActivity's static download flag on every completion. Only when a path came back
 * does it start the intent that the item listener stored on the activity, adding the path as
 * filePath.
 */
package com.solrodex.smap;

import android.content.Intent;

import com.solrodex.smap.api.ScenarioDownloader;

class MailBoxDownloadCallback implements ScenarioDownloader.DownloadListener {

	final MailBoxItemClickListener itemListener;
	
	MailBoxDownloadCallback(final MailBoxItemClickListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public void onComplete(int result, String path, String scenarioId) {
		MailBoxActivity.isDownloading = false;
		if (path != null) {
			Intent intent = itemListener.activity.getIntent();
			intent.putExtra("filePath", path);
			itemListener.activity.startActivity(intent);
		}
	}
}
