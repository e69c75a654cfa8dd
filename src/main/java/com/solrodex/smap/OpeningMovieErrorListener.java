/*
 * Returns false for every playback error, which tells MediaPlayer the error was not handled, so
 * the completion listener is called next.
 */
package com.solrodex.smap;

import android.media.MediaPlayer;

/**
 * 動画再生時エラー処理用リスナー
 */
class OpeningMovieErrorListener implements MediaPlayer.OnErrorListener {
	final OpeningMovieActivity activity;
	
	OpeningMovieErrorListener(OpeningMovieActivity activity_) {
		this.activity = activity_;
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}
}
