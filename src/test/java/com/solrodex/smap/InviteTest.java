/*
 * Tests the invite screen. It shows the own invite code and a count of zero, copies the code to
 * the clipboard with a message, and starts view or send-to intents from three share buttons. It
 * also sends a friend's code to invitation/index and shows a message for each answer. The first
 * test registers a purchase of ep10102 first, so the code unlocks a photo. The second, with no
 * purchase, gets the not-bought answer, then the invalid-code one, and checks that an empty code
 * or no network give messages without any request.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.server.StandInServer;

/**
 * J16 (invite): the own invite code and count, copy, the share intents, and a friend's code sent
 * to the server with the message for each answer.
 */
public class InviteTest extends AppTestCase {

	@Test
	public void showsCodeCopiesSharesAndTakesAFriendsCode() throws IOException {
		loadAppData();
		// Without this purchase the same code gets the not-bought answer, as the second test
		// shows.
		bought(server, "ep10102");
		MenuListActivity menu = launch(MenuListActivity.class, new Intent());
		menu.findViewById(menu.getViewId("iv_friendBonus")).performClick();
		InviteActivity invite = launch(InviteActivity.class, nextStarted(menu));

		String ownCode = SgpAppBean.getInstance(invite).getInviteCode();
		// A non-empty code means the next equality cannot pass with two empty strings.
		assertTrue(ownCode.length() > 0);
		assertEquals(ownCode, text(invite, "et_inviteCode"));
		assertEquals("0", text(invite, "et_inviteNum"));

		click(invite, "iv_copyBtn");
		ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(ownCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(invite.getString(R.string.dialog_msg_invite_copy_complete), latestAlertMessage());

		click(invite, "iv_facebookBtn");
		// getNextStartedActivity removes each intent as it returns it, so every check sees the
		// intent of the click just before.
		assertEquals(Intent.ACTION_VIEW, shadowOf(invite).getNextStartedActivity().getAction());
		click(invite, "iv_twitterBtn");
		assertEquals(Intent.ACTION_VIEW, shadowOf(invite).getNextStartedActivity().getAction());
		click(invite, "iv_mailBtn");
		assertEquals(Intent.ACTION_SENDTO, shadowOf(invite).getNextStartedActivity().getAction());

		assertEquals(invite.getString(R.string.dialog_msg_invite_photo_unlock), enterCode(invite, "INVITE01"));
		// The friend's code reaches the server as the invite_id field of the first invitation
		// request.
		assertEquals("INVITE01", server.getRequests("invitation/index").get(0).get("invite_id"));
	}

	@Test
	public void answersUnknownCodeNotBoughtEmptyCodeAndOffline() {
		loadAppData();
		InviteActivity invite = launch(InviteActivity.class, new Intent());
		assertEquals(invite.getString(R.string.dialog_msg_invite_notbuy_error), enterCode(invite, "INVITE01"));
		assertEquals(invite.getString(R.string.dialog_msg_invite_id_input_error), enterCode(invite, "NOSUCHCODE"));
		// Both codes reached the server: two requests so far, one for each answer.
		assertEquals(2, server.getRequests("invitation/index").size());

		// an empty code and no network: a message, no request
		assertEquals(invite.getString(R.string.dialog_msg_invite_id_input_error), enterCode(invite, ""));
		// Clearing the active network and the default-network flag makes the app see no
		// connection; the count that follows stays at 2, so no request was made.
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) invite.getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.setActiveNetworkInfo(null);
		connectivity.setDefaultNetworkActive(false);
		assertEquals(invite.getString(R.string.dialog_msg_invite_connect_error), enterCode(invite, "INVITE01"));
		assertEquals(2, server.getRequests("invitation/index").size());
	}

	/**
	 * Types a friend's code, taps OK and waits for the message shown.
	 */
	private String enterCode(InviteActivity invite, String code) {
		// The shown-dialog count is taken before the tap, so an answer whose text equals the
		// message already on screen still counts as a new one.
		int before = ShadowAlertDialog.getShownDialogs().size();
		((EditText) invite.findViewById(invite.getViewId("et_invitationCode"))).setText(code);
		click(invite, "iv_okBtn");
		waitUntil("the answer to " + code, () -> ShadowAlertDialog.getShownDialogs().size() > before);
		return latestAlertMessage();
	}

	/**
	 * Registers a purchase of the product for the app's user on the stand-in server, as the app
	 * sends it after a paid purchase.
	 */
	static void bought(StandInServer server, String productId) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// The form carries this user's authCode, the product as sid, and signatureItems as
		// URL-encoded JSON with the productId and a purchaseState of 0.
		String form = "authCode=" + SgpAppBean.getInstance(app).getAuthCode() + "&sid=" + productId
				+ "&signature=stand-in&signatureItems="
				+ URLEncoder.encode("{\"productId\":\"" + productId + "\",\"purchaseState\":0}", "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "purchase/scenario/").openConnection();
		// setDoOutput makes the connection send a request body, so this is a POST.
		connection.setDoOutput(true);
		// The body stream is closed before the response code is read.
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// The purchase must be accepted now, so a rejected purchase fails here and not at a later,
		// less clear assertion.
		assertEquals(200, connection.getResponseCode());
	}

	/**
	 * The view id is looked up by name through getViewId, the same way the tests above find every
	 * view.
	 */
	private static void click(BaseActivity activity, String id) {
		activity.findViewById(activity.getViewId(id)).performClick();
	}

	private static String text(BaseActivity activity, String id) {
		return ((EditText) activity.findViewById(activity.getViewId(id))).getText().toString();
	}
}
