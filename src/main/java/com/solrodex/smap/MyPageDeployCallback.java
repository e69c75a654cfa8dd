package com.solrodex.smap;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.debug.ImageLoader;

/**
 * マイページ：ファイル展開完了時リスナー
 * 展開結果に応じてキャッシュを準備するか、エラーダイアログを表示する。
 */
class MyPageDeployCallback implements ImageLoader.DeployListener {
	final MyPageActivity activity;
	
	MyPageDeployCallback(MyPageActivity activity_) {
		this.activity =activity_;
	}
	
	// CHECKSTYLE IGNORE WhitespaceAfter FOR 1 LINE
	@Override
	public void onDeployFinished(boolean isSuccess) {
		// The loading dialog is dismissed before the branch, so it closes whether deployment
		// succeeded or not.
		activity.dismissProgressDialog();
		
		if(isSuccess) {
			// Old cache is cleared before the cache and thumbnail folders are prepared, and images
			// are loaded only after both exist.
			ImageLoader.clearCache(activity.activity);
			ImageLoader.prepareCacheDir(activity.getApplicationContext());
			ImageLoader.prepareThumbDir(activity.getApplicationContext());
			
			ImageLoader.loadImages((BaseActivity) activity.activity, SgpAppBean.getInstance(activity.activity).getResourceUrl());
		} else{
			// On failure the dialog's finish callback ends the app, so a failed deployment never
			// goes on.
			SgpUtility.onDialogFinishedListener listener = new MyPageDeployErrorDialogListener(this);
			
			SgpUtility.createAlertDialog(
				activity.activity,listener, 
				activity.resourceHelper.getResourceString("DIALOG_MSG_FILE_DEPLOYMENT_ERROR"), "Error").show();
		}
	}
}
