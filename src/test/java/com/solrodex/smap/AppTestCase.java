package com.solrodex.smap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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

	/** The stand-in game server, at the address the app's settings name. */
	protected StandInServer server;

	/**
	 * Starts the stand-in server and lets every media file play for one second.
	 *
	 * @throws IOException when the server's port can't be had
	 */
	@Before
	public void startHost() throws IOException {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		server = new StandInServer();
		server.start();
	}

	/**
	 * Stops the stand-in server.
	 */
	@After
	public void stopHost() {
		server.stop();
	}

	/**
	 * Runs what the main looper has queued.
	 */
	protected void idle() {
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
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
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
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Waits for the next activity that the given one starts.
	 *
	 * @param from the starting activity
	 * @return the intent it started
	 */
	protected Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitUntil("an activity started from " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}
}
