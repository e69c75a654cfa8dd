/*
 * Plays a short scenario file through StartActivity, tapping until an activity is started. It then
 * checks that this is the mail notice for character 101 and that the MAIL tag stored mail m2. The
 * notice is launched twice from the same intent to cover both of its buttons.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.os.Environment;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.entity.MailItem;
import com.solrodex.smap.scenario.ScenarioTestCase;
import com.solrodex.smap.scenario.StartActivity;

/**
 * J17, the mail notice: a story sends a mail (MAIL), at its chapter end "You have got mail" opens;
 * "to mailbox" leads to the character's mailbox (closing the story), "skip" closes the notice.
 */
public class MailNoticeTest extends ScenarioTestCase {

	@Test
	public void mailNoticeAfterChapterEnd() {
		loadAppData();
		// The scenario file is written under the SD card path from SgpAppBean, so external storage
		// is first reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the story ep10101 of Aoi (character 101), where the app keeps it once downloaded
		String path = writeScenario(new File(SgpAppBean.getInstance(context()).getSdCardPath()
				+ "/" + context().getPackageName() + "/data/ep10101"),
				"<WINDOW NAME=\"Aoi\" TYPE=\"1\">",
				"Good morning.",
				"<MAIL MAILID=\"m2\" TITLE=\"Hello\" NAME=\"Aoi\" TEXT=\"Hi there.\">",
				"See you.",
				"<CHAPTER_END>");
		start(new Intent(context(), StartActivity.class).putExtra("DB_NAME", "ep10101").putExtra("db_file_path", path));
		frames(5);
		Intent notice = null;
		// Each round taps the text, plays 600 ms and looks for a started activity. After 20 rounds
		// without one, notice stays null and the test fails at the next assertion.
		for (int i = 0; i < 20 && notice == null; i++) {
			tapText();
			play(600);
			notice = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(YouHaveGotMailActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("101", notice.getStringExtra("characterId"));
		// The tag's MAILID and TITLE are stored for the current user, and it is the only mail
		// under character 101.
		MailItem mail = DatabaseManager.getInstance().getMail(AppSession.getUserId(), "m2");
		assertEquals("Hello", mail.getTitle());
		assertEquals(1, DatabaseManager.getInstance().getMails(AppSession.getUserId(), "101").size());

		YouHaveGotMailActivity got = launch(YouHaveGotMailActivity.class, notice);
		// The mailbox button opens MailBoxActivity for the same character and finishes both the
		// notice and the story.
		got.findViewById(got.getViewId("iv_gotoMailBoxBtn")).performClick();
		Intent toBox = nextStarted(got);
		assertEquals(MailBoxActivity.class.getName(), toBox.getComponent().getClassName());
		assertEquals("101", toBox.getStringExtra("characterId"));
		assertTrue(got.isFinishing());
		assertTrue(activity.isFinishing());

		// A fresh notice from the same intent covers the skip button. The test checks only that
		// skip finishes it.
		got = launch(YouHaveGotMailActivity.class, notice);
		got.findViewById(got.getViewId("iv_skipMailBoxBtn")).performClick();
		assertTrue(got.isFinishing());
	}
}
