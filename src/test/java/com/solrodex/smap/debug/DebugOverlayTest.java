package com.solrodex.smap.debug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.AppTestCase;
import com.solrodex.smap.MyPageActivity;
import com.solrodex.smap.NameRegistrationActivity;
import com.solrodex.smap.R;
import com.solrodex.smap.ResourceIds.Ids;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.scenario.StartActivity;

/**
 * The debug tools overlay (job J27): a swipe from the left edge opens it in a debug build only;
 * scenario select downloads and plays a story; Exp parameters are edited and shown; reset forgets
 * the user.
 */
public class DebugOverlayTest extends AppTestCase {

	/**
	 * The app as a debug build makes it: its setting {@code sgp_debug} reads true (the shipped
	 * resources say false).
	 */
	public static class DebugBuild extends Application {
		/** The app's resources with the debug setting on. */
		private Resources resources;

		@Override
		public Resources getResources() {
			// Built once on first use and then reused.
			if (resources == null) {
				Resources shipped = super.getResources();
				// Shares the shipped assets, metrics and configuration, so only getString for
				// sgp_debug differs from the shipped resources.
				resources = new Resources(shipped.getAssets(), shipped.getDisplayMetrics(), shipped.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.sgp_debug ? "true" : super.getString(id);
					}
				};
			}
			return resources;
		}
	}

	/**
	 * External storage mounted with room for downloads.
	 */
	@Before
	public void mountStorageForDownloads() {
		// Scenario select downloads to external storage, which must be mounted.
		mountStorage();
	}

	@Test
	public void shippedBuildSwipeOpensNothing() {
		// Without DebugBuild the app runs as shipped; MyPage on a first start opens name
		// registration, and a swipe there opens nothing.
		MyPageActivity myPage = launch(MyPageActivity.class, new Intent());
		assertNull(swipe(launch(NameRegistrationActivity.class, nextStarted(myPage))));
	}

	@Test
	@Config(application = DebugBuild.class)
	public void scenarioSelectPlaysDownloadedStory() throws IOException {
		loadAppData();
		MyPageActivity myPage = launch(MyPageActivity.class, new Intent());
		View overlay = swipe(myPage);
		assertNotNull("the overlay", overlay);

		overlay.findViewById(Ids.btn_select_scenario).performClick();
		// The first tap picks the character and the second the story; each returns the entry's
		// text.
		assertEquals("Aoi Sato:101", tap(overlay, 0));
		assertEquals("ep10101\nA first meeting", tap(overlay, 0));
		// The scenario list only appears after the download; the wait is for the scenario-play
		// panel with its list filled.
		waitUntil("the story's scenarios", () -> list(overlay) != null && list(overlay).getCount() > 0
				&& "シナリオ再生".equals(((TextView) panel(overlay).getChildAt(0)).getText().toString()));
		String scenario = tap(overlay, 0);

		Intent started = nextStarted(myPage);
		assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("ep10101", started.getStringExtra("DB_NAME"));
		File db = new File(started.getStringExtra("db_file_path"));
		// The downloaded file must be byte for byte the stub server's file.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/ep10101.db").toPath()),
				Files.readAllBytes(db.toPath()));
		// The chosen scenario entry is remembered under KEY_SCENARIO_POSITION.
		assertEquals(scenario, AppPreferences.getInstance().getDefaultString(PrefKeys.KEY_SCENARIO_POSITION));
		assertNull("the overlay closes", overlay(myPage));
	}

	@Test
	@Config(application = DebugBuild.class)
	public void expParamsEditThenShow() throws IOException {
		// A downloaded story playing, as scenario select leaves it.
		File db = new File(Environment.getExternalStorageDirectory(), "com.solrodex.smap/data/ep10101");
		db.getParentFile().mkdirs();
		Files.copy(new File("stubs/server/data/files/ep10101.db").toPath(), db.toPath());
		AppPreferences.initialize(RuntimeEnvironment.getApplication()).putDefaultString("isCommonPrologue", "true");
		StartActivity story = launch(StartActivity.class, new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)
				.putExtra("DB_NAME", "ep10101").putExtra("db_file_path", db.getPath()));
		View overlay = swipe(story);

		// Position 1 adds a new parameter, "love" with the value 12; it is then position 2 and is
		// edited to 13 without a name.
		setExpParam(overlay, 1, "love", "12");
		assertEquals("love : 12\n", showExpParams(overlay));
		setExpParam(overlay, 2, null, "13");
		assertEquals("love : 13\n", showExpParams(overlay));

		// The edit button toggles its own panel.
		overlay.findViewById(Ids.btn_exp_param).performClick();
		overlay.findViewById(Ids.btn_exp_param).performClick();
		assertEquals(0, ((FrameLayout) overlay.findViewById(Ids.fl_sub_pain)).getChildCount());
	}

	@Test
	@Config(application = DebugBuild.class)
	public void resetClearsPrefs() {
		loadAppData();
		Context app = RuntimeEnvironment.getApplication();
		String authCode = SgpAppBean.getInstance(app).getAuthCode();
		MyPageActivity myPage = launch(MyPageActivity.class, new Intent());

		swipe(myPage).findViewById(Ids.btn_reset).performClick();
		idle();

		// Reset leaves no default preferences at all.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
		assertNotEquals("a new user", authCode, SgpAppBean.getInstance(app).getAuthCode());
		assertTrue("the app exits", myPage.isFinishing());
		// A new MyPage must send the user to registration, as on a first start.
		Intent next = nextStarted(launch(MyPageActivity.class, new Intent()));
		assertEquals("a first start again", NameRegistrationActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	@Config(application = DebugBuild.class)
	public void prologueSkipSendsIncentivesOneAndTwo() {
		// No data load here: this is a first start, so MyPage goes on to registration.
		MyPageActivity myPage = launch(MyPageActivity.class, new Intent());
		NameRegistrationActivity registration = launch(NameRegistrationActivity.class, nextStarted(myPage));
		// incentive "1" kept from a post that failed earlier
		SgpAppBean user = SgpAppBean.getInstance(registration);
		DatabaseManager.getInstance().saveIncentive(user.getAuthCode(), user.getTerminalId(), "1", System.currentTimeMillis());

		// The skip sends incentive "2"; together with the kept "1" that makes two posts, and none
		// is kept afterwards.
		swipe(registration).findViewById(Ids.btn_read_flg_on).performClick();
		settle();
		assertEquals(2, server.getRequests("incentive/index/").size());
		assertTrue("both sent, none kept", DatabaseManager.getInstance().getSendIncentives().isEmpty());
	}

	/**
	 * Picks an entry of the Exp parameter spinner and saves the value typed in its dialog.
	 *
	 * @param name the new parameter's name (position 1, "新規追加"), or null for an existing one
	 */
	private void setExpParam(View overlay, int position, String name, String value) {
		overlay.findViewById(Ids.btn_exp_param).performClick();
		Spinner spinner = (Spinner) panel(overlay).getChildAt(1);
		// Selecting the entry opens its dialog; idle lets the selection listener run.
		spinner.setSelection(position);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The name field is the first child and the value field the last; an existing parameter's
		// dialog is given only a value.
		ViewGroup fields = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		if (name != null) {
			((EditText) fields.getChildAt(0)).setText(name);
		}
		((EditText) fields.getChildAt(fields.getChildCount() - 1)).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens the Exp parameter display and returns its text. */
	private String showExpParams(View overlay) {
		overlay.findViewById(Ids.btn_exp_info_param).performClick();
		ViewGroup scroll = (ViewGroup) panel(overlay).getChildAt(1);
		return ((TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	/**
	 * Swipes from the left edge to the middle of the screen.
	 *
	 * @return the overlay it opened, or null
	 */
	private View swipe(Activity activity) {
		long t = SystemClock.uptimeMillis();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// Down at x=5 on the left edge, then moves to a quarter and half of the width, up at half;
		// y stays at 200 and the steps are 50 ms apart.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, width / 4, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, width / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, width / 2, 200, 0));
		idle();
		return overlay(activity);
	}

	/** @return the overlay's window on the activity, or null */
	private View overlay(Activity activity) {
		// The overlay is a separate window added through the window manager, not part of the
		// activity's view tree; it is recognised by its fl_sub_pain frame.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
		for (View view : views) {
			if (view.findViewById(Ids.fl_sub_pain) != null) {
				return view;
			}
		}
		return null;
	}

	/** @return the panel shown in the overlay */
	private ViewGroup panel(View overlay) {
		return (ViewGroup) ((ViewGroup) overlay.findViewById(Ids.fl_sub_pain)).getChildAt(0);
	}

	/** @return the list of the panel shown, or null */
	private ListView list(View overlay) {
		ViewGroup panel = panel(overlay);
		// Child 1 is the list only on panels that have one; otherwise, or with no panel shown,
		// this returns null.
		return panel != null && panel.getChildAt(1) instanceof ListView ? (ListView) panel.getChildAt(1) : null;
	}

	/**
	 * Taps an entry of the panel's list.
	 *
	 * @return the entry's text
	 */
	private String tap(View overlay, int position) {
		AdapterView<?> list = list(overlay);
		// The item is read before the click, because the click may replace the panel and its list.
		String item = (String) list.getItemAtPosition(position);
		// No row view and id 0: the click is known only by its position.
		list.performItemClick(null, position, 0);
		idle();
		return item;
	}
}
