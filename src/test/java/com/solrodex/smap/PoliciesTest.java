package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

/**
 * J19: Policies (from the menu) → privacy policy / terms of use: the page downloaded into
 * files/policy/ when there, else the page shipped in the app's assets.
 */
public class PoliciesTest extends AppTestCase {

	@Test
	public void downloadedPagesAreShown() throws IOException {
		// html_policy.html and html_tou.html in files/policy stand in for the downloaded pages.
		// Their bodies differ from the bundled ones.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "policy");
		dir.mkdirs();
		File policy = new File(dir, "html_policy.html");
		File terms = new File(dir, "html_tou.html");
		Files.write(policy.toPath(), "<html><body>Policy 2</body></html>".getBytes(StandardCharsets.UTF_8));
		Files.write(terms.toPath(), "<html><body>Terms 2</body></html>".getBytes(StandardCharsets.UTF_8));

		PoliciesActivity policies = openPolicies();
		assertEquals("file://" + policy.getAbsolutePath(), shownPage(policies, "iv_privavyBtn", PrivacyPolicyActivity.class));
		assertEquals("file://" + terms.getAbsolutePath(), shownPage(policies, "iv_termOfUseBtn", TermOfUseActivity.class));
	}

	@Test
	public void withoutDownloadedPagesTheBundledOnesAreShown() throws IOException {
		PoliciesActivity policies = openPolicies();
		// With nothing written to files/policy in this test, both screens must fall back to the
		// asset URLs.
		assertEquals("file:///android_asset/policy/html_policy.html",
				shownPage(policies, "iv_privavyBtn", PrivacyPolicyActivity.class));
		assertEquals("file:///android_asset/policy/html_tou.html",
				shownPage(policies, "iv_termOfUseBtn", TermOfUseActivity.class));
		// the bundled pages exist
		for (String name : new String[] {"policy/html_policy.html", "policy/html_tou.html"}) {
			// Each asset must open and contain an <h1> tag. The asset name is the failure message.
			try (InputStream in = policies.getAssets().open(name)) {
				assertTrue(name, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>"));
			}
		}
	}

	/** The data loaded, then Menu → Policies. */
	private PoliciesActivity openPolicies() {
		loadAppData();
		MenuListActivity menu = launch(MenuListActivity.class, new Intent());
		menu.findViewById(menu.getViewId("iv_policies")).performClick();
		return launch(PoliciesActivity.class, nextStarted(menu));
	}

	/** Taps a button of Policies and returns the URL the page it opens loads. */
	private <T extends Activity> String shownPage(PoliciesActivity policies, String button, Class<T> type) {
		policies.findViewById(policies.getViewId(button)).performClick();
		Intent next = nextStarted(policies);
		// The started intent must name the expected page class before that class is launched from
		// it.
		assertEquals(type.getName(), next.getComponent().getClassName());
		T page = launch(type, next);
		WebView web = (WebView) page.findViewById(policies.getViewId("wv_mainView"));
		// The Robolectric WebView shadow gives the last URL the page passed to loadUrl.
		return shadowOf(web).getLastLoadedUrl();
	}
}
