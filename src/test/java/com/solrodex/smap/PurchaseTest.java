package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.vending.billing.StandInBillingService;
import com.solrodex.smap.cache.LoadDataManager;

/**
 * J25 purchases: no billing service, the unpaid billing stand-in, and a purchase a test made
 * paid, registered with the stand-in server (buy story screen and story detail).
 */
public class PurchaseTest extends AppTestCase {

	/** The paid episode of character 101. */
	private static final String PAID = "ep10102";

	@Before
	public void loadData() {
		loadAppData();
	}

	@Test
	public void buyWithNoBillingServiceSaysUnavailable() {
		BuyStoryDetailActivity detail = openBuyStory();
		buyButton(detail).performClick();
		idle();
		// The only visible result is a toast with the billing-unavailable text, and no purchase
		// request reaches the server.
		assertEquals(detail.getString(R.string.SGP_MSG_ERR_BILLING_UNAVAILABLE), ShadowToast.getTextOfLatestToast());
		assertTrue(server.getRequests("purchase/scenario/").isEmpty());
	}

	@Test
	public void buyWithUnpaidStandInRegistersNothing() {
		bindBillingStandIn();
		BuyStoryDetailActivity detail = openBuyStory();
		// The toast count is taken before the tap, so the unpaid answer is shown to add no toast.
		int toasts = ShadowToast.shownToastCount();
		buyButton(detail).performClick();
		idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(server.getRequests("purchase/scenario/").isEmpty());
		assertFalse(LoadDataManager.getInstance().findEpisode(PAID).isPurchased());
		// The button keeps the buy drawable.
		assertEquals(R.drawable.x03_02_btn_buy, shadowOf(buyButton(detail).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void paidPurchaseIsRegisteredAndOwned() {
		StandInBillingService billing = bindBillingStandIn();
		BuyStoryDetailActivity detail = openBuyStory();
		billing.setPaid(PAID);
		buyButton(detail).performClick();
		// Registration finishes after the click returns, so the test waits for the episode to be
		// marked purchased.
		waitUntil("the purchase registered", () -> LoadDataManager.getInstance().findEpisode(PAID).isPurchased());
		assertEquals(PAID, server.getRequests("purchase/scenario/").get(0).get("sid"));
		// On this screen, completion is shown as a toast, not a dialog.
		assertEquals(detail.getString(R.string.dialog_msg_purchase_complete), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.x03_02_btn_read, shadowOf(buyButton(detail).getDrawable()).getCreatedFromResId());

		// mountStorage is called before the Read tap, which starts an intent whose db_file_path
		// ends in "/ep10102".
		mountStorage();
		buyButton(detail).performClick();
		assertTrue(nextStarted(detail).getStringExtra("db_file_path").endsWith("/" + PAID));
	}

	@Test
	public void storyDetailPurchaseTurnsIntoRead() {
		// Here the detail screen is launched directly with characterId and scenarioId, and the
		// wait is on its owned field.
		mountStorage();
		StandInBillingService billing = bindBillingStandIn();
		StoryDetailActivity detail = launch(StoryDetailActivity.class,
				new Intent().putExtra("characterId", "101").putExtra("scenarioId", PAID));
		ImageView button = (ImageView) detail.findViewById(detail.getViewId("iv_buyReadBtn"));
		assertEquals(R.drawable.x03_02_btn_buy, shadowOf(button.getDrawable()).getCreatedFromResId());
		billing.setPaid(PAID);
		button.performClick();
		waitUntil("the purchase registered", () -> detail.owned);
		assertTrue(LoadDataManager.getInstance().findEpisode(PAID).isPurchased());
		assertEquals(R.drawable.x03_02_btn_read, shadowOf(button.getDrawable()).getCreatedFromResId());

		button.performClick();
		assertTrue(nextStarted(detail).getStringExtra("db_file_path").endsWith("/" + PAID));
	}

	private BuyStoryDetailActivity openBuyStory() {
		// Only characterId is passed, so the screen lists that character's episodes.
		return launch(BuyStoryDetailActivity.class, new Intent().putExtra("characterId", "101"));
	}

	/** The Buy / Read button of the first paid episode's row. */
	private ImageView buyButton(BuyStoryDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(detail.getViewId("lv_storyDetailList"));
		// populateItems lays out the list's rows so getChildAt(0) returns a row, and row 0 must be
		// the episode PAID.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		return (ImageView) row.findViewById(detail.getViewId("iv_buyReadBtn"));
	}
}
