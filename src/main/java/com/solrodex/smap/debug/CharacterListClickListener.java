package com.solrodex.smap.debug;

import android.view.View;
import android.widget.AdapterView;

/**
 * Character list of the debug overlay's scenario selection: a tapped character ("name:id") opens
 * the list of its episodes.
 */
class CharacterListClickListener implements AdapterView.OnItemClickListener {
	final DebugOverlay overlay;

	CharacterListClickListener(DebugOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items are "name:id" strings; without a ':' lastIndexOf gives -1, so the whole item is
		// taken as the id.
		String item = (String) parent.getItemAtPosition(position);
		// The episode list replaces the character list. The id follows the last ':' (a name may
		// itself contain one).
		overlay.clearPanel();
		overlay.showDownloadList(item.substring(item.lastIndexOf(':') + 1));
	}
}
