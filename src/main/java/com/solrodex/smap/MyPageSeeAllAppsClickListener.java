/*
 * On click, reads a URL from the string resource banner_url_see_all_apps and fires an ACTION_VIEW
 * intent for it, so whichever app handles that URI opens it.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * マイページ：アプリ一覧を見るクリック時リスナー
 * 「アプリ一覧を見る」をクリックした場合、ブラウザが開きページが表示される。
 */
class MyPageSeeAllAppsClickListener implements View.OnClickListener{
	final MyPageActivity activity;
	
	MyPageSeeAllAppsClickListener(MyPageActivity activity_) {
		this.activity = activity_;
	}
	
	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse(activity.resourceHelper.getResourceString("banner_url_see_all_apps"));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
}
