package com.solrodex.smap.debug;

import android.view.View;
import android.widget.EditText;

/**
 * OK button of the debug overlay's break point panel: stores the text typed and closes the panel.
 */
class BreakPointSaveListener implements View.OnClickListener {
	final DebugOverlay overlay;
	private final EditText input;

	BreakPointSaveListener(DebugOverlay overlay, EditText input) {
		this.overlay = overlay;
		this.input = input;
	}

	@Override
	public void onClick(View view) {
		// The text is stored as typed, empty included, and the panel closes only after it is
		// saved.
		AppPreferences.getInstance().setDebugBreakPointText(input.getText().toString());
		overlay.clearPanel();
	}
}
