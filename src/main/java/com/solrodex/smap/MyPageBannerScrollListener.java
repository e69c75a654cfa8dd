/*
 * When a horizontal scroll of the observed view ends, looks up the banner view on MyPageActivity
 * by its view-ID name "bv_Banner" and has it load its web content.
 */
package com.solrodex.smap;

import com.solrodex.smap.ui.BannerView;
import com.solrodex.smap.ui.ObservableScrollView;

/**
 * マイページ：バナー横スクロール動作時リスナー
 * バナーを横スクロール終了時にWEB情報を取得する。
 */
class MyPageBannerScrollListener implements ObservableScrollView.ScrollListener {
	/** マイページ */
	final MyPageActivity activity;
	
	/**
	 * @param pActivity マイページ
	 */
	MyPageBannerScrollListener(MyPageActivity pActivity) {
		activity = pActivity;
	}
	
	/**
	 * 横スクロール終了時処理
	 */
	@Override
	public void onScrollEnd() {
		BannerView bv_Banner = (BannerView) activity.findViewById(activity.getViewId("bv_Banner"));
		bv_Banner.loadWebContent();
	}
}
