/*
 * Opens StoryDetailActivity for a tapped episode row. The view's tag holds the row index as text
 * and selects the episode from the adapter's stories list; the intent carries the activity's
 * current characterId and that episode's id as "scenarioId".
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.smap.entity.Episode;

/**
 * Event handler.
 */
class StoryDetailClickListener implements View.OnClickListener {
	final BuyStoryDetailActivity.StoryDetailAdapter adapter;
	
    StoryDetailClickListener(BuyStoryDetailActivity.StoryDetailAdapter adapter) {
    	this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int position = Integer
				.parseInt(v.getTag().toString());

		Episode item = this.adapter.stories.get(position);
		
		Intent intent = new Intent(this.adapter.activity, StoryDetailActivity.class);
		intent.putExtra("characterId", this.adapter.activity.characterId);
		intent.putExtra("scenarioId", item.getId());
		this.adapter.activity.startActivity(intent);
	}
}
