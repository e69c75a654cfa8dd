/*
 * Unlocks invitation bonus stills with a friend's code and checks the bonus screen. The server is
 * set up with episode ep10102 bought, the code is entered on the invite screen, and the data is
 * reloaded until it counts one invite. The bonus screen is then opened from the gallery's bonus
 * row. The helpers build rows directly from the adapter, so rows below the screen can be checked
 * too.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.smap.cache.LoadDataManager;

/**
 * J15 (photo bonus): the invitation stills by category, unlocked by a friend's code taken.
 */
public class PhotoBonusTest extends AppTestCase {

	@Test
	public void aTakenCodeUnlocksBonusStillsThatOpenEnlarged() throws IOException {
		loadAppData();
		InviteTest.bought(server, "ep10102");
		InviteActivity invite = launch(InviteActivity.class, new Intent());
		((EditText) invite.findViewById(invite.getViewId("et_invitationCode"))).setText("INVITE01");
		invite.findViewById(invite.getViewId("iv_okBtn")).performClick();
		// Any shown dialog ends the wait; its text is not checked.
		waitUntil("the code taken", () -> !ShadowAlertDialog.getShownDialogs().isEmpty());

		// the app reloads its data (on a resume once the update time is cleared, J24)
		LoadDataManager.getInstance().startReload(invite);
		// The reload counts as done once the root data holds an invite count of 1.
		waitUntil("the reload", () -> LoadDataManager.getInstance().getRootData().getInviteCount() == 1);
		PhotoInfoActivity gallery = launch(PhotoInfoActivity.class, new Intent());
		ListView characters = gallery.findViewById(gallery.getViewId("lv_photoList"));
		// the bonus row, below the characters' tall pictures
		characters.getAdapter().getView(2, null, characters).findViewById(gallery.getViewId("iv_photo")).performClick();
		PhotoBonusActivity bonus = launch(PhotoBonusActivity.class, nextStarted(gallery));

		ListView stills = bonus.bonusListView;
		// The category spinner has three entries, and the list at first holds all three stills.
		assertEquals(3, bonus.categorySpinner.getAdapter().getCount());
		assertEquals(3, stills.getAdapter().getCount());
		// iv001 (1 friend) and iv101 are unlocked, iv002 (2 friends) is not
		assertEquals("bitmap", PhotoAlbumTest.shown(row(stills, 0).findViewById(bonus.getViewId("iv_photo"))));
		// Row 0 shows a file picture with its unread mark visible. Row 1 shows the key drawable
		// with the mark invisible, not gone.
		assertEquals(View.VISIBLE, unread(bonus, 0));
		assertEquals("x00_photo_key", PhotoAlbumTest.shown(row(stills, 1).findViewById(bonus.getViewId("iv_photo"))));
		assertEquals(View.INVISIBLE, unread(bonus, 1));

		// Category 2 narrows the list to the single still "Friends photo". Category 1 gives two
		// stills.
		bonus.categorySpinner.setSelection(2);
		idle();
		assertEquals(1, stills.getAdapter().getCount());
		assertEquals("Friends photo", ((TextView) row(stills, 0).findViewById(bonus.getViewId("tv_photoTitle"))).getText().toString());
		bonus.categorySpinner.setSelection(1);
		idle();
		assertEquals(2, stills.getAdapter().getCount());

		// Row 0 of the two-still category is iv001, which opens enlarged with still_type
		// "inviter".
		row(stills, 0).performClick();
		Intent next = nextStarted(bonus);
		assertEquals("inviter", next.getStringExtra("still_type"));
		assertEquals("iv001", next.getStringExtra("photo_still_id"));
		PhotoEnlargeActivity enlarge = launch(PhotoEnlargeActivity.class, next);
		assertFalse(enlarge.isFinishing());
		assertEquals("bitmap", PhotoAlbumTest.shown(enlarge.findViewById(enlarge.getViewId("iv_main"))));
	}

	/**
	 * Gives the visibility of the unread mark on a freshly built row.
	 */
	private static int unread(PhotoBonusActivity bonus, int row) {
		return row(bonus.bonusListView, row).findViewById(bonus.getViewId("uiv_photoUnread")).getVisibility();
	}

	/**
	 * @return the list's row as the list shows it (rows below the screen included)
	 */
	private static View row(ListView list, int row) {
		// A null convertView makes the adapter inflate a new row, so the result does not depend on
		// which rows the list has laid out.
		return list.getAdapter().getView(row, null, list);
	}
}
