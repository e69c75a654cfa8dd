/*
 * Opens a mail by first downloading its scenario. The tapped item's character and mail ids go into
 * an intent for MailDetailActivity. That intent is parked on the activity with setIntent until
 * MailBoxDownloadCallback starts it.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.api.ScenarioDownloader;
import com.solrodex.smap.entity.MailItem;

/**
 * ListView item click listener
 * 
 * In a particular mail item is clicked,
 * jumps to the selected mail item.
 */
class MailBoxItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

		MailItem item = activity.mails.get(position);
		Intent intent = new Intent(activity.getApplicationContext(), MailDetailActivity.class);
		
		intent.putExtra("characterId", item.getCharacterId());
		intent.putExtra("mailId", item.getMailId());
		
		// The static flag lets only one download run at a time. Taps made while it is set are
		// dropped, and the callback clears it when the download completes.
		if(!MailBoxActivity.isDownloading) {
			MailBoxActivity.isDownloading = true;
			activity.setIntent(intent);
			ScenarioDownloader task = new ScenarioDownloader(activity.context, new MailBoxDownloadCallback(this));
			task.start(item.getScenarioId());
		}
	}

	final MailBoxActivity activity;
	
	MailBoxItemClickListener(final MailBoxActivity activity) {
		this.activity = activity;
	}
}
