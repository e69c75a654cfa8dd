package com.solrodex.smap.debug;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Start button of the debug overlay's 4-line check: checks every downloaded scenario and lists
 * the text blocks that wrap to more than four lines.
 */
class CheckTextClickListener implements View.OnClickListener {
	final DebugOverlay overlay;
	private final TextView textView;
	private final ScrollView scrollView;

	CheckTextClickListener(DebugOverlay overlay, TextView textView, ScrollView scrollView) {
		this.overlay = overlay;
		this.textView = textView;
		this.scrollView = scrollView;
	}

	@Override
	public void onClick(View view) {
		// Each tap builds a new preview bound to this text view, scroll view and the tapped
		// button, then starts its load.
		overlay.new ScenarioTextPreview(textView, scrollView, (Button) view).startLoad();
	}
}
