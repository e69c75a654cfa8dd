/*
 * Opens PhotoDetailActivity for a tapped character row and passes the row's id as the
 * "characterId" extra. A null item at that position is ignored.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.entity.CharacterItem;

import org.apache.commons.lang.StringUtils;

class PhotoInfoItemClickListener implements AdapterView.OnItemClickListener {
	final PhotoInfoActivity activity;

	PhotoInfoItemClickListener(PhotoInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final CharacterItem item = (CharacterItem) parent
				.getItemAtPosition(position);
		if (item != null) {
			// StringUtils.isNotBlank is false for null, empty and whitespace-only URLs, so such
			// rows do nothing; the URL is checked but not passed on.
			if(StringUtils.isNotBlank(item.getPhotoStoryUrl()))
			{
				Intent intent = new Intent(activity,
						PhotoDetailActivity.class);
				intent.putExtra("characterId", item.getId());
				activity.startActivity(intent);
			}
		}
	}
}
