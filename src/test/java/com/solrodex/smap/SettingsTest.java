package com.solrodex.smap;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrodex.smap.scenario.SkipSettings;

/**
 * J18: the settings screen, opened from the menu: text speed and BGM saved and shown, the name
 * change with the checks of the name registration, the account-link buttons.
 */
public class SettingsTest extends AppTestCase {

	/**
	 * Replaced by a new visit in speedBgmAndNameAreSavedAndShown to check what was saved.
	 */
	private SettingsActivity settings;

	/** The data loaded (with the names FIRST_NAME LAST_NAME), then Menu → Settings. */
	@Before
	public void openSettings() {
		loadAppData();
		MenuListActivity menu = launch(MenuListActivity.class, new Intent());
		menu.findViewById(menu.getViewId("iv_settings")).performClick();
		settings = launch(SettingsActivity.class, nextStarted(menu));
	}

	@Test
	public void speedBgmAndNameAreSavedAndShown() {
		click("iv_fastBtn");
		assertEquals(SkipSettings.Speed.Fast, SkipSettings.getInstance().getSpeed());
		// Full is picked and skip is then turned off. The new visit below shows both choices were
		// kept.
		click("iv_fullBtn");
		click("iv_offBtn");
		assertEquals(SkipSettings.SkipState.Off, SkipSettings.getInstance().getSkipState());

		assertEquals(FIRST_NAME, text("et_firstName"));
		enterNames("Yui", "Mori");
		click("iv_changeBtn");
		// The messages are compared as literal English text, so they follow the string resources.
		assertEquals("Your name was changed.", latestAlertMessage());
		assertEquals("Yui", SkipSettings.getInstance().getFirstName());
		assertEquals("Mori", SkipSettings.getInstance().getLastName());

		// the account-link sections are hidden; their buttons answer "not implemented"
		assertEquals(View.GONE, settings.findViewById(settings.getViewId("layout_linkYourAccounts")).getVisibility());
		click("iv_linkyouraccountsBtn");
		assertEquals("Not implemented.", latestAlertMessage());
		click("iv_useotheraccountBtn");
		assertEquals("Not implemented.", latestAlertMessage());

		// a new visit shows what was saved
		settings = launch(SettingsActivity.class, new Intent());
		// The "_on" drawable marks the chosen option and "_off" the others.
		assertEquals("x04_05_btn_instant_on", imageOf("iv_fullBtn"));
		assertEquals("x04_05_btn_normal_off", imageOf("iv_nomalBtn"));
		assertEquals("x04_05_btn_off_on", imageOf("iv_offBtn"));
		assertEquals("x04_05_btn_on_off", imageOf("iv_onBtn"));
		assertEquals("Yui", text("et_firstName"));
		assertEquals("Mori", text("et_lastName"));
	}

	@Test
	public void nameChangeRefused() {
		enterNames("", "Mori");
		click("iv_changeBtn");
		// An empty name and an 11-letter name get the same message.
		assertEquals("Please enter a first and last name of 1 to 10 letters.", latestAlertMessage());
		enterNames("Yui", "Abcdefghijk");
		click("iv_changeBtn");
		assertEquals("Please enter a first and last name of 1 to 10 letters.", latestAlertMessage());
		// NG words of the metadata (ng_word)
		enterNames("admin", "Mori");
		click("iv_changeBtn");
		assertEquals("\"admin\" cannot be used as a name.", latestAlertMessage());
		enterNames("Yui", "ngword");
		click("iv_changeBtn");
		assertEquals("\"ngword\" cannot be used as a name.", latestAlertMessage());

		// The names from the data load are unchanged after all four refusals.
		assertEquals(FIRST_NAME, SkipSettings.getInstance().getFirstName());
		assertEquals(LAST_NAME, SkipSettings.getInstance().getLastName());
	}

	private void click(String id) {
		settings.findViewById(settings.getViewId(id)).performClick();
		idle();
	}

	private void enterNames(String first, String last) {
		((EditText) settings.findViewById(settings.getViewId("et_firstName"))).setText(first);
		((EditText) settings.findViewById(settings.getViewId("et_lastName"))).setText(last);
	}

	private String text(String id) {
		return ((EditText) settings.findViewById(settings.getViewId(id))).getText().toString();
	}

	/** The name of the drawable set on an image button. */
	private String imageOf(String id) {
		ImageView view = (ImageView) settings.findViewById(settings.getViewId(id));
		// mResource holds only an id set through setImageResource. For a drawable set any other
		// way it is 0, and the name lookup below fails.
		int resource = ReflectionHelpers.getField(view, "mResource");
		return settings.getResources().getResourceEntryName(resource);
	}
}
