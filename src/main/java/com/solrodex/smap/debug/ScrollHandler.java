package com.solrodex.smap.debug;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Shows the 4-line check's result text so far and scrolls it to its end (on the main thread).
 */
class ScrollHandler extends Handler {
	final DebugOverlay.ScenarioTextPreview preview;

	ScrollHandler(DebugOverlay.ScenarioTextPreview preview) {
		// Bound to the main looper, so messages sent from the check's worker thread update the
		// views on the UI thread.
		super(Looper.getMainLooper());
		this.preview = preview;
	}

	@Override
	public void handleMessage(Message msg) {
		// The message carries nothing; the text is read when it is handled, so several messages
		// may show the same text.
		preview.textView.setText(preview.text);
		preview.scrollView.fullScroll(View.FOCUS_DOWN);
	}
}
