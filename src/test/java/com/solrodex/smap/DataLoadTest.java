package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.debug.NetworkHelper;
import com.solrodex.smap.scenario.SkipSettings;

/**
 * J6 (data load), the metadata cache and the new-version dialog.
 */
public class DataLoadTest extends AppTestCase {

	/** Leaves the app as name registration and the prologue leave it on a first run. */
	private void namesAndPrologueDone() {
		// The first My Page launch unpacks the bundled data and starts name registration. That
		// started intent is dropped.
		nextStarted(launch(MyPageActivity.class, new Intent()));
		SkipSettings.getInstance().setNames(FIRST_NAME, LAST_NAME);
		AppPreferences.getInstance().putDefaultString("isCommonPrologue", "true");
	}

	/** J6: the first load brings the server's metadata and files, syncs the names, then BuyStoryInfo. */
	@Test
	public void firstLoadBringsTheServersDataThenBuyStory() {
		namesAndPrologueDone();
		InitialDataLoadActivity load = launch(InitialDataLoadActivity.class, new Intent());

		assertEquals(BuyStoryInfoActivity.class.getName(), nextStarted(load).getComponent().getClassName());
		LoadDataManager data = LoadDataManager.getInstance();
		assertTrue(data.isInitialized());
		assertEquals("Aoi Sato", data.getCategories().get(0).getName());
		assertEquals(2, data.getNews().size());
		assertTrue(new File(load.getFilesDir(), "content/c101_mypage.png").isFile());
		String authCode = SgpAppBean.getInstance(load).getAuthCode();
		// The metadata is cached under the auth code and the endpoint path.
		assertTrue(DatabaseManager.getInstance().getMetadataValue(authCode, "r2/meta_data/get/").contains("Aoi Sato"));
		// The names set in namesAndPrologueDone reach the server in the sync's user_data.
		assertTrue(server.getRequests("r2/user_data/sync/").get(0).get("user_data").contains("\"first_name\":\"Mika\""));
		// After the load the app no longer counts as first starting.
		assertFalse(load.isFirstStarting());
	}

	/** J6: the sync saves the server's mails, also beside a character whose mails are an empty object. */
	@Test
	public void syncSavesTheServersMailsBesideACharacterWithNone() {
		namesAndPrologueDone();
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		// The mails go straight to the server before the load. Character 102's empty object must
		// not stop the sync from saving m2.
		form.add(new BasicNameValuePair("authCode", SgpAppBean.getInstance(RuntimeEnvironment.getApplication()).getAuthCode()));
		form.add(new BasicNameValuePair("user_data", "{\"mails\":{\"101\":{\"m2\":{\"sid\":\"ep10101\",\"adv_sheet\":\"main.adv\"}},\"102\":{}}}"));
		new NetworkHelper(RuntimeEnvironment.getApplication()).postForm("r2/user_data/sync/", form);

		// The next screen starting means the load has ended.
		nextStarted(launch(InitialDataLoadActivity.class, new Intent()));
		assertNotNull(DatabaseManager.getInstance().getMail(AppSession.getUserId(), "m2"));
	}

	/** With no metadata cached nor bundled, the load takes the server's and goes on. */
	@Test
	public void loadWithNoMetadataAtHandTakesTheServers() {
		namesAndPrologueDone();
		// the unpacked bundled metadata is gone, so the cache can't be filled from it
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "meta_data.json").delete();
		InitialDataLoadActivity load = launch(InitialDataLoadActivity.class, new Intent());

		assertEquals(BuyStoryInfoActivity.class.getName(), nextStarted(load).getComponent().getClassName());
		assertEquals("Aoi Sato", LoadDataManager.getInstance().getCategories().get(0).getName());
	}

	/** When the server can't be reached, a restarted app takes the metadata from its cache. */
	@Test
	public void metadataComesFromTheCacheWhenTheServerIsDown() {
		loadAppData();
		// With the server stopped and the process state reset, only the cache can supply the two
		// categories.
		server.stop();
		freshProcess();

		MyPageActivity myPage = launch(MyPageActivity.class, new Intent());
		// My Page is built asynchronously, so the test waits for its scroll view.
		waitUntil("My Page built", () -> myPage.findViewById(R.id.osv_scrollView) != null);
		assertEquals(2, LoadDataManager.getInstance().getCategories().size());
	}

	/** A newer version on the server brings the new-version dialog, whose OK opens the store. */
	@Test
	public void newerServerVersionBringsTheNewVersionDialog() {
		// The server reports a newer version than the app.
		server.setVersion("2");
		namesAndPrologueDone();
		InitialDataLoadActivity load = launch(InitialDataLoadActivity.class, new Intent());

		String message = load.getString(R.string.SGP_MSG_INFO_USE_NEW_VERSION);
		// Other dialogs may show first, so the test waits for this message. String.valueOf also
		// covers a dialog with no message.
		waitUntil("the new-version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The store is opened with the app's Play Store page as the data.
		Intent store = shadowOf(load).getNextStartedActivity();
		assertNotNull(store);
		assertEquals("https://play.google.com/store/apps/details?id=com.solrodex.smap", store.getDataString());
	}
}
