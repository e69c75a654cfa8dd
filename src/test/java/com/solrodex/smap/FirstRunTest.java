package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.solrodex.sgp.activity.SgpWebviewActivity;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.SkipSettings;
import com.solrodex.smap.scenario.StartActivity;

/**
 * J1 (launch) and J2 (first-run deploy and routing).
 */
public class FirstRunTest extends AppTestCase {

	/** J1: the launcher plays raw/op; at its end a first run signs in and goes to My Page. */
	@Test
	public void launchPlaysTheMovieThenSignsInToMyPage() {
		// The launch uses MAIN/LAUNCHER, as the home screen does.
		OpeningMovieActivity movie = launch(OpeningMovieActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		ShadowVideoView video = shadowOf((VideoView) movie.findViewById(R.id.videoView));
		assertEquals("android.resource://com.solrodex.smap/raw/op", video.getVideoURIString());
		// the 1280x720 movie fits the portrait display's width
		ViewGroup.LayoutParams size = movie.findViewById(R.id.videoView).getLayoutParams();
		assertEquals(movie.getResources().getDisplayMetrics().widthPixels, size.width);
		// The height keeps the 16:9 ratio, with integer division. For example, a 1080-pixel width
		// gives 1080 * 720 / 1280 = 607.
		assertEquals(size.width * 720 / 1280, size.height);
		MediaPlayer player = MediaPlayer.create(movie, Uri.parse(video.getVideoURIString()));
		// The listeners are called directly to play the movie and then end it.
		video.getOnPreparedListener().onPrepared(player);
		assertTrue(player.isPlaying());
		video.getOnCompletionListener().onCompletion(player);

		Intent signIn = nextStarted(movie);
		assertEquals(SgpWebviewActivity.class.getName(), signIn.getComponent().getClassName());
		assertTrue(movie.isFinishing());
		// The sign-in screen, launched with the intent it was given, goes on to My Page.
		Intent myPage = nextStarted(launch(SgpWebviewActivity.class, signIn));
		assertEquals(MyPageActivity.class.getName(), myPage.getComponent().getClassName());
	}

	/** J1: a returning user (prologue done) goes from the movie straight to My Page. */
	@Test
	public void returningUserGoesToMyPage() {
		// The preferences are set up before anything launches, so the prologue flag is already set
		// when the movie ends.
		AppPreferences.initialize(RuntimeEnvironment.getApplication()).putDefaultString("isCommonPrologue", "true");
		OpeningMovieActivity movie = launch(OpeningMovieActivity.class, new Intent());
		assertEquals(MyPageActivity.class.getName(), nextStarted(movie).getComponent().getClassName());
	}

	/** J2: My Page on first run unpacks the bundled data behind the wait dialog, then asks for names. */
	@Test
	public void firstRunDeploysTheBundledDataThenRegistersNames() {
		MyPageActivity myPage = launch(MyPageActivity.class, new Intent());
		// The wait dialog is captured here so the test can check below that it is dismissed after
		// the unpack.
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(myPage.getString(R.string.wait_message), shadowOf(wait).getMessage().toString());

		Intent next = nextStarted(myPage);
		assertEquals(NameRegistrationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(myPage.getFilesDir(), "prologue/prologue01.db").isFile());
		assertTrue(myPage.isTarUnpacked());
		// The first-name NG words come from the unpacked bundled data.
		assertEquals("[admin, ngword]", LoadDataManager.getInstance().getFirstNameNgWords().toString());
		assertFalse(wait.isShowing());
	}

	/** J2: with names, a first run goes to the prologue, or to the data load once it is done. */
	@Test
	public void firstRunWithNamesGoesToThePrologueOrTheDataLoad() {
		// The first launch unpacks the data and starts name registration. That intent is dropped.
		nextStarted(launch(MyPageActivity.class, new Intent()));
		SkipSettings.getInstance().setNames(FIRST_NAME, LAST_NAME);
		MyPageActivity myPage = launch(MyPageActivity.class, new Intent());
		// With names set but the prologue not done, My Page starts the prologue through
		// StartActivity.
		assertEquals(StartActivity.class.getName(), nextStarted(myPage).getComponent().getClassName());

		AppPreferences.getInstance().putDefaultString("isCommonPrologue", "true");
		myPage = launch(MyPageActivity.class, new Intent());
		assertEquals(InitialDataLoadActivity.class.getName(), nextStarted(myPage).getComponent().getClassName());
	}
}
