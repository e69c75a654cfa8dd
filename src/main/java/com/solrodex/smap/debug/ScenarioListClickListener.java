package com.solrodex.smap.debug;

import android.view.View;
import android.widget.AdapterView;

/**
 * Scenario list of the debug overlay's scenario play panel: the tapped scenario is played.
 */
class ScenarioListClickListener implements AdapterView.OnItemClickListener {
	final DebugOverlay overlay;

	ScenarioListClickListener(DebugOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped item is passed as the scenario to load and play.
		overlay.loadScenarioFile((String) parent.getItemAtPosition(position));
	}
}
