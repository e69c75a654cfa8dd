package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.solrodex.smap.cache.LoadDataManager;

/**
 * J13 (photo album): the gallery's characters → a character's story stills (locked, reached and
 * downloaded) and albums (bought through the billing stand-in) → the enlarged photo.
 */
public class PhotoAlbumTest extends AppTestCase {

	@Test
	public void opensAReachedStillFromTheGallery() {
		loadAppData();
		// the scenario records a still once the story shows it
		LoadDataManager.getInstance().markStillReadAny("st1010101");
		MenuListActivity menu = launch(MenuListActivity.class, new Intent());
		menu.findViewById(menu.getViewId("iv_photoAlbum")).performClick();
		PhotoInfoActivity gallery = launch(PhotoInfoActivity.class, nextStarted(menu));
		ListView characters = gallery.findViewById(gallery.getViewId("lv_photoList"));
		// There are three rows: characters 101 and 102, and the bonus row at position 2 that the
		// next test taps.
		assertEquals(3, characters.getAdapter().getCount());

		// Position 0 is character 101, Aoi Sato, whose detail screen is launched next.
		shadowOf(characters).performItemClick(0);
		PhotoDetailActivity detail = launch(PhotoDetailActivity.class, nextStarted(gallery));
		assertEquals("Aoi Sato", ((TextView) detail.findViewById(detail.getViewId("tv_pagetitle"))).getText().toString());
		// The spinner holds "All Photos" first, then one entry per episode, so three entries mean
		// two episodes.
		List<String> episodes = entries(detail.scenarioSpinner);
		assertEquals(3, episodes.size());
		assertEquals("All Photos", episodes.get(0));
		assertTrue(episodes.get(2).endsWith("A rainy day"));
		ListView stills = detail.photoList;
		assertEquals(2, stills.getAdapter().getCount());
		// A reached still that is not yet cached shows the tap drawable, with its unread mark
		// visible.
		assertEquals("x00_photo_tap", shown(photo(stills, 0)));
		assertEquals(View.VISIBLE, stills.getChildAt(0).findViewById(detail.getViewId("uiv_photoUnread")).getVisibility());

		// not cached: the episode's stills are downloaded, then the still opens
		stills.getChildAt(0).performClick();
		// The first tap starts the download, and the test waits until isDownloading is false
		// again.
		waitUntil("the stills", () -> !PhotoDetailActivity.isDownloading);
		// Only the first scenario request is read, and it must be for sid s10101.
		assertEquals("s10101", server.getRequests("scenario/get/").get(0).get("sid"));
		// Once downloaded, the row shows a picture from a file, so shown returns "bitmap".
		assertEquals("bitmap", shown(photo(stills, 0)));
		stills.getChildAt(0).performClick();
		// The second tap, on the cached still, starts the enlarge screen with type "story" and the
		// still's id.
		Intent next = nextStarted(detail);
		assertEquals("story", next.getStringExtra("still_type"));
		assertEquals("st1010101", next.getStringExtra("photo_still_id"));
		PhotoEnlargeActivity enlarge = launch(PhotoEnlargeActivity.class, next);
		assertFalse(enlarge.isFinishing());
		assertEquals("bitmap", shown(enlarge.findViewById(enlarge.getViewId("iv_main"))));
	}

	@Test
	public void lockedStillShowsTheKeyAndTheSpinnerFiltersByEpisode() {
		loadAppData();
		Application app = RuntimeEnvironment.getApplication();
		PhotoInfoActivity gallery = launch(PhotoInfoActivity.class, new Intent());
		ListView characters = gallery.findViewById(gallery.getViewId("lv_photoList"));
		// the bonus row's tap beside its image: nothing
		shadowOf(characters).performItemClick(2);
		assertNull(shadowOf(gallery).getNextStartedActivity());
		// the bonus row's view recycled for Aoi: a tap on her image is the list's, not the bonus's
		View row = characters.getAdapter().getView(0, characters.getAdapter().getView(2, null, characters), characters);
		ImageView image = row.findViewById(gallery.getViewId("iv_photo"));
		assertFalse(image.isClickable());
		// then for a character whose picture is missing (no picture), then for the bonus row again
		new File(gallery.getFilesDir(), "content/c102_photo_story.png").delete();
		characters.getAdapter().getView(1, row, characters);
		assertEquals(View.GONE, image.getVisibility());
		characters.getAdapter().getView(2, row, characters);
		assertEquals(View.VISIBLE, image.getVisibility());

		PhotoDetailActivity detail = launch(PhotoDetailActivity.class,
				new Intent(app, PhotoDetailActivity.class).putExtra("characterId", "101"));
		ListView stills = detail.photoList;
		// An unreached still shows the key drawable and no unread mark. Tapping it neither
		// requests the scenario nor starts a screen.
		assertEquals("x00_photo_key", shown(photo(stills, 0)));
		assertEquals(View.GONE, stills.getChildAt(0).findViewById(detail.getViewId("uiv_photoUnread")).getVisibility());
		stills.getChildAt(0).performClick();
		idle();
		assertTrue(server.getRequests("scenario/get/").isEmpty());
		assertNull(shadowOf(detail).getNextStartedActivity());

		// Spinner entry 2 is the second episode, which leaves only its one still, titled "A rainy
		// day".
		detail.scenarioSpinner.setSelection(2);
		idle();
		assertEquals(1, stills.getAdapter().getCount());
		assertEquals("A rainy day", ((TextView) stills.getChildAt(0).findViewById(detail.getViewId("tv_photoTitle"))).getText().toString());
	}

	@Test
	public void anAlbumIsBoughtOnlyWhenPaidThenItsPhotosOpen() {
		loadAppData();
		StandInBillingService billing = bindBillingStandIn();
		// ShadowStatFs is given 1000 blocks, all free and available, for the external storage
		// directory.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		Application app = RuntimeEnvironment.getApplication();
		PhotoDetailActivity detail = launch(PhotoDetailActivity.class,
				new Intent(app, PhotoDetailActivity.class).putExtra("characterId", "101"));
		// The collection button switches the screen to albums. The spinner then lists "All Photos"
		// and one album, and both list rows show file pictures.
		detail.collectionButton.performClick();
		idle();
		assertEquals(List.of("All Photos", "Aoi's album"), entries(detail.scenarioSpinner));
		ListView albums = detail.photoList;
		assertEquals(2, albums.getAdapter().getCount());
		assertEquals("bitmap", shown(photo(albums, 0)));

		// the stand-in answers unpaid: nothing is registered, nothing opens
		albums.getChildAt(0).performClick();
		idle();
		assertTrue(server.getRequests("purchase/photo/").isEmpty());
		assertNull(shadowOf(detail).getNextStartedActivity());

		// With ph10101 paid, the tap must send the purchase, mark the chapter purchased, request
		// the album and show the purchase-complete dialog. The wait also covers isRestoring
		// turning false.
		billing.setPaid("ph10101");
		albums.getChildAt(0).performClick();
		waitUntil("the album", () -> !server.getRequests("album/get/").isEmpty() && !PhotoDetailActivity.isRestoring);
		assertEquals("ph10101", server.getRequests("purchase/photo/").get(0).get("aid"));
		assertTrue(LoadDataManager.getInstance().findChapter("101", "ph10101").isPurchased());
		assertEquals("ph10101", server.getRequests("album/get/").get(0).get("aid"));
		// The shown dialogs can include other kinds, so only AlertDialogs are compared, by message
		// text.
		assertTrue(ShadowAlertDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
				&& String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).equals(app.getString(R.string.dialog_msg_purchase_complete))));

		// Tapping the bought album now opens it enlarged, with still_type "album".
		albums.getChildAt(0).performClick();
		Intent next = nextStarted(detail);
		assertEquals("album", next.getStringExtra("still_type"));
		PhotoEnlargeActivity enlarge = launch(PhotoEnlargeActivity.class, next);
		assertFalse(enlarge.isFinishing());
		assertEquals("bitmap", shown(enlarge.findViewById(enlarge.getViewId("iv_main"))));
	}
	/**
	 * Returns the spinner adapter's items as strings, in adapter order.
	 */
	private static List<String> entries(Spinner spinner) {
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			entries.add(String.valueOf(spinner.getAdapter().getItem(i)));
		}
		return entries;
	}

	private static ImageView photo(ListView list, int row) {
		// getChildAt reaches only rows the list has laid out. The list's context is cast to
		// BaseActivity to resolve the view id by name.
		return list.getChildAt(row).findViewById(((BaseActivity) list.getContext()).getViewId("iv_photo"));
	}

	/**
	 * @return the drawable resource an image view shows, or "bitmap" for a picture from a file
	 */
	static String shown(ImageView view) {
		// A resource id above 0 is turned into its entry name. Anything else, as for a drawable
		// made from a file, maps to "bitmap".
		int id = shadowOf(view.getDrawable()).getCreatedFromResId();
		return id > 0 ? view.getResources().getResourceEntryName(id) : "bitmap";
	}
}
