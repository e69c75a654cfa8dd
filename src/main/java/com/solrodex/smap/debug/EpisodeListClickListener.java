package com.solrodex.smap.debug;

import android.view.View;
import android.widget.AdapterView;

/**
 * Episode list of the debug overlay's scenario selection: a tapped episode ("file name\ntitle")
 * is downloaded and loaded.
 */
class EpisodeListClickListener implements AdapterView.OnItemClickListener {
	final DebugOverlay overlay;

	EpisodeListClickListener(DebugOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String item = (String) parent.getItemAtPosition(position);
		// Items are "file name\ntitle"; only the file name is requested, and an item without a
		// newline is taken whole.
		int end = item.indexOf('\n');
		overlay.requestScenarioLoad(end < 0 ? item : item.substring(0, end));
	}
}
