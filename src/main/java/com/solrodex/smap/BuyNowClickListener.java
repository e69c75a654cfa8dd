/*
 * Turns a tap on a row's buy-now control into a purchase. The view's tag gives the row index, the
 * adapter's stories list gives the episode, and that episode's id goes to the activity's
 * startPurchase before being logged.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.smap.entity.Episode;

/**
 * Event handler.
 */
class BuyNowClickListener implements View.OnClickListener {
	final BuyStoryDetailActivity.StoryDetailAdapter adapter;

	BuyNowClickListener(BuyStoryDetailActivity.StoryDetailAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int position = Integer.parseInt(v.getTag().toString());

		Episode item = this.adapter.stories.get(position);

		this.adapter.activity.startPurchase(item.getId());

		this.adapter.activity.logDebug("Buy item productId: " + item.getId());
	}
}
