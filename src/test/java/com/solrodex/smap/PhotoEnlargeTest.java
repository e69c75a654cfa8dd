/*
 * Tests the enlarged photo screen using a still the test writes itself. writeStill saves a 40 by
 * 20 PNG in the cache's stillCache folder, and the intent names that file along with the still's
 * type, ids, title and message. The test checks that the picture is scaled to the display size. It
 * steps the main looper one second at a time until the tap label is gone. It taps the picture to
 * show the title bar and message, then saves through the shadow content resolver into a stream it
 * registered.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * J14 (photo view): a still fitted to the screen, the tap label's fades, the message overlay on a
 * tap, and Save into the device's pictures.
 */
public class PhotoEnlargeTest extends AppTestCase {

	@Test
	public void showsTheStillFittedFadesTheLabelShowsTheMessageAndSaves() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		// The file name must match the intent's photo_file_name.
		writeStill(new File(context.getCacheDir(), "stillCache"), "ev10101_01.png", 40, 20);
		Intent intent = new Intent(context, PhotoEnlargeActivity.class)
				.putExtra("still_type", "story")
				.putExtra("photo_still_id", "st1010101")
				.putExtra("photo_character_id", "101")
				.putExtra("photo_title", "A first meeting")
				.putExtra("photo_message", "Aoi smiles.")
				.putExtra("photo_file_name", "ev10101_01.png");
		PhotoEnlargeActivity activity = launch(PhotoEnlargeActivity.class, intent);

		assertFalse(activity.isFinishing());
		ImageView main = activity.findViewById(activity.getViewId("iv_main"));
		Bitmap shown = ((BitmapDrawable) main.getDrawable()).getBitmap();
		// The 40 by 20 picture must come out at exactly the display's width and height.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, shown.getHeight());
		// The title bar starts hidden and appears only after a tap.
		assertEquals(View.GONE, activity.findViewById(activity.getViewId("titleBar")).getVisibility());

		// fade in 1 s, hold 3 s, fade out 2 s, then the label is gone
		View tapLabel = activity.findViewById(activity.getViewId("iv_tapLabel"));
		// At most seven one-second steps are taken, one more than the six seconds of fade-in, hold
		// and fade-out. The loop stops as soon as the label is gone.
		for (int i = 0; i < 7 && tapLabel.getVisibility() != View.GONE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(View.GONE, tapLabel.getVisibility());

		// The tap shows the title bar and the message layout. tv_msg must hold the photo_title
		// text, not photo_message.
		main.performClick();
		assertEquals(View.VISIBLE, activity.findViewById(activity.getViewId("titleBar")).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(activity.getViewId("layout_msg")).getVisibility());
		assertEquals("A first meeting", ((TextView) activity.findViewById(activity.getViewId("tv_msg"))).getText().toString());

		// the media store hands out .../media/1 for the picture
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		// The next insert gets id 1, and writes to that content URI land in the byte stream
		// registered here.
		shadowOf(activity.getContentResolver()).setNextDatabaseIdForInserts(1);
		shadowOf(activity.getContentResolver()).registerOutputStream(
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), picture);
		View save = activity.findViewById(activity.getViewId("ib_saveBtn"));
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		// The bytes are checked before idle, so they must be written during the click; the saved
		// message is read only after idle.
		assertTrue(picture.size() > 0);
		idle();
		assertEquals(activity.getString(R.string.dialog_msg_still_enlarge_saved), latestAlertMessage());
	}

	/**
	 * Writes a PNG still of the given size.
	 */
	static void writeStill(File dir, String name, int width, int height) throws IOException {
		dir.mkdirs();
		// The ARGB_8888 bitmap is left blank. PNG is lossless, so quality 100 has no effect, and
		// try-with-resources closes the file.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
