/*
 * Opens the menu from My Page's menu button through openMenu, then uses assertOpens to check that
 * each button starts its screen. The second test runs under MyPageTest.SettingsOff, whose
 * resources set mail_type to 0 and report no opening movie URL. It checks that those two buttons
 * are gone while FAQ stays visible.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * The menu (job J8): its 11 buttons open their screens; the mailbox and the opening movie only
 * when the app has them.
 */
public class MenuTest extends AppTestCase {

	@Test
	public void menuButtonsOpenTheirScreens() {
		MenuListActivity menu = openMenu();

		assertOpens(menu, "iv_storyInfo", StoryCharacterInfoActivity.class);
		assertOpens(menu, "iv_charactersInfo", CharacterInfoActivity.class);
		assertOpens(menu, "iv_quickStartGuide", StartupGuideListActivity.class);
		assertOpens(menu, "iv_buyStory", BuyStoryInfoActivity.class);
		assertOpens(menu, "iv_settings", SettingsActivity.class);
		assertOpens(menu, "iv_friendBonus", InviteActivity.class);
		assertOpens(menu, "iv_photoAlbum", PhotoInfoActivity.class);
		assertOpens(menu, "iv_mail", MailInfoActivity.class);
		assertOpens(menu, "iv_faq", FaqListActivity.class);
		assertOpens(menu, "iv_policies", PoliciesActivity.class);

		// the movie is shown again and a tap closes it, back to the menu
		Intent replay = assertOpens(menu, "iv_openingMovie", OpeningMovieActivity.class);
		// The replay carries request_code 1. It is read with a default of 0, so a missing extra
		// fails the check.
		assertEquals(1, replay.getIntExtra("request_code", 0));
		OpeningMovieActivity movie = launch(OpeningMovieActivity.class, replay);
		long now = SystemClock.uptimeMillis();
		// One ACTION_DOWN on the video view finishes the movie once the looper idles, and no other
		// screen is started.
		movie.findViewById(movie.getViewId("videoView")).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle();
		assertTrue(movie.isFinishing());
		assertNull(shadowOf(movie).getNextStartedActivity());
	}

	@Test
	@Config(application = MyPageTest.SettingsOff.class)
	public void mailAndMovieOffAreHidden() {
		MenuListActivity menu = openMenu();
		assertEquals(View.GONE, view(menu, "iv_mail").getVisibility());
		assertEquals(View.GONE, view(menu, "iv_openingMovie").getVisibility());
		assertEquals(View.VISIBLE, view(menu, "iv_faq").getVisibility());
	}

	/** Loads the app's data, opens My Page and its menu button. */
	private MenuListActivity openMenu() {
		// Data is loaded first because My Page and the menu are built from it. The menu button's
		// target is checked before the menu is launched.
		loadAppData();
		MyPageActivity page = launch(MyPageActivity.class, new Intent());
		view(page, "ib_menuBtn").performClick();
		Intent intent = nextStarted(page);
		assertEquals(MenuListActivity.class.getName(), intent.getComponent().getClassName());
		return launch(MenuListActivity.class, intent);
	}

}
