package com.solrodex.sgp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solrodex.sgp.SgpAppBean;

/**
 * Stand-in for the maker's platform SDK class com.solrodex.sgp.activity.SgpWebviewActivity (the
 * platform's sign-in web view), which can't be had; only the members this app calls.
 *
 * <p>A plain sign-in: it keeps the session of this device (the {@link SgpAppBean} auth code and
 * terminal id, created on first use), then goes on to the app's MyPageActivity and finishes.</p>
 */
public class SgpWebviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SgpAppBean appBean = SgpAppBean.getInstance(this);
		appBean.getAuthCode();
		appBean.getTerminalId();
		// The SDK knows the app's first screen only by name.
		Intent intent = new Intent();
		intent.setClassName(this, getPackageName() + ".MyPageActivity");
		startActivity(intent);
		finish();
	}
}
