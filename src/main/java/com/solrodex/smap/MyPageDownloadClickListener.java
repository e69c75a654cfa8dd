package com.solrodex.smap;

import android.view.View;

import com.solrodex.smap.api.ScenarioDownloader;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;

/**
 * マイページ：通信開始ボタン押下時リスナー
 * 多重実行を防止し、現在のキャラクターIDで通信処理を開始する。
 */
class MyPageDownloadClickListener implements View.OnClickListener {
	final MyPageActivity activity;
	
	MyPageDownloadClickListener(MyPageActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public void onClick(View v) {
		// The static flag lets only the first click start a download; it is not reset here, so later
		// clicks do nothing.
		if (MyPageActivity.sDownloading == false) {
			MyPageActivity.sDownloading = true;
			System.gc();
			
			ScenarioDownloader downloader = 
				new ScenarioDownloader(activity, activity.resumeListener);
			downloader.start(AppPreferences.getInstance().getDefaultString(PrefKeys.CURRENT_SCENARIO_ID));
		}
	}
}
