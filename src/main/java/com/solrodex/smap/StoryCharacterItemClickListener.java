/*
 * Opens StoryInfoActivity for a tapped character row and passes the row's id as the "characterId"
 * extra. A null item is ignored.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.entity.CharacterItem;

import org.apache.commons.lang.StringUtils;

class StoryCharacterItemClickListener implements AdapterView.OnItemClickListener {
	final StoryCharacterInfoActivity activity;

	StoryCharacterItemClickListener(StoryCharacterInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final CharacterItem item = (CharacterItem)parent.getItemAtPosition(position);
		if (item != null) {
			// Rows whose story info URL is null, empty or whitespace do nothing; the URL is only
			// checked and is not sent to the next screen.
			if(StringUtils.isNotBlank(item.getStoryInfoUrl()))
			{
				Intent intent = new Intent(activity, StoryInfoActivity.class);
				intent.putExtra("characterId", item.getId());
				activity.startActivity(intent);
			}
		}
	}
}
