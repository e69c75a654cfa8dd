/*
 * Validates the names typed on the registration screen: first their length, then the first name,
 * then the last name against banned words. It stops with an alert at the first failure. Only when
 * all three checks pass are the names stored in SkipSettings, an incentive registered and the game
 * started.
 */
package com.solrodex.smap;

import android.view.View;
import android.widget.EditText;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.IncentiveRegistration;
import com.solrodex.smap.scenario.SkipSettings;

/**
 * 名前登録画面：「保存」ボタン押下時イベント
 */
class NameRegistrationSaveClickListener implements View.OnClickListener {
	
	/** 名前登録画面 */
	final NameRegistrationActivity activity;
	
	NameRegistrationSaveClickListener(NameRegistrationActivity nameRegistrationActivity) {
		activity = nameRegistrationActivity;
	}
	
	@Override
	public void onClick(View v) {
		// 入力された名前を取得
		String firstName = ((EditText) activity.findViewById(activity.getViewId("et_firstName"))).getText().toString();
		String lastName = ((EditText) activity.findViewById(activity.getViewId("et_lastName"))).getText().toString();
		
		// 文字数チェック
		if (!activity.isValidNameLength(firstName, lastName)) {
			SgpUtility.showAlertDialog(activity.activity,
				activity.resourceHelper.getResourceString("dialog_msg_settings_name_change_error")
			);
			return;
		}
		// 禁止ワードチェック
		if (!activity.isNotFirstNameNgWord(firstName)) {
			// The message resource is used as a format string, with the rejected name as its only
			// argument, so the alert shows the name that failed. The last-name check below works
			// the same way.
			String fmt = activity.resourceHelper.getResourceString("dialog_msg_settings_name_ngword_error");
			SgpUtility.showAlertDialog(
				activity.activity, 
				String.format(fmt, firstName)
			);
			return;
		}
		if (!activity.isNotLastNameNgWord(lastName)) {
			String fmt = activity.resourceHelper.getResourceString("dialog_msg_settings_name_ngword_error");
			SgpUtility.showAlertDialog(
				activity.activity, 
				String.format(fmt, lastName)
			);
			return;
		}
		// スキップ設定クラスに値を保持
		SkipSettings.getInstance().setNames(firstName, lastName);
		// インセンティブ登録実行
		IncentiveRegistration incentiveRegistration = new IncentiveRegistration(activity);
		// Called with the fixed argument "1" and the current epoch time in milliseconds, after the
		// names are stored.
		incentiveRegistration.registerIncentive("1", System.currentTimeMillis());
		
		//ゲーム開始
		activity.goToStart();
	}
}
