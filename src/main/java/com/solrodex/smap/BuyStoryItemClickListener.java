/*
 * Opens BuyStoryDetailActivity for a tapped character row, passing the character's id as the
 * "characterId" extra. A null item or a blank story info URL makes the tap do nothing, so only
 * characters with a story info URL lead anywhere.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.entity.CharacterItem;

import org.apache.commons.lang.StringUtils;

class BuyStoryItemClickListener implements AdapterView.OnItemClickListener {
	final BuyStoryInfoActivity activity;
	
	BuyStoryItemClickListener(BuyStoryInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CharacterItem item = (CharacterItem) parent.getItemAtPosition(position);
		if (item != null && StringUtils.isNotBlank(item.getStoryInfoUrl())) {
			Intent intent = new Intent(this.activity, BuyStoryDetailActivity.class);
			intent.putExtra("characterId", item.getId());
			this.activity.startActivity(intent);
		}
	}
}
