package com.solrodex.smap.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.solrodex.smap.GoMyPageActivity;
import com.solrodex.smap.MenuListActivity;
import com.solrodex.smap.scenario.core.view.PrologueSettings;
import com.solrodex.smap.scenario.core.view.Scene;

/**
 * J5: the scenario's footer (History, Bookmark, MyPage, Menu) and Back.
 */
public class ScenarioFooterTest extends ScenarioTestCase {

	/**
	 * History shows the log and Back closes it; Back then asks before leaving; MyPage and Menu
	 * open their screens.
	 */
	@Test
	public void footerButtonsAndBack() throws ReflectiveOperationException {
		startStory("<WINDOW NAME=\"Ann\" TYPE=\"1\">", "Hello.");
		// A few frames let the line show and enter the history.
		frames(5);

		// Footer positions: 0 History, 1 Bookmark, 2 MyPage, 3 Menu.
		tapFooter(0);
		play(500);
		Scene history = scene("TextScrollScene");
		assertNotNull("history open", history);
		assertTrue(lines(history).contains("[Ann]"));
		assertTrue(lines(history).contains("Hello."));
		// While history is open, Back closes it without a dialog; only the next Back asks before
		// leaving.
		back();
		play(500);
		assertNull("history closed", scene("TextScrollScene"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		back();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(activity.getString(com.solrodex.smap.R.string.SGP_MSG_CONFIRM_EXIT),
				shadowOf(exit).getMessage().toString());
		exit.dismiss();

		tapFooter(2);
		assertEquals(GoMyPageActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		tapFooter(3);
		assertEquals(MenuListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	/**
	 * When the server holds newer bookmarks than this device, the dialog's LOCAL DATA sends the
	 * local slots to the server, and SERVER DATA keeps the server's slots here.
	 */
	@Test
	public void conflictDialogKeepsTheChosenSide() throws Exception {
		startStory("<WINDOW NAME=\"Ann\" TYPE=\"1\">", "Hello.");
		frames(5);
		saveBookmark(1);
		// Saving slot 1 makes the first post; the counts below build on it.
		waitUntil("the bookmarks posted", () -> server.getRequests("r2/bookmark_data/set/").size() == 1);

		String local = "[null,{\"adv_text\":\"local\"},null]";
		AlertDialog dialog = conflict(local);
		// Positive is LOCAL DATA.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the local bookmarks posted", () -> server.getRequests("r2/bookmark_data/set/").size() == 2);
		List<Map<String, String>> posted = server.getRequests("r2/bookmark_data/set/");
		// Both sides go through JSONArray, so formatting differences do not matter.
		assertEquals(new JSONArray(local).toString(), new JSONArray(posted.get(1).get("bookmarks")).toString());
		assertEquals(new JSONArray(local).toString(), PrologueSettings.getInstance().getBookmarkArray().toString());

		// the server's copy (now the local slots) is newer again than this device's
		tapFooter(1);
		play(500);
		dialog = conflict("[{\"adv_text\":\"old\"},null,null]");
		// Negative is SERVER DATA: the slots become the server's copy, which equals local, and
		// nothing more is posted, so the count stays at 2.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(new JSONArray(local).toString(), PrologueSettings.getInstance().getBookmarkArray().toString());
		assertEquals(2, server.getRequests("r2/bookmark_data/set/").size());
	}

	/**
	 * A failed fetch is not taken as a server with no bookmarks: this device's are left as saved.
	 */
	@Test
	public void failedFetchLeavesTheBookmarksAsSaved() throws Exception {
		startStory("<WINDOW NAME=\"Ann\" TYPE=\"1\">", "Hello.");
		frames(5);
		PrologueSettings.getInstance().setBookmarkArray(new JSONArray("[{\"adv_text\":\"local\"},null,null]"));
		PrologueSettings.getInstance().setBookmarkDate("1000");
		// With no active network the fetch fails.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tapFooter(1);
		play(500);
		settle();
		// The unchanged date shows that the failed fetch wrote nothing over the local bookmarks.
		assertEquals("1000", PrologueSettings.getInstance().getBookmarkDate());
	}

	/**
	 * Makes this device's bookmarks older than the server's and opens the Bookmark scene.
	 *
	 * @param local this device's slots
	 * @return the conflict dialog
	 */
	private AlertDialog conflict(String local) throws Exception {
		PrologueSettings.getInstance().setBookmarkArray(new JSONArray(local));
		// A date of "0" makes any server date newer.
		PrologueSettings.getInstance().setBookmarkDate("0");
		// The earlier dialog is kept so the wait is for a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tapFooter(1);
		waitUntil("the conflict dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).getMessage().toString().isEmpty());
		return dialog;
	}

	/**
	 * @param history the history scene
	 * @return its lines
	 */
	@SuppressWarnings("unchecked")
	private static String lines(Scene history) throws ReflectiveOperationException {
		// Reads the private fields "lines" and each line's "text" by reflection; renaming them
		// breaks this test.
		Field field = history.getClass().getDeclaredField("lines");
		field.setAccessible(true);
		StringBuilder text = new StringBuilder();
		for (Object line : (List<Object>) field.get(history)) {
			Field t = line.getClass().getDeclaredField("text");
			t.setAccessible(true);
			text.append(t.get(line)).append('\n');
		}
		return text.toString();
	}
}
