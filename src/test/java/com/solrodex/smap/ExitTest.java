/*
 * Tests exit and restart. Back on My Page, once confirmed, finishes the activity, kills the
 * process and leaves AppPreferences, LoadDataManager and BgmManager returning new instances. Back
 * on the menu starts My Page with an exit extra instead, and only that My Page kills the process.
 * An illegal-transition flag makes My Page show a system-error dialog; its OK kills the process,
 * and firing the next scheduled alarm starts OpeningMovieActivity. confirmBack, used by the first
 * two tests, sends Back and accepts the quit prompt.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;

import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.debug.BgmManager;

/**
 * Exit and restart (job J23): Back → confirmation → exit; from the menu through My Page; the
 * system-error dialog after an interrupted scenario → restart broadcast → the app starts again.
 */
public class ExitTest extends AppTestCase {

	@Test
	public void backOnMyPageConfirmsAndExits() {
		loadAppData();
		MyPageActivity page = launch(MyPageActivity.class, new Intent());
		// The singletons are captured before the exit, so assertNotSame afterwards proves that
		// getInstance hands out fresh ones.
		AppPreferences prefs = AppPreferences.getInstance();
		LoadDataManager loader = LoadDataManager.getInstance();
		BgmManager bgm = BgmManager.getInstance();

		confirmBack(page);

		assertTrue(page.isFinishing());
		// ShadowProcess records a kill of this process id, which is how the exit is seen without
		// ending the test run.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNotSame(prefs, AppPreferences.getInstance());
		assertNotSame(loader, LoadDataManager.getInstance());
		assertNotSame(bgm, BgmManager.getInstance());
	}

	@Test
	public void exitFromMenuGoesThroughMyPage() {
		loadAppData();
		MenuListActivity menu = launch(MenuListActivity.class, new Intent());

		confirmBack(menu);

		Intent intent = nextStarted(menu);
		assertEquals(MyPageActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("exit", false));
		assertTrue(menu.isFinishing());
		// The menu itself does not kill the process; that happens only when My Page is launched
		// with the exit extra, as the next lines show.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		MyPageActivity page = launch(MyPageActivity.class, intent);
		assertTrue(page.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void systemErrorRestartsTheApp() {
		loadAppData();
		// a scenario was started and the app ended without leaving it
		AppPreferences.getInstance().setIllegalTransition(true);
		MyPageActivity page = launch(MyPageActivity.class, new Intent());

		// The system-error dialog is already up right after launch, so no wait is needed before
		// reading it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A system error has occurred. It will restart the application.",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs pending work so the finish, the kill and the alarm are in place before they
		// are checked.
		idle();
		assertTrue(page.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// the alarm fires: its broadcast reaches RebootReceiver, which starts the launcher
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(OpeningMovieActivity.class.getName(), restart.getComponent().getClassName());
	}

	/** Presses Back and confirms the exit prompt. */
	private void confirmBack(BaseActivity activity) {
		// Only a key-up event is sent, and the prompt checked next shows that key-up alone
		// triggers it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt is matched by its exact text, so a different dialog fails here rather than
		// having its button pressed.
		assertEquals("Do you want to quit the app?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
