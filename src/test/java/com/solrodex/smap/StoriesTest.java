/*
 * Before each test, loads the app data and mounts external storage. The test then picks the first
 * story character and checks that character's two stories. It opens the first story, whose
 * scenario id must be ep10101. Its button must show the Read image, and a click must start the
 * scenario player with a database path ending in that id.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrodex.smap.scenario.StartActivity;

/**
 * J9 stories: the story characters, a character's stories, a story's detail; Read downloads the
 * story and starts it (Buy: see PurchaseTest).
 */
public class StoriesTest extends AppTestCase {

	@Before
	public void loadData() {
		loadAppData();
		// Storage is mounted because Read downloads the story before starting it.
		mountStorage();
	}

	@Test
	public void ownedStoryIsReadFromTheList() {
		StoryCharacterInfoActivity characters = launch(StoryCharacterInfoActivity.class, new Intent());
		shadowOf((ListView) characters.findViewById(characters.getViewId("lv_storyCharacterList"))).performItemClick(0);
		StoryInfoActivity stories = launch(StoryInfoActivity.class, nextStarted(characters));
		ListView list = (ListView) stories.findViewById(stories.getViewId("lv_storyList"));
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		StoryDetailActivity detail = launch(StoryDetailActivity.class, nextStarted(stories));
		assertEquals("ep10101", detail.scenarioId);

		ImageView read = button(detail);
		// getCreatedFromResId names the drawable the button was built from; the Read image rather
		// than a Buy one marks the story as owned.
		assertEquals(R.drawable.x03_02_btn_read, shadowOf(read.getDrawable()).getCreatedFromResId());
		read.performClick();
		Intent start = nextStarted(detail);
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		// The path's last segment is the story id, which ties the downloaded file to the story
		// opened.
		assertTrue(start.getStringExtra("db_file_path").endsWith("/ep10101"));
	}

	private static ImageView button(StoryDetailActivity detail) {
		return (ImageView) detail.findViewById(detail.getViewId("iv_buyReadBtn"));
	}
}
