package com.solrodex.smap.scenario.bookmark;

import com.solrodex.smap.api.Bookmark;
import com.solrodex.smap.api.BookmarkApi;

/**
 * Receives the bookmark server reply for a {@link SaveCompleteScene}. The bookmark is already
 * saved and shown when that scene opens, so the reply needs no handling.
 */
class SaveCompleteResponseHandler implements BookmarkApi.BookmarkCallback {

	final SaveCompleteScene scene;

	SaveCompleteResponseHandler(SaveCompleteScene scene) {
		this.scene = scene;
	}

	/**
	 * Any reply, including a null bookmark, is ignored, because the scene already shows the saved
	 * bookmark.
	 */
	@Override
	public void onResult(Bookmark bookmark) {
		// nothing to do
	}
}
