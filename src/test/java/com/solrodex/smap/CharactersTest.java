/*
 * Tests the character detail picture. If content/c102_character.png is missing, opening that
 * character from the list must save the picture to that path, show it and hide the progress
 * layout. If c101's picture is already present, it is shown at once and the server gets no new
 * request for it.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * J10 characters: the character list, and a character's picture, from files/content or
 * downloaded when it is not there yet.
 */
public class CharactersTest extends AppTestCase {

	@Before
	public void loadData() {
		loadAppData();
	}

	@Test
	public void characterPictureIsDownloadedAndShown() {
		CharacterInfoActivity info = launch(CharacterInfoActivity.class, new Intent());
		ListView characters = (ListView) info.findViewById(info.getViewId("lv_characterList"));
		assertEquals(2, characters.getAdapter().getCount());
		File picture = new File(info.getFilesDir(), "content/c102_character.png");
		// The picture is deleted before the tap, so the detail screen cannot find it and has to
		// download it.
		picture.delete();
		shadowOf(characters).performItemClick(1);
		CharacterDetailActivity detail = launch(CharacterDetailActivity.class, nextStarted(info));
		ImageView image = (ImageView) detail.findViewById(detail.getViewId("iv_charaDetail"));
		// The picture only appears after its download, so the test waits for both visibility and a
		// drawable instead of asserting at once.
		waitUntil("the picture", () -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
		assertTrue(picture.isFile());
		assertEquals(View.GONE, detail.findViewById(detail.getViewId("layout_detailProgress")).getVisibility());
	}

	@Test
	public void pictureInContentIsShownWithoutDownload() {
		// Counting first makes earlier requests for this file irrelevant; an equal count at the
		// end shows that the detail screen fetched nothing.
		int downloads = server.getRequests("files/c101_character.png").size();
		CharacterDetailActivity detail = launch(CharacterDetailActivity.class, new Intent().putExtra("characterId", "101"));
		ImageView image = (ImageView) detail.findViewById(detail.getViewId("iv_charaDetail"));
		assertEquals(View.VISIBLE, image.getVisibility());
		assertTrue(image.getDrawable() != null);
		assertEquals(View.GONE, detail.findViewById(detail.getViewId("layout_detailProgress")).getVisibility());
		assertEquals(downloads, server.getRequests("files/c101_character.png").size());
	}
}
