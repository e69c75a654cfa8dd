package com.solrodex.smap.debug;

import com.solrodex.smap.api.ScenarioDownloader;
import com.solrodex.smap.config.PrefKeys;

/**
 * End of the load of the episode to play from the debug overlay: the story starts at the chosen
 * scenario and the overlay closes.
 */
class PlayLoadCallback implements ScenarioDownloader.DownloadListener {
	final DebugOverlay overlay;

	PlayLoadCallback(DebugOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onComplete(int status, String path, String id) {
		// path is the saved file, null when the download failed (the task has shown why).
		if (path != null) {
			// The chosen scenario is stored before the story starts so it begins there; the
			// overlay is released last.
			AppPreferences.getInstance().putDefaultString(PrefKeys.KEY_SCENARIO_POSITION, overlay.currentScenario);
			overlay.activity.startStartActivityWith(path);
			overlay.release();
		}
	}
}
