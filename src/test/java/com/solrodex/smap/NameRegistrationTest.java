package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.solrodex.smap.scenario.SkipSettings;
import com.solrodex.smap.scenario.StartActivity;

/**
 * J3 (name registration) and the names it refuses.
 */
public class NameRegistrationTest extends AppTestCase {

	/** Opens name registration as a first run does (My Page after the deploy). */
	private NameRegistrationActivity openRegistration() {
		// My Page is launched only for the intent it starts, and that intent then launches the
		// registration screen itself.
		return launch(NameRegistrationActivity.class, nextStarted(launch(MyPageActivity.class, new Intent())));
	}

	/** Types the names and taps Register. */
	private void register(NameRegistrationActivity activity, String first, String last) {
		((EditText) activity.findViewById(R.id.et_firstName)).setText(first);
		((EditText) activity.findViewById(R.id.et_lastName)).setText(last);
		activity.findViewById(R.id.iv_registBtn).performClick();
		idle();
	}

	/** J3: the names are saved, incentive "1" is posted and the prologue starts. */
	@Test
	public void registeredNamesAreSavedAndThePrologueStarts() {
		NameRegistrationActivity activity = openRegistration();
		register(activity, FIRST_NAME, LAST_NAME);

		// The intent the registration screen started must name the scenario's StartActivity.
		assertEquals(StartActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertEquals(FIRST_NAME, SkipSettings.getInstance().getFirstName());
		assertEquals(LAST_NAME, SkipSettings.getInstance().getLastName());
		// The incentive request may reach the server after register returns, so the test waits for
		// it before reading its parameters.
		waitUntil("the incentive", () -> !server.getRequests("incentive/index/").isEmpty());
		List<Map<String, String>> incentives = server.getRequests("incentive/index/");
		// Each recorded request is a map of its parameters, and the first one must carry eventType
		// "1".
		assertEquals("1", incentives.get(0).get("eventType"));
	}

	/** An empty, too long (over 10) or NG name brings an alert and saves nothing. */
	@Test
	public void emptyTooLongOrNgNamesAreRefused() {
		NameRegistrationActivity activity = openRegistration();
		String length = activity.getString(R.string.dialog_msg_settings_name_change_error);
		String ng = activity.getString(R.string.dialog_msg_settings_name_ngword_error);
		// Each row holds a first name, a last name and the expected alert. An empty first name and
		// the 11-letter "Abcdefghijk" both give the length message. An NG word gives the NG
		// message with the word formatted into it.
		String[][] refused = {{"", LAST_NAME, length}, {FIRST_NAME, "Abcdefghijk", length},
				{"Admin", LAST_NAME, String.format(ng, "Admin")},
				{FIRST_NAME, "ngword", String.format(ng, "ngword")}};
		for (String[] names : refused) {
			register(activity, names[0], names[1]);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(alert.isShowing());
			assertEquals(names[2], shadowOf(alert).getMessage().toString());
			// The alert is dismissed so the next round starts with no dialog showing.
			alert.dismiss();
			// A refused name must not start any activity.
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		// After all four refusals, no names are saved and no incentive was posted.
		assertFalse(SkipSettings.getInstance().hasNames());
		assertTrue(server.getRequests("incentive/index/").isEmpty());
	}
}
