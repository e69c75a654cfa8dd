package com.solrodex.smap;

import android.view.MotionEvent;
import android.view.View;

/**
 * 動画再生タッチ時リスナ
 */
class OpeningMovieTouchListener implements View.OnTouchListener {
	final OpeningMovieActivity activity;
	
	OpeningMovieTouchListener(OpeningMovieActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch skips the movie and leaves it, the same as when playback finishes.
		activity.videoView.stopPlayback();
		activity.leaveMovie();
		
		// The touch is not consumed, so the view still gets the event.
		return false;
	}
}
