/*
 * Moves the app to MyPageActivity whenever any message arrives, whatever its contents. It requests
 * a garbage collection and launches the page with NEW_TASK and CLEAR_TOP, so a MyPageActivity
 * already in the task has the activities above it cleared. It then clears the illegal-transition
 * flag in AppPreferences.
 */
package com.solrodex.smap;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.solrodex.smap.debug.AppPreferences;

class MyPageHandler extends Handler {
	final GoMyPageActivity activity;
	
	MyPageHandler(GoMyPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		//GC処理を行う
		System.gc();

		Context context = this.activity.getApplicationContext();
		Intent myPageActivityIntent = new Intent(context, MyPageActivity.class);
		myPageActivityIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		this.activity.startActivity(myPageActivityIntent);
		AppPreferences.getInstance().setIllegalTransition(false);
		super.handleMessage(msg);
	}
}
