package com.solrodex.smap.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.solrodex.smap.BuyStoryDetailActivity;
import com.solrodex.smap.InitialDataLoadActivity;
import com.solrodex.smap.R;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.scenario.bookmark.MessageWindow;
import com.solrodex.smap.scenario.core.view.PrologueImageLoader;
import com.solrodex.smap.scenario.core.view.PrologueSettings;

/**
 * J4: scenarios played from StartActivity, a story's (DB_NAME and db_file_path, as
 * BaseActivity.startStartActivityWith passes them) and the common prologue, with the script rules
 * the job rests on and the error dialogs.
 */
public class ScenarioPlayTest extends ScenarioTestCase {

	/**
	 * Taps a row of the open choices.
	 *
	 * @param row the row
	 * @param rows how many rows
	 */
	private void chooseRow(int row, int rows) {
		// The rows are laid out here as the engine lays out its choice menu. The gap and top
		// margin are scaled from a 960-high screen, and 0.5 rounds them to the nearest pixel.
		int h = PrologueImageLoader.getInstance().loadAssetBitmapFitted("commons/x00_01_btn_select_off_android.png").getHeight();
		int gap = (int) (40f * height() / 960 + 0.5);
		int top = (int) (50f * height() / 960 + 0.5);
		// The footer is 98 high at a width of 640. Below the top margin, whatever space the footer
		// leaves is free for the rows.
		int free = height() - (int) (width() / 640f * 98) - top;
		// When the rows fit, they are centred in the free space. On 640x960 with buttons 100 high,
		// the gap is 40, top is 50 and free is 812; two rows take 280, so top becomes 316 and row
		// 0's centre is at 366.
		if (free > rows * (gap + h)) {
			top += (free - rows * (gap + h)) / 2;
		}
		tap(width() / 2f, top + (gap + h) * row + h / 2f);
	}

	/**
	 * Text, a choice (reading goes on with the line after the block's END), then a bookmark saved.
	 */
	@Test
	public void textChoiceAndBookmarkPlayToTheirResult() throws JSONException {
		startStory("<WINDOW NAME=\"Ann\" TYPE=\"1\">",
				"Hello.",
				"<SELECT TEXT=\"Yes\">",
				"You chose yes.",
				"<END>",
				"<SELECT TEXT=\"No\">",
				"You chose no.",
				"<END>",
				"Saved?");
		// A few frames are needed before the first text is in the window.
		frames(5);
		assertEquals("Hello.", shownText().trim());
		tapText();
		// 300 ms lets the choice menu open before a row can be tapped.
		play(300);
		chooseRow(0, 2);
		// 3200 ms lets the choice close and the chosen block's text appear.
		play(3200);
		assertEquals("You chose yes.", shownText().trim());
		tapText();
		frames(5);
		assertEquals("Saved?", shownText().trim());

		// Slot 1 is index 0 of the saved array, so slot 2 stays empty.
		saveBookmark(1);
		JSONArray slots = PrologueSettings.getInstance().getBookmarkArray();
		assertEquals("main.adv", slots.getJSONObject(0).getString(PrefKeys.KEY_SCENARIO_POSITION));
		assertTrue(slots.isNull(1));
		// The post happens off the test thread, so the test waits for it before reading it.
		waitUntil("the bookmarks posted", () -> !server.getRequests("r2/bookmark_data/set/").isEmpty());
		JSONArray posted = new JSONArray(server.getRequests("r2/bookmark_data/set/").get(0).get("bookmarks"));
		// The server must receive exactly the locally saved slots.
		assertEquals(slots.toString(), posted.toString());
	}

	/**
	 * IF skips its block when false; EXP stores numbers, sums and other variables' values.
	 */
	@Test
	public void ifAndExpBranch() throws JSONException {
		// c takes b's value, so c>=2 holds. a>1 is false, so its block, WINDOW included, is
		// skipped.
		startStory("<EXP EXP=\"a=1\">",
				"<EXP EXP=\"b=a+1\">",
				"<EXP EXP=\"c=b\">",
				"<IF COND=\"c>=2\">",
				"<WINDOW NAME=\"Ann\" TYPE=\"1\">",
				"c is two.",
				"<END>",
				"<IF COND=\"a>1\">",
				"<WINDOW NAME=\"Ann\" TYPE=\"1\">",
				"a is more than one.",
				"<END>",
				"Done.");
		frames(20);
		assertEquals("c is two.", shownText().trim());
		// exp_params keeps each value as text, so a sum of 1+1 reads back as "2".
		JSONObject params = new JSONObject(AppPreferences.getInstance().getDefaultString("exp_params"));
		assertEquals("2", params.getString("b"));
		assertEquals("2", params.getString("c"));
		tapText();
		frames(20);
		assertEquals("Done.", shownText().trim());
	}

	/**
	 * The surface destroyed and at once created again (the screen turned off and on): the old
	 * render thread has stopped, so it neither draws on the dead surface nor beside the new one.
	 */
	@Test
	public void recreatedSurfaceStopsTheOldRenderThread() {
		startStory("<WINDOW NAME=\"Ann\" TYPE=\"1\">", "Hello.");
		frames(5);
		// The first surface gets 500 frames so that its thread is still drawing when the surface
		// goes.
		Thread old = createSurface(500);
		view.surfaceDestroyed(view.getHolder());
		createSurface(500);
		assertFalse("the old render thread still runs", old.isAlive());
		// This stops the second render thread so that it does not outlive the test.
		view.surfaceDestroyed(view.getHolder());
	}

	/**
	 * IF with == compares a variable that holds text with the text on its right.
	 */
	@Test
	public void ifEqualsComparesText() {
		startStory("<EXP EXP=\"name=Taro\">",
				"<IF COND=\"name==Taro\">",
				"<WINDOW NAME=\"Ann\" TYPE=\"1\">",
				"Hello, Taro.",
				"<END>",
				"<WINDOW NAME=\"Ann\" TYPE=\"1\">",
				"Done.");
		frames(20);
		assertEquals("Hello, Taro.", shownText().trim());
	}

	/**
	 * A script pushed by SCRIPT is read from its first line, its IF over its own lines, and a
	 * resume meanwhile goes back to the main script; then reading goes on in the main script
	 * after the tag.
	 */
	@Test
	public void pushedScriptIsReadThenTheMainOne() {
		startStory("<WINDOW NAME=\"Ann\" TYPE=\"1\">",
				"<SCRIPT SRC=\"sub.adv\">",
				"Back in the main script.");
		// The sub script is added to the scene database's file table after the launch. This works
		// because SCRIPT reads it only when a frame reaches that line.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(context().getFilesDir(), "story/scene.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues row = new ContentValues();
		row.put("name", "sub.adv");
		// x is never set, so x==1 is false and both lines are skipped.
		row.put("data", "<IF COND=\"x==1\">\nSkipped.\nAlso skipped.\n<END>\nIn the pushed script.");
		db.insert("file", null, row);
		db.close();
		frames(5);
		assertEquals("In the pushed script.", shownText().trim());
		// The saved position stays main.adv while the pushed script is read.
		assertEquals("a resume goes back to the main script", "main.adv",
				AppPreferences.getInstance().getDefaultString(PrefKeys.KEY_SCENARIO_POSITION));
		tapText();
		frames(5);
		assertEquals("Back in the main script.", shownText().trim());
	}

	/**
	 * A text line holding a tag the engine has no command for is shown, and a tap reads on.
	 */
	@Test
	public void lineWithAnUnknownTagReadsOn() {
		startStory("<WINDOW NAME=\"Ann\" TYPE=\"1\">",
				"It is <B>late</B>.",
				"<WINDOW NAME=\"Ann\" TYPE=\"1\">",
				"Read on.");
		frames(5);
		tapText();
		frames(5);
		assertEquals("Read on.", shownText().trim());
	}

	/**
	 * SCREEN with an effect and a time but no DIR plays, and reading goes on after it.
	 */
	@Test
	public void screenWithoutDirReadsOn() {
		// A 10 ms fade. play(1000) draws 11 frames, which is ample.
		startStory("<SCREEN EFFECT=\"FADE\" TIME=\"10\">",
				"<WINDOW NAME=\"Ann\" TYPE=\"1\">",
				"After the fade.");
		play(1000);
		assertEquals("After the fade.", shownText().trim());
	}

	/**
	 * A story whose database is missing: the download error dialog; OK closes the scenario.
	 */
	@Test
	public void missingDatabaseShowsTheErrorDialog() {
		// Storage is mounted and the prologue is marked done, so the only fault left is the
		// database.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppPreferences.initialize(context()).putDefaultString("isCommonPrologue", "true");
		String path = new File(context().getFilesDir(), "story/missing.db").getAbsolutePath();
		StartActivity screen = launch(StartActivity.class, new Intent(context(), StartActivity.class)
				.putExtra("DB_NAME", "missing.db").putExtra("db_file_path", path));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.dialog_msg_download_error), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the OK click's finish() run.
		idle();
		assertTrue(screen.isFinishing());
	}

	/**
	 * External storage removed: the media dialog; OK closes the scenario.
	 */
	@Test
	public void removedStorageShowsTheMediaDialog() {
		// No extras are passed: the storage check alone must raise the dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		StartActivity screen = launch(StartActivity.class, new Intent(context(), StartActivity.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.dialog_msg_media_not_found), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());
	}

	/**
	 * The common prologue, unpacked from the bundled data as the first run does, played to its
	 * end: prologue done, incentive "2" posted, InitialDataLoad next. Then a free story read from
	 * BuyStoryDetail, and a second one after the first one's CHAPTER_END, each start at their own
	 * first line with a history of their own.
	 */
	@Test
	public void prologueEndReachesInitialDataLoad() throws ReflectiveOperationException {
		// An array is used so that the lambda can write the listener's result.
		boolean[] deployed = { false };
		ImageLoader.loadWithCallback(context(), (ImageLoader.DeployListener) success -> deployed[0] = success);
		waitUntil("the bundled data unpacked", () -> deployed[0]);
		mountStorage();
		// No DB_NAME is passed and the prologue flag has not been set by this test, so the common
		// prologue plays.
		start(new Intent(context(), StartActivity.class));
		playToEnd();
		Intent next = nextStarted(activity);
		assertEquals(InitialDataLoadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("true", AppPreferences.getInstance().getDefaultString("isCommonPrologue"));
		// The incentive is posted off the test thread, so the test waits for it.
		waitUntil("incentive 2 posted", () -> server.getRequests("incentive/index/").stream()
				.anyMatch(form -> "2".equals(form.get("eventType"))));

		nextStarted(launch(InitialDataLoadActivity.class, next));
		readFreeStory("101", "[Aoi]");
		playToEnd();
		// The second story is read only after the first has been played to its end. Its own first
		// line and history prove that nothing was carried over.
		readFreeStory("102", "[Ren]");
	}

	/**
	 * Reads a character's free story from BuyStoryDetail: it starts at its own first text, and its
	 * history begins with it.
	 */
	private void readFreeStory(String characterId, String speaker) {
		BuyStoryDetailActivity detail = launch(BuyStoryDetailActivity.class, new Intent().putExtra("characterId", characterId));
		detail.findViewById(detail.getViewId("iv_freeBtn")).performClick();
		start(nextStarted(detail));
		frames(5);
		// The speaker comes first in the history, then the text, each on its own line.
		assertTrue(shownText().startsWith("A first meeting begins.\n"));
		String history = AppPreferences.getInstance().getDefaultString(PrefKeys.TEXT_LOG);
		assertTrue(history, history.startsWith(speaker + "\nA first meeting begins."));
	}

	/**
	 * Taps on through the scenario, taking the first row of each choice, until it closes.
	 */
	private void playToEnd() throws ReflectiveOperationException {
		frames(5);
		// The loop stops after 40 taps even if the scenario never closes. nextStarted and the
		// asserts that follow then fail instead of hanging.
		for (int taps = 0; !activity.isFinishing() && taps < 40; taps++) {
			tapText();
			play(300);
			// choiceMenu is not null only while a choice is open.
			Field menu = MessageWindow.class.getDeclaredField("choiceMenu");
			menu.setAccessible(true);
			Object choices = menu.get(scene("MessageWindow"));
			if (choices != null) {
				Field rows = choices.getClass().getDeclaredField("choices");
				rows.setAccessible(true);
				// The row count comes from the menu's own choices map, so chooseRow centres the
				// rows as the engine does.
				chooseRow(0, ((Map<?, ?>) rows.get(choices)).size());
				play(3200);
			}
		}
	}
}
