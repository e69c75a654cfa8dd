package com.solrodex.smap.debug;

import android.view.View;

/**
 * Cancel button of the debug overlay's panels: closes the panel shown.
 */
class ClosePanelClickListener implements View.OnClickListener {
	final DebugOverlay overlay;

	ClosePanelClickListener(DebugOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onClick(View view) {
		// Same close as the panels' OK actions, without storing anything.
		overlay.clearPanel();
	}
}
