/*
 * On click, shows an alert dialog with the resource string saying that internet access is needed.
 * Nothing else happens and no screen opens.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.sgp.SgpUtility;

/**
 * マイページ：インターネット接続不可時リスナー<br>
 * インターネット接続が必要である旨の警告を行う。
 */
class MyPageNoInternetClickListener implements View.OnClickListener {
	final MyPageActivity activity;
	
	MyPageNoInternetClickListener(MyPageActivity activity_) {
		this.activity= activity_;
	}
	
	@Override
	public void onClick(View v) {
		SgpUtility.showAlertDialog(activity.activity, 
			activity.resourceHelper.getResourceString("dialog_msg_need_internet_access")
		);
	}
}
