package com.solrodex.smap.scenario;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.solrodex.smap.AppTestCase;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.core.view.PrologueImageLoader;
import com.solrodex.smap.scenario.core.view.Scene;
import com.solrodex.smap.scenario.core.view.SceneManager;
import com.solrodex.smap.scenario.core.view.ScriptReader;

/**
 * The host's part for the scenario tests: scenario databases as the engine reads them, StartActivity
 * started as the app starts it, and MainView's frames drawn on a real Canvas one vsync apart on the
 * fake clock (under Robolectric the SurfaceView's own holder hands out no canvas). The engine's
 * package is instrumented, so its frame time (System.nanoTime) is the fake clock's, as the
 * framework's is.
 */
@Config(instrumentedPackages = "com.solrodex.smap.scenario")
public abstract class ScenarioTestCase extends AppTestCase {

	/** The time between two frames, in milliseconds. */
	private static final long FRAME_MILLIS = 16;
	/** The time between two frames while time is let pass, in milliseconds (a slow host's frames). */
	private static final long SLOW_FRAME_MILLIS = 100;

	/** The started scenario screen. */
	protected StartActivity activity;
	/** Its view. */
	protected MainView view;

	/**
	 * @return the app's context
	 */
	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts a story's scenario as the app does after the prologue (BaseActivity.startStartActivityWith):
	 * external storage mounted, the common prologue done.
	 *
	 * @param script the story's lines
	 */
	protected void startStory(String... script) {
		// startStory always writes story/scene.db, so each call replaces the last story.
		String path = writeScenario(new File(context().getFilesDir(), "story/scene.db"), script);
		// Both settings must be in place before the launch, because StartActivity checks storage
		// as it starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppPreferences.initialize(context()).putDefaultString("isCommonPrologue", "true");
		start(new Intent(context(), StartActivity.class).putExtra("DB_NAME", "scene.db").putExtra("db_file_path", path));
	}

	/**
	 * Starts StartActivity and its surface.
	 *
	 * @param intent the intent
	 */
	protected void start(Intent intent) {
		activity = launch(StartActivity.class, intent);
		// The view is looked up through the app's resource helper by its id name.
		view = (MainView) activity.findViewById(activity.resourceHelper.getIdentifier("SurfaceView01", "id"));
		assertNotNull("the scenario view", view);
		try {
			// The host creates the surface: MainView starts its render thread, which builds the
			// scenes and stops at the first frame without a canvas.
			SurfaceHolder idle = holder(0, 0);
			set("holder", idle);
			view.surfaceCreated(idle);
			((Thread) get("renderThread")).join(5000);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Draws frames as the host's surface would, each on a real Canvas one vsync later (MainView's
	 * loop runs here until the canvas runs out), then runs the main looper.
	 *
	 * @param count how many frames
	 */
	protected void frames(int count) {
		// 16 ms a frame gives 80 ms of fake time for frames(5).
		frames(count, FRAME_MILLIS);
	}

	private void frames(int count, long millis) {
		try {
			set("holder", holder(count, millis));
			set("renderThread", Thread.currentThread());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		view.run();
		// Idling runs what the frames posted to the main looper.
		idle();
	}

	/**
	 * Creates the surface as the host does, with a canvas for the given number of frames: MainView's
	 * render thread draws them on its own.
	 *
	 * @param count how many frames
	 * @return the render thread
	 */
	protected Thread createSurface(int count) {
		try {
			SurfaceHolder frames = holder(count, FRAME_MILLIS);
			set("holder", frames);
			view.surfaceCreated(frames);
			// This returns the thread that surfaceCreated started, so a test can check whether it
			// is still alive.
			return (Thread) get("renderThread");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Draws frames for the given time.
	 *
	 * @param millis the time
	 */
	protected void play(long millis) {
		// One frame every 100 ms, plus one. play(3200) draws 33 frames (3300 ms) and play(300)
		// draws 4 frames (400 ms).
		frames((int) (millis / SLOW_FRAME_MILLIS) + 1, SLOW_FRAME_MILLIS);
	}

	/**
	 * Touches the screen and lets go, a frame apart, then gives it a few frames.
	 *
	 * @param x where
	 * @param y where
	 */
	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// There are two frames (32 ms) between down and up, so the engine sees a press and not
		// just a lift.
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	/**
	 * Taps the text window (the middle of the screen).
	 */
	protected void tapText() {
		tap(width() / 2f, height() / 2f);
	}

	/**
	 * Taps a button of the footer.
	 *
	 * @param index 0 History, 1 Bookmark, 2 MyPage, 3 Menu
	 */
	protected void tapFooter(int index) {
		int footer = PrologueImageLoader.getInstance().loadBitmap("commons/x00_01_footer_android.png").getHeight();
		float scale = width() / 640f;
		// The four footer buttons are 110x80 at a width of 640. Their leftover width is split into
		// five equal gaps, both edges included. At 640 the gap is 40, so Bookmark's centre x is
		// 245.
		int w = (int) (110 * scale);
		int h = (int) (80 * scale);
		int gap = (width() - w * 4) / 5;
		// y is the centre of a button placed in the middle of the footer bitmap's height.
		tap(gap + (w + gap) * index + w / 2f, height() - footer + (footer - h) / 2 + h / 2f);
	}

	/**
	 * Saves a bookmark in a slot through the footer's Bookmark button and confirms it.
	 *
	 * @param slot the slot, 1 to 3
	 */
	protected void saveBookmark(int slot) {
		tapFooter(1);
		// settle() runs before the bookmark list is drawn, so the first tap has been handled.
		settle();
		play(500);
		Bitmap button = PrologueImageLoader.getInstance().loadFittedBitmap("commons/x00_01_btn_bookmark.png", width() - 70, height());
		// Bookmark buttons are fitted to the width minus 35 on each side. The first starts at y
		// 100, and the rows are 35 apart.
		tap(35 + button.getWidth() / 2f, 100 + (35 + button.getHeight()) * (slot - 1) + button.getHeight() / 2f);
		play(500);
		// This tap in the middle of the screen confirms the save.
		tap(width() / 2f, height() / 2f);
		play(500);
	}

	/**
	 * Presses and releases Back.
	 */
	protected void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * @param name the scene's class name
	 * @return the open scene of that class, or null
	 */
	protected Scene scene(String name) {
		try {
			return ((SceneManager) get("renderer")).findScene(name);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same because each event is made on its own.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.onTouchEvent(event);
		// The event is recycled once onTouchEvent returns, so the view must not keep it.
		event.recycle();
	}

	/**
	 * @return the text shown in the message window
	 */
	protected String shownText() {
		return ScriptReader.getInstance().getCurrentWindow().getText();
	}

	/**
	 * @return the display width
	 */
	protected int width() {
		return AppPreferences.getInstance().getDisplayWidth();
	}

	/**
	 * @return the display height
	 */
	protected int height() {
		return AppPreferences.getInstance().getDisplayHeight();
	}

	/**
	 * A holder whose canvas is a bitmap of the display's size, for the given number of frames;
	 * each lock moves the fake clock by the given time.
	 */
	private SurfaceHolder holder(int count, long millis) {
		// One bitmap serves every frame of this holder.
		Canvas canvas = new Canvas(Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888));
		int[] left = { count };
		return (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) {
						// After count frames the canvas is always null. With a count of 0, the
						// first lock already returns null.
						if (left[0]-- <= 0) {
							return null;
						}
						// The clock moves before each canvas is handed out, so every frame sees
						// its own time step.
						ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
						return canvas;
					}
					// Boolean methods get false, because null would fail to unbox. All others,
					// unlockCanvasAndPost included, get null.
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
	}

	private void set(String name, Object value) throws ReflectiveOperationException {
		// Only fields declared in MainView itself are found, not those of its superclasses.
		Field field = MainView.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(view, value);
	}

	private Object get(String name) throws ReflectiveOperationException {
		Field field = MainView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(view);
	}
}
