package com.solrodex.smap.debug;

import android.os.AsyncTask;

import java.util.List;
import java.util.Map;

/**
 * The 4-line check of the debug overlay, off the main thread: every downloaded scenario is split
 * into its text blocks and each block that wraps to five lines or more is added to the preview's
 * text, which the preview's handler shows as it grows.
 */
class CheckTextTask extends AsyncTask<Void, Void, Void> {
	final DebugOverlay.ScenarioTextPreview preview;

	CheckTextTask(DebugOverlay.ScenarioTextPreview preview) {
		this.preview = preview;
	}

	@Override
	protected void onPreExecute() {
		preview.button.setEnabled(false);
		// Reset before the run so a repeated check starts from an empty result; the message shows
		// the empty text at once.
		preview.text = "";
		preview.handler.sendEmptyMessage(0);
	}

	@Override
	protected Void doInBackground(Void... args) {
		for (String path : preview.getOverlay().collectScenarioPaths()) {
			Map<String, Object> scenarios = preview.loadScenarioData(path);
			@SuppressWarnings("unchecked")
			List<String> advNames = (List<String>) scenarios.get("advList");
			for (String advName : advNames) {
				String scenarioText = (String) scenarios.get(advName);
				// Names listed in advList that have no text are skipped.
				if (scenarioText == null) {
					continue;
				}
				for (String block : preview.splitScenarioLines(scenarioText)) {
					if (preview.hasMinimumLines(block)) {
						// The text grows here on the worker thread and is read by the handler on
						// the main thread; each hit sends a message so the view follows as it
						// goes.
						preview.text += path + " / " + advName + "\n" + block + "\n\n";
						preview.handler.sendEmptyMessage(0);
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		preview.text += "--- end ---\n";
		preview.handler.sendEmptyMessage(0);
		// The button comes back only after the end marker, so a second check cannot start while
		// one runs.
		preview.button.setEnabled(true);
	}
}
