package com.solrodex.smap;

import android.media.MediaPlayer;

/**
 * 動画再生完了処理リスナー
 */
class OpeningMovieCompletionListener implements MediaPlayer.OnCompletionListener {
	final OpeningMovieActivity activity;
	
	OpeningMovieCompletionListener(OpeningMovieActivity activity_) {
		activity = activity_;
	}
	
	@Override
	public void onCompletion(MediaPlayer player) {
		// Once playback ends the screen leaves the movie.
		activity.leaveMovie();
	}
}
