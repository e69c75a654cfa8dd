package com.solrodex.smap;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * The start: runs the app on this host (Robolectric) against the stand-in game server, the way
 * the system would start it, and shows what it shows. Not a test (its name does not end in Test,
 * so the default test run leaves it out); run it with
 * {@code mvn -q test -Dtest=Start} or, for one screen, {@code mvn -q test -Dtest=Start -Dactivity=MenuListActivity}.
 *
 * <p>Without {@code -Dactivity} it starts the manifest's launcher activity, plays the opening
 * movie to its end as the media player would, and follows the screens the app opens until one
 * rests. With {@code -Dactivity=Name} (a class of com.solrodex.smap, or a full class name) it first
 * brings the app to "data loaded" ({@link AppTestCase#loadAppData()}) and then opens that screen.
 * For each screen it prints the class and the texts it shows (and those of a dialog over it) and
 * saves a screenshot {@code start-<n>-<Screen>.png} under the build folder ({@code target/}).</p>
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

	/** How long a screen is left to run (its background work and timers), in milliseconds. */
	private static final long RUN_MILLIS = 3000;
	/** The most screens followed. */
	private static final int MAX_SCREENS = 8;

	/** The screens shown so far. */
	private int shown;

	/**
	 * Runs the launcher activity (or the one named by {@code -Dactivity}) and shows its screens.
	 *
	 * @throws Exception when a screenshot can't be saved or the activity is unknown
	 */
	@Test
	public void start() throws Exception {
		// An empty property means following the launcher activity and whatever it starts; a name
		// means opening that one screen only.
		String name = System.getProperty("activity", "");
		Intent intent;
		if (name.isEmpty()) {
			// The package manager returns null when the app has no launcher activity, and then the
			// loop below shows nothing.
			intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		} else {
			loadAppData();
			// A name with a dot is a full class name; otherwise it is taken from this class's
			// package, e.g. "MenuListActivity" becomes "com.solrodex.smap.MenuListActivity".
			String type = name.contains(".") ? name : getClass().getPackage().getName() + "." + name;
			intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), type);
		}
		// At most MAX_SCREENS (8) screens are shown; the loop stops sooner once a screen starts
		// nothing.
		for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
			Activity activity = show(intent);
			// In one-screen mode the next intent is null, so only the named screen is shown.
			intent = name.isEmpty() ? shadowOf(activity).getNextStartedActivity() : null;
		}
	}

	/** Starts one screen, lets it run, prints it and saves its screenshot; returns it. */
	@SuppressWarnings("unchecked")
	private Activity show(Intent intent) throws Exception {
		// An unknown class name throws ClassNotFoundException here, which is the "activity is
		// unknown" case.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// The screen runs first, so a video whose URI is set by background work or a timer is
		// found.
		runFor(RUN_MILLIS);
		VideoView video = find(activity.getWindow().getDecorView(), VideoView.class);
		// A video view with no URI set has nothing to play and is left alone.
		if (video != null && shadowOf(video).getVideoURIString() != null) {
			playToTheEnd(activity, shadowOf(video));
		}
		shown++;
		System.out.println("Screen " + shown + ": " + activity.getClass().getName());
		for (String text : texts(activity.getWindow().getDecorView(), new ArrayList<String>())) {
			System.out.println("  text: " + text);
		}
		// The latest dialog may come from an earlier screen, so it is only printed while it is
		// still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			for (String text : texts(dialog.getWindow().getDecorView(), new ArrayList<String>())) {
				System.out.println("  dialog: " + text);
			}
		}
		// Screenshots go to the folder named by the build.dir property, or "target" when it is
		// unset.
		File file = new File(System.getProperty("build.dir", "target"),
				"start-" + shown + "-" + activity.getClass().getSimpleName() + ".png");
		save(activity.getWindow().getDecorView(), file);
		System.out.println("  screenshot: " + file.getAbsolutePath());
		return activity;
	}

	/** Plays the movie as the platform's player does: prepared, then, after its length, completed. */
	private void playToTheEnd(Activity activity, ShadowVideoView video) {
		MediaPlayer player = MediaPlayer.create(activity, Uri.parse(video.getVideoURIString()));
		if (video.getOnPreparedListener() != null) {
			video.getOnPreparedListener().onPrepared(player);
		}
		// This waits the movie's full length in real time, so a long movie slows the run by that
		// much.
		runFor(player.getDuration());
		if (video.getOnCompletionListener() != null) {
			video.getOnCompletionListener().onCompletion(player);
		}
		// After completion the screen gets time to react, e.g. to start the next one, which the
		// caller then follows.
		runFor(RUN_MILLIS);
	}

	/** Runs the main looper and the background work for a while of real and clock time. */
	private void runFor(long millis) {
		// This is wall-clock time: each step moves the looper's clock 50 ms and sleeps 50 ms so
		// background threads progress, about 60 steps for 3000 ms.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// The interrupt flag is kept for the caller, and the wait ends early.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Returns the first view of the type in the tree, or null. */
	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first and in child order; the view itself is checked before its children.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Collects the texts of the shown text views of the tree. */
	private static List<String> texts(View view, List<String> texts) {
		// A view that is not VISIBLE (INVISIBLE or GONE) is skipped together with all its
		// children.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), texts);
			}
		}
		return texts;
	}

	/** Draws the view into a bitmap and saves it as PNG. */
	private static void save(View view, File file) throws IOException {
		// A view that has not been laid out has a size of 0, which createBitmap rejects, so the
		// bitmap is at least 1x1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Creates the build folder when it is missing.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
