/*
 * Walks the mail screens from the menu through MailInfoActivity, MailBoxActivity and
 * MailDetailActivity, reading rows through the text and drawableName helpers. Before each test,
 * receiveMail writes scenario ep10101 with one MAIL tag, records it as downloaded and stores mail
 * m1 through acquire. stored() rereads m1 from DatabaseManager, so the read and deleted flags are
 * checked as saved there rather than on the MailItem field.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.entity.MailItem;

/**
 * J17: Menu → mail (characters with unread marks) → a character's mailbox (the mails of the
 * scenario_mailbox table) → the mail (its text from the story's scenario file, marked read) →
 * delete with confirmation.
 */
public class MailTest extends AppTestCase {

	/** The mail the story ep10101 of Aoi (character 101) sent. */
	private MailItem mail;

	/**
	 * The data loaded; the story ep10101 read (its file downloaded) and its mail received, as the
	 * scenario stores it.
	 */
	@Before
	public void receiveMail() {
		loadAppData();
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		writeScenario(new File(SgpAppBean.getInstance(context).getSdCardPath() + "/" + context.getPackageName() + "/data/ep10101"),
				"It is a quiet morning in town.",
				"<MAIL MAILID=\"m1\" TITLE=\"Thank you\" NAME=\"Aoi\" TEXT=\"Thanks for today.<BR>See you soon.\">",
				"<CHAPTER_END>");
		// Records ep10101 as downloaded at the episode's own sqlite update time, alongside the
		// file written just above.
		DatabaseManager.getInstance().saveDownloadModified("ep10101",
				LoadDataManager.getInstance().findEpisode("ep10101").getSqliteUpdated());

		mail = acquire("m1", "ep10101", "Thank you");
	}

	/** Aoi's mail of a story, acquired as a chapter end acquires it. */
	private static MailItem acquire(String mailId, String scenarioId, String title) {
		// Saves the mail as a scenario mail and then marks it acquired. After both steps it
		// appears in getMails for character 101 and in the mailbox list.
		MailItem item = new MailItem();
		item.setAuthCode(AppSession.getUserId());
		item.setMailId(mailId);
		item.setCharacterId("101");
		item.setScenarioId(scenarioId);
		item.setAdvName("main.adv");
		item.setTitle(title);
		item.setSenderName("Aoi");
		item.setReceiveTime(System.currentTimeMillis());
		DatabaseManager.getInstance().saveScenarioMail(item);
		DatabaseManager.getInstance().acquireMail(item);
		return item;
	}

	@Test
	public void readAndDeleteMail() {
		MenuListActivity menu = launch(MenuListActivity.class, new Intent());
		menu.findViewById(menu.getViewId("iv_mail")).performClick();
		MailInfoActivity info = launch(MailInfoActivity.class, nextStarted(menu));
		ListView characters = (ListView) info.findViewById(info.getViewId("lv_characterList"));
		// Two character rows: the first shows the unread mark because m1 is unread, and the second
		// row, built straight from the adapter, shows none.
		assertEquals(2, characters.getCount());
		assertEquals(View.VISIBLE, characters.getChildAt(0).findViewById(info.getViewId("uiv_unread")).getVisibility());
		View second = characters.getAdapter().getView(1, null, characters);
		assertEquals(View.INVISIBLE, second.findViewById(info.getViewId("uiv_unread")).getVisibility());
		// Aoi's row view, recycled for a character whose picture is missing: no picture
		new File(info.getFilesDir(), "content/c102_mail_box.png").delete();
		// Row 0's view is passed as convertView for row 1, so with c102_mail_box.png deleted the
		// adapter must hide iv_character rather than leave row 0's picture.
		View reused = characters.getAdapter().getView(1, characters.getAdapter().getView(0, null, characters), characters);
		assertEquals(View.GONE, reused.findViewById(info.getViewId("iv_character")).getVisibility());

		// Tapping Aoi's row sends characterId 101, and the mailbox lists m1 alone with sender,
		// subject and the closed-envelope drawable.
		characters.performItemClick(characters.getChildAt(0), 0, 0);
		Intent toBox = nextStarted(info);
		assertEquals("101", toBox.getStringExtra("characterId"));
		MailBoxActivity box = launch(MailBoxActivity.class, toBox);
		ListView mails = (ListView) box.findViewById(box.getViewId("lv_mailList"));
		assertEquals(1, mails.getCount());
		View row = mails.getChildAt(0);
		assertEquals("Aoi", text(row, box, "tv_senderName"));
		assertEquals(View.VISIBLE, row.findViewById(box.getViewId("tv_senderName")).getVisibility());
		assertEquals("Thank you", text(row, box, "tv_mailSubject"));
		assertEquals("x04_15_e_close", drawableName(row, box, "iv_mailOpenClose"));

		mails.performItemClick(row, 0, 0);
		Intent toMail = nextStarted(box);
		assertEquals("m1", toMail.getStringExtra("mailId"));
		MailDetailActivity detail = launch(MailDetailActivity.class, toMail);
		// The detail text comes from the tag's TEXT in the scenario file, with its BR shown as a
		// newline. Opening the detail marks m1 read in the database.
		assertEquals("Thanks for today.\nSee you soon.", ((TextView) detail.findViewById(detail.getViewId("tv_mailText"))).getText().toString());
		assertEquals("FROM : Aoi", ((TextView) detail.findViewById(detail.getViewId("tv_fromLabel"))).getText().toString());
		assertEquals("SUBJECT : Thank you", ((TextView) detail.findViewById(detail.getViewId("tv_subjectLabel"))).getText().toString());
		assertTrue(stored().isRead());

		// back in the mailbox the mail shows opened
		box = launch(MailBoxActivity.class, new Intent().putExtra("characterId", "101"));
		mails = (ListView) box.findViewById(box.getViewId("lv_mailList"));
		assertEquals("x04_15_e_open", drawableName(mails.getChildAt(0), box, "iv_mailOpenClose"));

		// the header's delete button → confirmation → OK
		detail.findViewById(detail.getViewId("ib_deleteBtn")).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this mail?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(stored().isDeleted());
		assertTrue(detail.isFinishing());
		assertTrue(DatabaseManager.getInstance().getMails(AppSession.getUserId(), "101").isEmpty());
	}

	@Test
	public void deleteCancelled() {
		// Opens the detail directly with the extras a mailbox tap supplies. Cancelling leaves m1
		// undeleted, the screen open and one mail listed.
		MailDetailActivity detail = launch(MailDetailActivity.class, new Intent()
				.putExtra("characterId", "101").putExtra("mailId", "m1")
				.putExtra("filePath", SgpAppBean.getInstance(RuntimeEnvironment.getApplication()).getSdCardPath()
						+ "/com.solrodex.smap/data/ep10101"));
		detail.findViewById(detail.getViewId("ib_deleteBtn")).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(stored().isDeleted());
		assertFalse(detail.isFinishing());
		assertEquals(1, DatabaseManager.getInstance().getMails(AppSession.getUserId(), "101").size());
	}

	/** A tap on another mail while one mail's story downloads opens the mail tapped first. */
	@Test
	public void tapWhileAMailLoadsKeepsTheFirstMail() throws IOException {
		// Marks ep10102 as bought on the server through InviteTest.bought. Unlike ep10101, no file
		// for it is written beforehand.
		mountStorage();
		InviteTest.bought(server, "ep10102");
		acquire("m2", "ep10102", "Rain");

		MailBoxActivity box = launch(MailBoxActivity.class, new Intent().putExtra("characterId", "101"));
		ListView mails = (ListView) box.findViewById(box.getViewId("lv_mailList"));
		// The row order is read from the activity's mails list rather than assumed, so second is
		// m2's row and 1 - second is m1's.
		int second = "m2".equals(box.mails.get(0).getMailId()) ? 0 : 1;
		// ep10102 is not on the device yet: its download starts, and the other mail is tapped
		mails.performItemClick(mails.getChildAt(second), second, 0);
		mails.performItemClick(mails.getChildAt(1 - second), 1 - second, 0);
		// The first started intent is for m2 with ep10102's path, so the later tap did not replace
		// the pending open.
		Intent toMail = nextStarted(box);
		assertEquals("m2", toMail.getStringExtra("mailId"));
		assertTrue(toMail.getStringExtra("filePath").endsWith("/ep10102"));
	}

	private MailItem stored() {
		return DatabaseManager.getInstance().getMail(AppSession.getUserId(), "m1");
	}

	private static String text(View row, BaseActivity activity, String id) {
		return ((TextView) row.findViewById(activity.getViewId(id))).getText().toString();
	}

	private static String drawableName(View row, BaseActivity activity, String id) {
		ImageView image = (ImageView) row.findViewById(activity.getViewId(id));
		// Maps the drawable back to the resource entry it was created from, so rows compare by
		// names such as x04_15_e_close.
		return activity.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
