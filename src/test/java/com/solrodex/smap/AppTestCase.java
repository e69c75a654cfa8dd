package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.StandInBillingService;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.server.StandInServer;

/**
 * The host's part for the app's tests: the stand-in game server on this machine, media that
 * plays, and the waits on the app's background work (the main looper is paused under Robolectric,
 * the AsyncTasks run on their own threads).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** The longest wait on the app's background work, in milliseconds. */
	private static final long WAIT_MILLIS = 15000;

	/** The longest wait for the server's port, held by a test run in another JVM. */
	private static final long PORT_WAIT_MILLIS = 300000;

	/** The app's classes whose static fields hold the state of a run (see freshProcess()). */
	private static final String[] PROCESS_STATE = {
		"com.solrodex.smap.cache.LoadDataManager", "com.solrodex.smap.cache.DatabaseManager",
		"com.solrodex.smap.cache.StillDatabaseManager", "com.solrodex.smap.debug.AppPreferences",
		"com.solrodex.smap.debug.BgmManager", "com.solrodex.smap.debug.DebugOverlay",
		"com.solrodex.smap.scenario.SkipSettings", "com.solrodex.smap.scenario.StartActivity",
		"com.solrodex.smap.scenario.core.view.PrologueSettings", "com.solrodex.smap.scenario.core.view.ScriptReader",
		"com.solrodex.smap.scenario.core.view.PrologueCache", "com.solrodex.smap.scenario.core.view.PrologueImageLoader",
		"com.solrodex.smap.AppSession", "com.solrodex.smap.MyPageActivity", "com.solrodex.smap.StoryDetailActivity",
		"com.solrodex.smap.MailBoxActivity", "com.solrodex.smap.LoadBookMarkActivity",
		"com.solrodex.smap.BuyStoryDetailActivity", "com.solrodex.smap.PhotoDetailActivity",
		"com.solrodex.sgp.SgpAppBean", "com.solrodex.sgp.SgpConfig",
	};

	/** The first name that {@link #loadAppData()} registers. */
	protected static final String FIRST_NAME = "Mika";
	/** The last name that {@link #loadAppData()} registers. */
	protected static final String LAST_NAME = "Ono";

	/** The stand-in game server, at the address the app's settings name. */
	protected StandInServer server;

	/**
	 * Starts the stand-in server and lets every media file play for one second.
	 *
	 * @throws IOException when the server's port can't be had
	 */
	@Before
	public void startHost() throws IOException {
		// Cleared first, so the previous test's singletons and flags are gone before anything in
		// this test runs.
		freshProcess();
		// Every media source reports 1000 ms and no preparation delay. ShadowMediaPlayer rejects
		// data sources it has no info for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		server = new StandInServer();
		// The port is the app's setting, so test runs in other JVMs on this machine take turns.
		long end = System.currentTimeMillis() + PORT_WAIT_MILLIS;
		// Tries every 200 ms for up to 300000 ms. After that the last BindException is thrown. Any
		// other IOException is thrown at once.
		while (true) {
			try {
				server.start();
				return;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				sleep(200);
			}
		}
	}

	/**
	 * Gives each test the app's static state of a new process: Robolectric keeps the classes
	 * loaded from one test to the next, so the singletons and static flags of the app's classes
	 * that hold the state of a run are cleared (set back to null / false). Called again inside a
	 * test, it stands for a restart of the app (its files and preferences stay).
	 */
	protected static void freshProcess() {
		for (String name : PROCESS_STATE) {
			try {
				// Class.forName runs the class's static initialiser if it has not run yet, so the
				// reset comes after it. Only the class's own fields are reset, not inherited ones
				// or those of its nested classes.
				for (Field field : Class.forName(name).getDeclaredFields()) {
					int modifiers = field.getModifiers();
					// Static finals are left as they are. Primitives other than boolean (counters,
					// ids) keep their values from test to test.
					if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
							&& (field.getType() == boolean.class || !field.getType().isPrimitive())) {
						// Needed because most of these fields are private.
						field.setAccessible(true);
						field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
					}
				}
			} catch (ReflectiveOperationException e) {
				// A class name that no longer exists fails every test's setup, with the name in
				// the message.
				throw new IllegalStateException(name, e);
			}
		}
	}

	/**
	 * Stops the stand-in server.
	 */
	@After
	public void stopHost() {
		// Frees the port for runs in other JVMs waiting in startHost.
		server.stop();
	}

	/**
	 * Runs what the main looper has queued.
	 */
	protected void idle() {
		// Runs only the tasks that are due now; delayed posts stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper while the background work goes on, until the condition holds.
	 *
	 * @param what what is waited for, for the failure message
	 * @param condition the condition
	 */
	protected void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (true) {
			// The looper runs before each check, so results that the background work posted to the
			// main thread are delivered first.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, which ends the loop.
				fail("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	/**
	 * Waits until the AsyncTasks started so far are done and their results delivered.
	 */
	protected void settle() {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so the marker runs only after
		// every task queued on it earlier. Tasks started on another executor are not waited for.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitUntil("the background work", done::get);
		// Delivers whatever the last task posted just before the marker ran.
		idle();
	}

	/** Sleeps, keeping the thread's interrupt. */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The sleep ends early, and the interrupt flag is set again for the caller to see.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Starts an activity as the system does (create, start, resume) and runs the main looper.
	 *
	 * @param type the activity's class
	 * @param intent the intent it is started with
	 * @return the activity
	 */
	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() runs create, start, postCreate, resume and makes the activity visible. idle()
		// then runs what those steps posted.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Brings the app to "data loaded" by its own first-run path against the stand-in server: My
	 * Page deploys the bundled data and sends a first start to name registration; the names
	 * {@link #FIRST_NAME} and {@link #LAST_NAME} are typed and registered; the end of the common
	 * prologue is recorded as StartActivity records it (pref {@code isCommonPrologue}); then
	 * InitialDataLoad loads the server's metadata and contents, syncs the user data and goes on to
	 * BuyStoryInfo. Afterwards LoadDataManager holds the server's metadata, the names are
	 * registered and the first start is over, so screens open normally.
	 */
	protected void loadAppData() {
		MyPageActivity myPage = launch(MyPageActivity.class, new Intent());
		NameRegistrationActivity registration = launch(NameRegistrationActivity.class, nextStarted(myPage));
		((EditText) registration.findViewById(registration.getViewId("et_firstName"))).setText(FIRST_NAME);
		((EditText) registration.findViewById(registration.getViewId("et_lastName"))).setText(LAST_NAME);
		registration.findViewById(registration.getViewId("iv_registBtn")).performClick();
		// This waits until registration has moved on. The intent it started is not launched.
		nextStarted(registration);
		// Set directly, in place of playing the prologue.
		AppPreferences.getInstance().putDefaultString("isCommonPrologue", "true");
		// Done once InitialDataLoad starts its next screen.
		nextStarted(launch(InitialDataLoadActivity.class, new Intent()));
	}

	/**
	 * Waits for the next activity that the given one starts.
	 *
	 * @param from the starting activity
	 * @return the intent it started
	 */
	protected Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so each call waits for a new
		// start. The array lets the lambda hand the intent back.
		waitUntil("an activity started from " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Mounts the external storage, where the app keeps its downloads, with room to spare (under
	 * Robolectric it reads as removed and full).
	 */
	protected static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100000 blocks in all, every one of them free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/**
	 * @param activity the activity
	 * @param id the name of a view id of its layout
	 * @return the view
	 */
	protected static View view(BaseActivity activity, String id) {
		return activity.findViewById(activity.getViewId(id));
	}

	/**
	 * Taps a view and checks the screen it opens.
	 *
	 * @param activity the activity
	 * @param id the name of the view's id
	 * @param target the activity the tap must open
	 * @return the intent that opened it
	 */
	protected Intent assertOpens(BaseActivity activity, String id, Class<?> target) {
		view(activity, id).performClick();
		Intent intent = nextStarted(activity);
		// The view id is the failure message. Class names must match exactly, so a subclass of
		// target fails.
		assertEquals(id, target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * @return the message of the latest alert dialog
	 */
	protected static String latestAlertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Writes a scenario database as the engine reads it: the script {@code main.adv} in the
	 * {@code file} table, named as the start in {@code meta}.
	 *
	 * @param file where to write it
	 * @param script the script's lines
	 * @return the file's absolute path
	 */
	protected static String writeScenario(File file, String... script) {
		file.getParentFile().mkdirs();
		// Deleted first, because otherwise the create table statements would fail on a file left
		// by an earlier test.
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table meta (key text, name text)");
		db.execSQL("create table file (name text, data blob)");
		ContentValues meta = new ContentValues();
		// The startindex row names main.adv as the script to start with.
		meta.put("key", "startindex");
		meta.put("name", "main.adv");
		db.insert("meta", null, meta);
		ContentValues row = new ContentValues();
		row.put("name", "main.adv");
		// Lines are joined with "\n" and no newline is added at the end. The value is put as a
		// String, so SQLite stores it as TEXT despite the blob column.
		row.put("data", String.join("\n", script));
		db.insert("file", null, row);
		db.close();
		return file.getAbsolutePath();
	}

	/**
	 * Puts the billing stand-in where the app's billing setup binds the store's service; it
	 * answers unpaid until the test itself makes an item paid.
	 *
	 * @return the stand-in
	 */
	protected static StandInBillingService bindBillingStandIn() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName store = new ComponentName("com.android.vending", StandInBillingService.class.getName());
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = store.getPackageName();
		info.serviceInfo.name = store.getClassName();
		// Makes the billing bind intent, limited to the store's package, resolve to the billing
		// class so that the app's bindService finds a service.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(store.getPackageName()), info);
		StandInBillingService billing = new StandInBillingService();
		// Binding that component hands back this object.
		shadowOf(app).setComponentNameAndServiceForBindService(store, billing);
		return billing;
	}
}
