package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.debug.AppPreferences;

/**
 * Sync on pause and resume (job J24): the user data saved on every pause, the unsent incentives
 * sent again on resume, the data reloaded once the cooldown is over.
 */
public class SyncTest extends AppTestCase {

	@Test
	public void pauseSavesAndResumeResendsAndReloads() throws JSONException {
		loadAppData();
		ActivityController<MyPageActivity> controller = Robolectric.buildActivity(MyPageActivity.class, new Intent()).setup();
		MyPageActivity page = controller.get();
		// Lets the setup's background work finish before the incentive is stored.
		idle();

		// an incentive that could not be sent was kept, as its failed post keeps it
		SgpAppBean user = SgpAppBean.getInstance(page);
		DatabaseManager.getInstance().saveIncentive(user.getAuthCode(), user.getTerminalId(), "2", System.currentTimeMillis());

		// the first news read, then the page left: the user data is saved with it
		long now = SystemClock.uptimeMillis();
		// A touch down on the news marks its first item, n001, as read.
		page.findViewById(page.getViewId("tv_news")).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		controller.pause();
		String saved = DatabaseManager.getInstance().getUserdataValue(user.getAuthCode(), "r2/user_data/sync/");
		assertEquals("1", new JSONObject(saved).getJSONObject("news").getJSONObject("n001").getString("readend_flg"));

		// five minutes later the page comes back: the incentive is sent, the data reloads
		AppPreferences.getInstance().setLastUpdateTime(System.currentTimeMillis() - 6 * 60 * 1000);
		// Counted before resume, so the reload's sync shows up as exactly one more.
		int synced = server.getRequests("r2/user_data/sync/").size();
		controller.resume();
		waitUntil("the incentive sent", () -> DatabaseManager.getInstance().getSendIncentives().isEmpty());
		// The resend is expected to be the second post to incentive/index/.
		Map<String, String> sent = server.getRequests("incentive/index/").get(1);
		assertEquals("2", sent.get("eventType"));
		waitUntil("the data reloaded", () -> server.getRequests("r2/meta_data/get/").size() == 2);
		// the reload ends with the user data's sync, done before the server stops
		waitUntil("the user data synced", () -> server.getRequests("r2/user_data/sync/").size() == synced + 1);
		// Nothing may still be running once the test ends; the reload has just reset the update
		// time, so the cooldown has started again.
		settle();
		assertFalse(AppPreferences.getInstance().isCooldownOver());
	}

	@Test
	public void noReloadBeforeTheCooldownIsOver() {
		loadAppData();
		ActivityController<MenuListActivity> controller = Robolectric.buildActivity(MenuListActivity.class, new Intent()).setup();
		idle();
		// Resuming right away: the data load's update time is still fresh, so there is no second
		// meta-data fetch.
		controller.pause().resume();
		idle();
		assertEquals(1, server.getRequests("r2/meta_data/get/").size());
	}
}
