/*
 * Tests walk the buy-story screens. A tap in the character list opens that character's episode
 * list, where each row's button image shows whether the episode can be bought or is coming soon.
 * The free button starts a download, which then starts StartActivity with the downloaded episode's
 * database path. The second test sets a resume flag and a chapter number, so the free story asks
 * before overwriting; declining and tapping again asks again, and accepting starts the story.
 * overwriteDialog remembers the last dialog before its tap, so an older dialog or a progress
 * dialog is not taken for the question.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.SkipSettings;
import com.solrodex.smap.scenario.StartActivity;

/**
 * J11 buy story: the characters, a character's numbered episodes with Read / Buy / Coming soon per
 * episode, and the free story, downloaded and started.
 */
public class BuyStoryTest extends AppTestCase {

	@Before
	public void loadData() {
		loadAppData();
		mountStorage();
	}

	@Test
	public void freeStoryIsDownloadedAndStarted() {
		BuyStoryInfoActivity info = launch(BuyStoryInfoActivity.class, new Intent());
		ListView characters = (ListView) info.findViewById(info.getViewId("lv_characterList"));
		// Position 0 is the first character; the detail screen is launched from the intent the
		// list started, and the next assertion shows that intent carried character 101.
		shadowOf(characters).performItemClick(0);
		BuyStoryDetailActivity detail = launch(BuyStoryDetailActivity.class, nextStarted(info));
		assertEquals("101", detail.characterId);

		ListView stories = (ListView) detail.findViewById(detail.getViewId("lv_storyDetailList"));
		// Robolectric lays out no list rows by itself; populateItems builds them so getChildAt(0)
		// returns a row view.
		shadowOf(stories).populateItems();
		// Character 101 lists one episode, and its title starts with the episode's number.
		assertEquals(1, stories.getAdapter().getCount());
		ImageView buy = (ImageView) stories.getChildAt(0).findViewById(detail.getViewId("iv_buyReadBtn"));
		// getCreatedFromResId tells which drawable resource the button was made from, so the buy
		// state is checked by resource id and not by pixels.
		assertEquals(R.drawable.x03_02_btn_buy, shadowOf(buy.getDrawable()).getCreatedFromResId());
		assertEquals("2 A rainy day", ((TextView) stories.getChildAt(0).findViewById(detail.getViewId("tv_title"))).getText().toString());

		View free = detail.findViewById(detail.getViewId("iv_freeBtn"));
		assertEquals(View.VISIBLE, free.getVisibility());
		free.performClick();
		Intent start = nextStarted(detail);
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		// The started scenario's database file is named after the episode id, the same sid the
		// server got in its first scenario/get/ request.
		assertTrue(start.getStringExtra("db_file_path").endsWith("/ep10101"));
		assertEquals("ep10101", server.getRequests("scenario/get/").get(0).get("sid"));

		// an episode published after today: coming soon, a button that does nothing
		detail = launch(BuyStoryDetailActivity.class, new Intent().putExtra("characterId", "102"));
		stories = (ListView) detail.findViewById(detail.getViewId("lv_storyDetailList"));
		shadowOf(stories).populateItems();
		ImageView soon = (ImageView) stories.getChildAt(0).findViewById(detail.getViewId("iv_buyReadBtn"));
		assertEquals(R.drawable.x03_02_btn_comingsoon, shadowOf(soon.getDrawable()).getCreatedFromResId());
		// A null click listener is how "a button that does nothing" is checked.
		assertNull(shadowOf(soon).getOnClickListener());

		// Aoi's row view, recycled for a character whose picture is missing: no picture
		new File(info.getFilesDir(), "content/c102_character_intro.png").delete();
		// getView for position 1 is given the view made for position 0 as its convertView, so the
		// adapter must reset a recycled row for the character whose intro picture was just
		// deleted.
		View row = characters.getAdapter().getView(1, characters.getAdapter().getView(0, null, characters), characters);
		assertEquals(View.GONE, row.findViewById(info.getViewId("iv_character")).getVisibility());
	}

	@Test
	public void anotherStoryLoadedAsksBeforeOverwriting() {
		BuyStoryDetailActivity detail = launch(BuyStoryDetailActivity.class, new Intent().putExtra("characterId", "101"));
		SkipSettings.getInstance().setResumeStoryFlag(true);
		AppPreferences.getInstance().putDefaultString(PrefKeys.KEY_CHAPTER_NO, "0");
		AlertDialog first = overwriteDialog(detail);
		// While the question is open, no activity may have been started.
		assertTrue(shadowOf(detail).getNextStartedActivity() == null);
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// the download's end frees the button: a second tap asks again
		overwriteDialog(detail).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle lets pending work run before the started intent is read.
		idle();
		Intent start = nextStarted(detail);
		assertTrue(start.getStringExtra("db_file_path").endsWith("/ep10101"));
	}

	/** Taps the free story and waits for the overwrite question. */
	private AlertDialog overwriteDialog(BuyStoryDetailActivity detail) {
		// Taken before the tap so the wait below rejects a dialog already shown, such as the first
		// question on the second call. ProgressDialog extends AlertDialog, so the download's
		// progress dialog must be excluded by type.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		detail.findViewById(detail.getViewId("iv_freeBtn")).performClick();
		waitUntil("the overwrite dialog", () -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest != before && !(latest instanceof ProgressDialog) && latest.isShowing();
		});
		// The dialog returned is the latest one, the one the wait condition matched.
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
