package com.solrodex.smap.debug;

import com.solrodex.smap.api.ScenarioDownloader;

/**
 * End of the download of an episode chosen in the debug overlay: when the file is there (new or
 * already current), its scenarios are listed for playing.
 */
class EpisodeLoadCallback implements ScenarioDownloader.DownloadListener {
	final DebugOverlay overlay;

	EpisodeLoadCallback(DebugOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onComplete(int status, String path, String id) {
		// path is the saved file, null when the download failed (the task has shown why).
		if (path != null) {
			overlay.clearPanel();
			// Cleared first so the play list replaces the episode list; the status code is not
			// consulted here.
			overlay.showPlayList(id);
		}
	}
}
