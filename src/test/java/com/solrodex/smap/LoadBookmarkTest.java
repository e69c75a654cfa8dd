/*
 * Tests the bookmark screen's sync with the server inherited from AppTestCase and the loading of a
 * slot. Each test seeds three slots in PrologueSettings with saveLocally, and some first post a
 * newer set as another device through otherDeviceSaves. Each then calls open(), which returns only
 * after the sync clears loadingDialog. Results are read from slot labels, the latest dialog, the
 * started intent, AppPreferences and the requests the server recorded.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.SkipSettings;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.scenario.core.view.PrologueSettings;

/**
 * J12 load bookmark: the three slots from the preferences, synced with the stand-in server
 * (upload, or the conflict dialog's two choices), and a slot loaded: the story continues there.
 */
public class LoadBookmarkTest extends AppTestCase {

	/**
	 * Runs before each test so that each starts with loaded app data, mounted storage and an
	 * initialized AppPreferences singleton, into which loading a slot writes the scenario
	 * position.
	 */
	@Before
	public void loadData() {
		loadAppData();
		mountStorage();
		AppPreferences.initialize(RuntimeEnvironment.getApplication());
	}

	/**
	 * With one local slot dated 1000 and nothing on the server, opening uploads it: the first set
	 * request carries the local text, and slot 3, a JSON null, shows the no-bookmark label.
	 */
	@Test
	public void slotIsUploadedThenLoadedAfterConfirmation() throws JSONException {
		saveLocally(slots(slot("ep10101", "Local line", "adv_02")), "1000");
		// Set beforehand, so the isResumeStory check at the end covers the state after the slot is
		// loaded.
		SkipSettings.getInstance().setResumeStoryFlag(true);

		LoadBookMarkActivity screen = open();
		// The upload completes asynchronously, so the test waits until the server has recorded a
		// set request before reading it.
		waitUntil("the upload", () -> !server.getRequests("r2/bookmark_data/set/").isEmpty());
		assertTrue(server.getRequests("r2/bookmark_data/set/").get(0).get("bookmarks").contains("Local line"));
		assertTrue(label(screen, "et_bookmark1").contains("Local line"));
		assertTrue(label(screen, "et_bookmark3").contains(screen.getString(R.string.text_label_bookmark_no_bookmark)));

		// A filled slot first asks for confirmation with the dispose message, and only the
		// positive button continues.
		screen.findViewById(screen.getViewId("et_bookmark1")).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.dialog_msg_bookmark_dispose), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Confirming starts StartActivity on a path ending in the slot's scenario id, stores its
		// position adv_02 and finishes the bookmark screen.
		Intent start = nextStarted(screen);
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		assertTrue(start.getStringExtra("db_file_path").endsWith("/ep10101"));
		assertEquals("adv_02", AppPreferences.getInstance().getDefaultString(PrefKeys.KEY_SCENARIO_POSITION));
		assertTrue(SkipSettings.getInstance().isResumeStory());
		assertTrue(screen.isFinishing());
	}

	/**
	 * Slot 2 is a JSON null: tapping it starts nothing and fetches no scenario, and the latest
	 * dialog is still the sync's ProgressDialog, so no confirmation opened.
	 */
	@Test
	public void emptySlotDoesNothing() throws JSONException {
		saveLocally(slots(slot("ep10101", "Local line", "adv_02")), "1000");
		LoadBookMarkActivity screen = open();
		screen.findViewById(screen.getViewId("et_bookmark2")).performClick();
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(server.getRequests("scenario/get/").isEmpty());
	}

	/**
	 * With no active network the sync cannot reach the server: slot 1 still shows from the
	 * preferences, and the stored date stays 1000.
	 */
	@Test
	public void failedFetchLeavesTheLocalSlotsAsSaved() throws JSONException {
		saveLocally(slots(slot("ep10101", "Local line", "adv_02")), "1000");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		LoadBookMarkActivity screen = open();
		assertTrue(label(screen, "et_bookmark1").contains("Local line"));
		assertEquals("not taken as uploaded", "1000", PrologueSettings.getInstance().getBookmarkDate());
	}

	/**
	 * The server copy is newer (2000 against 1000) and from another term id, so opening shows the
	 * conflict dialog. The positive button uploads the local slots as the second set request,
	 * after the one otherDeviceSaves made.
	 */
	@Test
	public void conflictKeepsLocalData() throws Exception {
		saveLocally(slots(slot("ep10101", "Local line", "adv_02")), "1000");
		// bookmarks adopted from a device used earlier keep that device's term id
		PrologueSettings.getInstance().setBookmarkTermId("earlier-device");
		otherDeviceSaves(slots(slot("ep10201", "Server line", "adv_05")), 2000);

		conflictDialog(open()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the upload", () -> server.getRequests("r2/bookmark_data/set/").size() == 2);
		Map<String, String> upload = server.getRequests("r2/bookmark_data/set/").get(1);
		assertTrue(upload.get("bookmarks").contains("Local line"));

		// Reopening after the upload raises no new conflict: the latest dialog is the progress
		// dialog, and slot 1 still holds the local line.
		LoadBookMarkActivity again = open();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertTrue(label(again, "et_bookmark1").contains("Local line"));
	}

	/**
	 * The negative button adopts the server slots: slot 1 shows the server line, and loading it
	 * later starts ep10201 at adv_05.
	 */
	@Test
	public void conflictAdoptsServerData() throws Exception {
		saveLocally(slots(slot("ep10101", "Local line", "adv_02")), "1000");
		otherDeviceSaves(slots(slot("ep10201", "Server line", "adv_05")), 2000);

		LoadBookMarkActivity screen = open();
		conflictDialog(screen).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(label(screen, "et_bookmark1").contains("Server line"));

		LoadBookMarkActivity again = open();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		again.findViewById(again.getViewId("et_bookmark1")).performClick();
		Intent start = nextStarted(again);
		assertTrue(start.getStringExtra("db_file_path").endsWith("/ep10201"));
		assertEquals("adv_05", AppPreferences.getInstance().getDefaultString(PrefKeys.KEY_SCENARIO_POSITION));
	}

	/** Opens the bookmark screen and waits for its sync with the server. */
	private LoadBookMarkActivity open() {
		LoadBookMarkActivity screen = launch(LoadBookMarkActivity.class, new Intent());
		// loadingDialog returns to null at the end of the sync, whether it uploaded, showed the
		// conflict dialog or failed for lack of network.
		waitUntil("the bookmark sync", () -> screen.loadingDialog == null);
		return screen;
	}

	private AlertDialog conflictDialog(LoadBookMarkActivity screen) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the title makes a test fail here if the latest dialog is not the conflict
		// dialog.
		assertEquals("Another Device's Save Detected", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static String label(LoadBookMarkActivity screen, String id) {
		return ((TextView) screen.findViewById(screen.getViewId(id))).getText().toString();
	}

	/**
	 * Only the text, the scenario id and the position vary between tests. The character, chapter 1
	 * and line index 3 are fixed.
	 */
	private static JSONObject slot(String scenarioId, String text, String position) throws JSONException {
		return new JSONObject().put("NOW_ADV_CHARACTER", "Aoi").put(PrefKeys.KEY_ADV_TEXT, text)
				.put(PrefKeys.KEY_CHAPTER_NO, "1").put(PrefKeys.CURRENT_SCENARIO_ID, scenarioId)
				.put(PrefKeys.KEY_SCENARIO_POSITION, position).put(PrefKeys.LINE_INDEX, "3");
	}

	private static JSONArray slots(JSONObject first) {
		// Three slots in order: the first filled, the other two JSON null, which the screen shows
		// as empty.
		return new JSONArray().put(first).put(JSONObject.NULL).put(JSONObject.NULL);
	}

	/** Bookmarks saved on this device earlier (as the scenario's bookmark scene keeps them). */
	private static void saveLocally(JSONArray slots, String date) {
		PrologueSettings.getInstance().setBookmarkArray(slots);
		// Stores this device's terminal id with the slots. conflictKeepsLocalData replaces it
		// after this call.
		PrologueSettings.getInstance().setBookmarkTermId(SgpAppBean.getInstance(RuntimeEnvironment.getApplication()).getTerminalId());
		PrologueSettings.getInstance().setBookmarkDate(date);
	}

	/** The same user saves bookmarks on another device. */
	private void otherDeviceSaves(JSONArray slots, long date) throws IOException {
		String authCode = SgpAppBean.getInstance(RuntimeEnvironment.getApplication()).getAuthCode();
		// Posts the form straight to the set endpoint with this user's auth code but the term id
		// other-device, so the server holds the same user's slots from another device, dated 2000
		// in the conflict tests.
		String form = "authCode=" + URLEncoder.encode(authCode, "UTF-8") + "&termId=other-device&bookmark_date=" + date
				+ "&bookmarks=" + URLEncoder.encode(slots.toString(), "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "r2/bookmark_data/set/").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// Any reply other than 200 fails the test here, before the screen is opened.
		assertEquals(200, connection.getResponseCode());
	}
}
