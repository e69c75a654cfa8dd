/*
 * Follows the news path after the app data is loaded. The news row on My Page opens the list, the
 * list's second row is tapped, and the detail screen is launched from the intent the list started.
 * The read flag of that item in LoadDataManager is checked before and after the tap. The detail's
 * WebView must load the HTML file that the data load wrote under files/content.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.smap.cache.LoadDataManager;

/**
 * J20: My Page → news list (rows from the loaded data) → news detail: the page downloaded by the
 * data load, shown in the WebView; the news is marked read.
 */
public class NewsTest extends AppTestCase {

	@Test
	public void newsListToDetail() throws IOException {
		loadAppData();
		MyPageActivity myPage = launch(MyPageActivity.class, new Intent());
		myPage.findViewById(myPage.getViewId("layout_news")).performClick();
		NewsListActivity list = launch(NewsListActivity.class, nextStarted(myPage));

		ListView rows = (ListView) list.findViewById(list.getViewId("lv_newsList"));
		// The loaded data holds two news items, shown in order: "Welcome", then "New story added".
		assertEquals(2, rows.getCount());
		assertEquals("Welcome", ((TextView) rows.getChildAt(0).findViewById(list.getViewId("tv_newsItem"))).getText().toString());
		assertEquals("New story added", ((TextView) rows.getChildAt(1).findViewById(list.getViewId("tv_newsItem"))).getText().toString());

		// The second item's flag starts at 0, and the item click must turn it to 1.
		assertEquals(0, LoadDataManager.getInstance().getNews().get(1).getReadendFlg());
		// The row view is passed with position 1 and id 1, which makes it the second item.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals(1, LoadDataManager.getInstance().getNews().get(1).getReadendFlg());

		NewsDetailActivity detail = launch(NewsDetailActivity.class, nextStarted(list));
		String url = shadowOf((WebView) detail.findViewById(detail.getViewId("wv_mainView"))).getLastLoadedUrl();
		File page = new File(detail.getFilesDir(), "content/news_n002.html");
		assertEquals("file://" + page.getAbsolutePath(), url);
		assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("New story added"));
	}
}
