package com.solrodex.smap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrodex.smap.server.StandInServer;

/**
 * J21: Menu → FAQ list (rows with their button images) → FAQ detail (the page downloaded by the
 * data load); the page's inquiry link opens the mail composer through the manifest's intent filter.
 */
public class FaqTest extends AppTestCase {

	@Test
	public void faqListToDetailAndInquiryMail() throws IOException {
		loadAppData();
		FaqListActivity list = openFaqList();
		ListView rows = (ListView) list.findViewById(list.getViewId("lv_faqList"));
		assertEquals(2, rows.getCount());
		ImageView image = (ImageView) rows.getChildAt(0).findViewById(list.getViewId("iv_faqImage"));
		// The row's image is a decoded bitmap 300 pixels wide.
		assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		FaqDetailActivity detail = launch(FaqDetailActivity.class, nextStarted(list));
		File page = new File(detail.getFilesDir(), "content/faq_f001.html");
		// The detail loads the page downloaded into files/content, not a server URL.
		assertEquals("file://" + page.getAbsolutePath(), loadedUrl(detail));

		// the inquiry link of the page (a WebView hands a link it doesn't load to the system)
		Matcher link = Pattern.compile("href=\"([^\"]*mailto[^\"]*)\"")
				.matcher(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
		assertTrue(link.find());
		// The intent is built like the one the system gets for a link. Resolving it to
		// FaqDetailActivity shows the manifest's filter catches the inquiry link.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1))).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo target = detail.getPackageManager().resolveActivity(view, 0);
		assertEquals(FaqDetailActivity.class.getName(), target.activityInfo.name);

		FaqDetailActivity inquiry = launch(FaqDetailActivity.class, view);
		Intent mail = nextStarted(inquiry);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The composer gets a bare mailto: with the address in EXTRA_EMAIL. The body carries an
		// "Android: " line.
		assertEquals("mailto:", mail.getDataString());
		assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android: "));
		assertTrue(inquiry.isFinishing());

		// the first FAQ's row view, recycled for an FAQ whose picture is missing: no picture
		new File(list.getFilesDir(), "content/faq_f002_btn.png").delete();
		// Position 0's row is recycled for position 1, so the missing picture must be hidden
		// rather than left over.
		View row = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
		assertEquals(View.GONE, row.findViewById(list.getViewId("iv_faqImage")).getVisibility());
	}

	@Test
	public void faqWhosePageIsMissing() throws IOException {
		// a server whose data lacks the page of the FAQ f002
		Path data = Files.createTempDirectory("faq-data");
		// The copy lets the page be deleted without touching the shared stub data.
		copy(new File("stubs/server/data").toPath(), data);
		Files.delete(data.resolve("pages/faq_f002.html"));
		server.stop();
		// The new server uses the same default port, so the app's server address still works.
		server = new StandInServer(StandInServer.DEFAULT_PORT, data.toFile());
		server.start();

		// the first run's data load still ends (the failed page stops the downloads and the load
		// goes on with the user data sync); the new data, applied only when every download
		// succeeded, isn't: the FAQ screen opens with no FAQ and no page is kept
		loadAppData();
		FaqListActivity list = openFaqList();
		ListView rows = (ListView) list.findViewById(list.getViewId("lv_faqList"));
		assertEquals(0, rows.getCount());
		assertFalse(new File(list.getFilesDir(), "content/faq_f001.html").exists());
	}

	/** Menu → FAQ. */
	private FaqListActivity openFaqList() {
		MenuListActivity menu = launch(MenuListActivity.class, new Intent());
		menu.findViewById(menu.getViewId("iv_faq")).performClick();
		return launch(FaqListActivity.class, nextStarted(menu));
	}

	private static String loadedUrl(FaqDetailActivity detail) {
		return shadowOf((WebView) detail.findViewById(detail.getViewId("wv_mainView"))).getLastLoadedUrl();
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk visits a directory before its contents, so each target directory exists
			// before its files are copied.
			for (Path path : (Iterable<Path>) paths::iterator) {
				// The relative path is resolved as a string, so this also works when the two paths
				// come from different file systems.
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
	}
}
