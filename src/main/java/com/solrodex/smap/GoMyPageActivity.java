/*
 * Shows its layout, then sends an empty message 0 to a MyPageHandler bound to this activity after
 * an 800 ms delay.
 */
package com.solrodex.smap;

import android.annotation.SuppressLint;
import android.os.Bundle;

public class GoMyPageActivity extends BaseActivity
{
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds.Layouts.go_mypage_activity_layout);


		new MyPageHandler(this).sendEmptyMessageDelayed(0, 800);
	}
}
