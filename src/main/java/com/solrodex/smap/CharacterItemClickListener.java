/*
 * Opens CharacterDetailActivity for a tapped character row, with the character's id in the
 * "characterId" extra. A null item or a blank character key name makes the tap do nothing, so rows
 * without a key name lead nowhere.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.entity.CharacterItem;

import org.apache.commons.lang.StringUtils;

class CharacterItemClickListener implements AdapterView.OnItemClickListener {
	final CharacterInfoActivity activity;
	
	CharacterItemClickListener(CharacterInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CharacterItem item = (CharacterItem) parent.getItemAtPosition(position);
		if (item != null && StringUtils.isNotBlank(item.getCharacterKeyName())) {
			Intent intent = new Intent(this.activity, CharacterDetailActivity.class);
			intent.putExtra("characterId", item.getId());
			this.activity.startActivity(intent);
		}
	}
}
