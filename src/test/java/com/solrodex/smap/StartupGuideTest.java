/*
 * Walks from the menu's quick-start button to the startup guide list, then to one guide's detail
 * page. Each screen's click records the next activity, and nextStarted and launch turn that into a
 * running screen. The list must hold two rows, and the second row's button image must load at 300
 * pixels wide. The detail screen's web view must open the guide page saved under the app's files
 * folder.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * J22: Menu → startup guide list (rows with their button images) → guide detail: the page
 * downloaded by the data load.
 */
public class StartupGuideTest extends AppTestCase {

	@Test
	public void guideListToDetail() {
		loadAppData();
		MenuListActivity menu = launch(MenuListActivity.class, new Intent());
		menu.findViewById(menu.getViewId("iv_quickStartGuide")).performClick();
		StartupGuideListActivity list = launch(StartupGuideListActivity.class, nextStarted(menu));

		ListView rows = (ListView) list.findViewById(list.getViewId("lv_startupGuideListView"));
		assertEquals(2, rows.getCount());
		ImageView image = (ImageView) rows.getChildAt(1).findViewById(list.getViewId("iv_startupGuideImage"));
		assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		rows.performItemClick(rows.getChildAt(1), 1, 1);
		StartupGuideDetailActivity detail = launch(StartupGuideDetailActivity.class, nextStarted(list));
		// Row 1 is the second guide, so the page expected is guide_g002.html, not g001.
		File page = new File(detail.getFilesDir(), "content/guide_g002.html");
		assertTrue(page.isFile());
		assertEquals("file://" + page.getAbsolutePath(),
				shadowOf((WebView) detail.findViewById(detail.getViewId("wv_mainView"))).getLastLoadedUrl());

		// the second guide's row view, recycled for a guide whose picture is missing: no picture
		new File(list.getFilesDir(), "content/guide_g001_btn.png").delete();
		// Row 1's view is passed as the view to reuse for row 0, whose button image was just
		// deleted. The check shows the image is hidden rather than still showing the second
		// guide's picture.
		View row = rows.getAdapter().getView(0, rows.getAdapter().getView(1, null, rows), rows);
		assertEquals(View.GONE, row.findViewById(list.getViewId("iv_startupGuideImage")).getVisibility());
	}
}
