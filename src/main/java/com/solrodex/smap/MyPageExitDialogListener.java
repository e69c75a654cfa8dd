/*
 * Handles the exit confirmation dialog. On the positive button it either exits the app directly
 * or, when the current screen is StartActivity or MenuListActivity, returns to MyPageActivity with
 * an "exit" extra and finishes the current screen.
 */
package com.solrodex.smap;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.scenario.StartActivity;

/**
 * 終了確認ダイアログ押下時イベント
 */
class MyPageExitDialogListener implements SgpUtility.onDialogFinishedListener {
	/** 実行中アクティビティ */
	final BaseActivity activity;
	
	/** 
	 * @param activity_ 
	 * 		実行中アクティビティ
	 */
	MyPageExitDialogListener(BaseActivity activity_) {
		activity = activity_;
	}
	
	@Override
	public void onDialogFinished(int which) {
		// The do/while(false) lets each case leave with break. A button other than the positive
		// one leaves without doing anything.
		do {
			if (which != DialogInterface.BUTTON_POSITIVE) {
				break;
			}
			
			String nowActivityName = activity.activity.getClass().getName();
			String startActivityName = StartActivity.class.getName();
			String menuListActivityName = MenuListActivity.class.getName();
			
			if (!(nowActivityName.equals(startActivityName) 
					|| nowActivityName.equals(menuListActivityName))) {
				activity.exitApp();
				break;
			}
			
			Intent intent = new Intent(activity.getApplicationContext(), MyPageActivity.class);
			intent.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
			);
			intent.putExtra("exit", true);
			activity.startActivity(intent);
			activity.finish();
			
		} while(false);
	}
}
