/*
 * Starts playback as soon as MediaPlayer reports the media prepared, so the movie plays without a
 * separate start call.
 */
package com.solrodex.smap;

import android.media.MediaPlayer;

/**
 * 動画再生媒体準備完了処理用リスナー
 */
class OpeningMoviePreparedListener implements MediaPlayer.OnPreparedListener {
	final OpeningMovieActivity activity;
	OpeningMoviePreparedListener(OpeningMovieActivity activity_) {
		activity = activity_;
	}
	
	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
	}
}
