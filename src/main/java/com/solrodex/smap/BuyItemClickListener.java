/*
 * Starts a scenario download for a tapped episode row. The view's tag holds the row index as text,
 * which picks the episode from the adapter's stories list, and its id goes to a new
 * ScenarioDownloader using the activity's context and download listener.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.smap.api.ScenarioDownloader;
import com.solrodex.smap.entity.Episode;

class BuyItemClickListener implements View.OnClickListener {
	final BuyStoryDetailActivity.StoryDetailAdapter adapter;

	BuyItemClickListener(BuyStoryDetailActivity.StoryDetailAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		this.adapter.activity.initialized = false;
		
		int position = Integer.parseInt(v.getTag().toString());

		Episode item = this.adapter.stories.get(position);

		this.adapter.activity.logDebug("Buy item productId: " + item.getId());

		// The flag is static on BuyStoryDetailActivity, so every instance shares it and it is not
		// cleared here; while it is set, a tap only logs.
		if (!BuyStoryDetailActivity.isDownloading) {
			BuyStoryDetailActivity.isDownloading = true;
			ScenarioDownloader downloader = new ScenarioDownloader(
					this.adapter.activity.context, this.adapter.activity.downloadListener);
			downloader.start(item.getId());
		}
	}
}
