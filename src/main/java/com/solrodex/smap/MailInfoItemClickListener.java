/*
 * Opens the mailbox for a tapped character, read from the adapter at that position.
 * MailBoxActivity starts with the item's id as characterId only when the item is non-null and has
 * a non-blank mailbox URL.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.entity.CharacterItem;

import org.apache.commons.lang.StringUtils;

class MailInfoItemClickListener implements AdapterView.OnItemClickListener {
	
	MailInfoItemClickListener(final MailInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

		CharacterItem item = (CharacterItem) adapter.getItemAtPosition(position);
		
		if(item != null && StringUtils.isNotBlank(item.getMailBoxUrl())) {
			Intent intent = new Intent(activity, MailBoxActivity.class);
			intent.putExtra("characterId", item.getId());
			
			activity.startActivity(intent);
		}
	}

	final MailInfoActivity activity;
}
