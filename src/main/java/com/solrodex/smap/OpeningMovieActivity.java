package com.solrodex.smap;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.activity.SgpWebviewActivity;
import com.solrodex.smap.cache.LoadDataManager;

/**
 * Plays the opening movie.
 */
public class OpeningMovieActivity extends BaseActivity
{

	VideoView videoView = null;

	/**
	 * Sizes the video view from the display size and the 1280x720 movie.
	 */
	private void fitVideoView()
	{
		int sWidth = SgpUtility.getDisplayWidth(this);
		int sHeight = SgpUtility.getDisplayHeight(this);
		int videoWidth = 1280;
		int videoHeight = 720;

		// This is the height the 16:9 movie would have at full display width; for example, a
		// 1080-wide display gives 1080 / 1280 * 720 = 607.
		int fullWidthHeight = (int) (sWidth * 1.0F / videoWidth * videoHeight);

		// When that height exceeds the display height, the view takes the display height and the
		// movie's width at that height; otherwise the display width and that height. For example,
		// on 1080x1920 the result is a 1080 by 607 view.
		LinearLayout.LayoutParams layoutParam = fullWidthHeight > sHeight
				? new LinearLayout.LayoutParams((int) (videoWidth * (sHeight * 1.0F / videoHeight)), sHeight)
				: new LinearLayout.LayoutParams(sWidth, fullWidthHeight);

		videoView.setLayoutParams(layoutParam);
	}

	/**
	 * Leaves the movie: finishes for request code 1, otherwise opens the web view when needed.
	 */
	final void leaveMovie()
	{
		// Request code 1 means the caller only wants the movie shown, so the activity just closes.
		if (getIntent().getIntExtra("request_code", 0) == 1)
		{
			finish();
		}
		else if (AppSession.isWebMode() || !isCommonPrologueDone())
		{
			startActivity(new Intent(getApplication(), SgpWebviewActivity.class));
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When the prologue is done outside web mode and the data is not loaded yet, the my-page
		// flow starts, but this screen still builds its own views below.
		if (!AppSession.isWebMode() && isCommonPrologueDone() && !LoadDataManager.getInstance().isInitialized())
		{
			startMypage(null);
		}

		setContentView(resourceHelper.getLayoutId("opening_movie_activity_layout"));

		videoView = (VideoView) findViewById(resourceHelper.getIdentifier("videoView", "id"));
		videoView.setPadding(0, 0, 0, 0);

		videoView.setOnPreparedListener(new OpeningMoviePreparedListener(this));
		videoView.setOnCompletionListener(new OpeningMovieCompletionListener(this));
		videoView.setOnTouchListener(new OpeningMovieTouchListener(this));
		videoView.setOnErrorListener(new OpeningMovieErrorListener(this));

		// The movie is the raw resource "op" packaged in this app.
		String uriPath = "android.resource://" + getPackageName() + "/raw/op";
		Uri    uri     = Uri.parse(uriPath);

		videoView.setVideoURI(uri);

		fitVideoView();
	}

	@Override
	protected final void onDestroy()
	{
		if(videoView != null){
			// Playback is stopped before the field is cleared so the player does not keep running
			// after the activity is gone.
			videoView.stopPlayback();
			videoView = null;
		}
		super.onDestroy();
	}
}
