package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.SkipSettings;
import com.solrodex.smap.scenario.StartActivity;

/**
 * My Page built from the loaded data (job J7): news, picture, start / resume, the buttons and
 * their badges, the share intents and the banner.
 */
public class MyPageTest extends AppTestCase {

	@Test
	public void myPageOpensItsScreens() {
		MyPageActivity page = loadedMyPage();

		// the first news on the banner: a touch opens it and marks it read
		TextView news = (TextView) view(page, "tv_news");
		assertEquals("Welcome", news.getText().toString());
		assertEquals(View.VISIBLE, view(page, "uiv_unreadIcon").getVisibility());
		long now = SystemClock.uptimeMillis();
		// A touch is dispatched rather than performClick, because the news reacts to a touch.
		news.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent detail = nextStarted(page);
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("n001", detail.getStringExtra("newsId"));
		// The read flag is set to 1 in the loaded news.
		assertEquals(1, LoadDataManager.getInstance().getNews().get(0).getReadendFlg());

		// with no story going: the first character's My Page picture, no title, start a story
		assertNotNull(((ImageView) view(page, "iv_mypage")).getDrawable());
		// With no story going, the title is hidden.
		assertEquals(View.GONE, view(page, "tv_title").getVisibility());
		assertOpens(page, "iv_mypage", BuyStoryInfoActivity.class);
		assertOpens(page, "iv_startBtn", BuyStoryInfoActivity.class);

		assertOpens(page, "layout_news", NewsListActivity.class);
		assertOpens(page, "iv_bookmarkBtn", LoadBookMarkActivity.class);
		assertOpens(page, "iv_photoBtn", PhotoInfoActivity.class);
		assertOpens(page, "iv_mailboxBtn", MailInfoActivity.class);

		assertViews(page, "iv_likeBtn", Intent.ACTION_VIEW, "https://www.example.com/like");
		assertViews(page, "iv_facebookBtn", Intent.ACTION_VIEW, "https://www.example.com/");
		Intent twitter = assertViews(page, "iv_twitterBtn", Intent.ACTION_VIEW, null);
		assertTrue(twitter.getDataString().startsWith("https://www.example.com/share?text="));
		Intent mail = assertViews(page, "iv_mailBtn", Intent.ACTION_SENDTO, "mailto:");
		assertEquals("Play this story with me", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// the banner: its page loads when the scroll stops, "see all" opens the app list
		View banner = view(page, "bv_Banner");
		assertEquals(View.VISIBLE, view(page, "layout_banner").getVisibility());
		view(page, "osv_scrollView").scrollTo(0, 50);
		// The banner loads only after scrolling stops; idling 200 ms lets that delayed check run.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		WebView web = (WebView) ((ViewGroup) banner).getChildAt(0);
		assertEquals("http://127.0.0.1:18080/pages/banner.html", shadowOf(web).getLastLoadedUrl());
		((ViewGroup) banner).getChildAt(1).performClick();
		assertEquals("http://127.0.0.1:18080/pages/apps.html", nextStarted(page).getDataString());
	}

	@Test
	public void resumeDownloadsTheCurrentStoryAndContinuesIt() {
		mountStorage();
		loadAppData();
		storyInterrupted("ep10101", "3");
		MyPageActivity page = launch(MyPageActivity.class, new Intent());

		// the story's title and its character, whose picture leads to the character's stories
		TextView title = (TextView) view(page, "tv_title");
		assertEquals(View.VISIBLE, title.getVisibility());
		// Built from the character name, episode title and chapter that storyInterrupted stored.
		assertEquals("Aoi Sato and A first meeting, chapter 3", title.getText().toString());
		assertNotNull(((ImageView) view(page, "iv_mypage")).getDrawable());
		Intent character = assertOpens(page, "iv_mypage", BuyStoryDetailActivity.class);
		assertEquals("101", character.getStringExtra("characterId"));

		// no network: the download fails with its message and My Page stays
		ConnectivityManager network = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so that it can be restored below.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		view(page, "iv_startBtn").performClick();
		// The failed download shows a toast, and My Page starts nothing.
		assertEquals(page.getString(R.string.SGP_MSG_ERR_NETWORK), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
		assertFalse(page.isFinishing());

		shadowOf(network).setActiveNetworkInfo(online);
		view(page, "iv_startBtn").performClick();
		Intent start = nextStarted(page);
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("ep10101", start.getStringExtra("DB_NAME"));
		assertTrue(new File(start.getStringExtra("db_file_path")).isFile());
		// Exactly one scenario request was made, so the offline attempt sent none.
		assertEquals(1, server.getRequests("scenario/get/").size());
		assertTrue(page.isFinishing());
	}

	@Test
	@Config(application = SettingsOff.class)
	public void bannerAndMailboxOffAreHidden() {
		MyPageActivity page = loadedMyPage();
		assertEquals(View.GONE, view(page, "layout_banner").getVisibility());
		assertEquals(View.GONE, view(page, "layout_mailbox").getVisibility());
		// When the banner is off, no click listener is set on it either.
		assertNull(shadowOf(view(page, "bv_Banner")).getOnClickListener());
	}

	/**
	 * The app as shipped with the banner and the mailbox off (banner_type and mail_type "0") and
	 * without an opening movie (no sgp_opening_movie_url).
	 */
	public static class SettingsOff extends Application {
		private Resources resources;

		@Override
		public Resources getResources() {
			// Built once and cached, so every caller sees the same overrides.
			if (resources == null) {
				Resources base = super.getResources();
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public String getString(int id) {
						// Only these two ids are overridden; every other string is read as usual.
						return id == R.string.banner_type || id == R.string.mail_type ? "0" : super.getString(id);
					}

					@Override
					public int getIdentifier(String name, String type, String defPackage) {
						// Android reports a missing resource with identifier 0, so the movie URL
						// appears to be absent.
						return "sgp_opening_movie_url".equals(name) ? 0 : super.getIdentifier(name, type, defPackage);
					}
				};
			}
			return resources;
		}
	}

	/** Leaves the prefs as a scenario leaves them at a chapter: a story going on. */
	private static void storyInterrupted(String scenarioId, String chapter) {
		AppPreferences prefs = AppPreferences.getInstance();
		prefs.putDefaultString(PrefKeys.CURRENT_SCENARIO_ID, scenarioId);
		SkipSettings.getInstance().setResumeStoryFlag(true);
		prefs.putDefaultString(PrefKeys.KEY_CHAPTER_NO, chapter);
		// Title and character come from the loaded episode, so this needs loadAppData first.
		prefs.putDefaultString(PrefKeys.EPISODE_TITLE, LoadDataManager.getInstance().findEpisode(scenarioId).getTitle());
		prefs.putDefaultString("NOW_ADV_CHARACTER", LoadDataManager.getInstance().findEpisode(scenarioId).getCharacterName());
	}

	/** Loads the app's data by its first-run path, then opens My Page as a returning user. */
	private MyPageActivity loadedMyPage() {
		loadAppData();
		return launch(MyPageActivity.class, new Intent());
	}

	private Intent assertViews(BaseActivity activity, String id, String action, String data) {
		view(activity, id).performClick();
		Intent intent = nextStarted(activity);
		// The id is used as the assertion message, so a failure names the button.
		assertEquals(id, action, intent.getAction());
		// A null data skips the data check, for intents whose data varies, such as the share text.
		if (data != null) {
			assertEquals(id, data, intent.getDataString());
		}
		return intent;
	}
}
