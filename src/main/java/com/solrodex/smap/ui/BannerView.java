/*
 * Builds a horizontal banner whose height follows the background image's aspect ratio, with a
 * WebView taking the width the icon leaves and the icon at the right. setup must run before the
 * other methods: it replaces the child views and clears the loaded flag. loadWebContent loads the
 * URL at most once per setup, and only while connected. enableClickIfConnected chooses between the
 * icon's listener and a whole-view listener, and onInterceptTouchEvent sends every touch to that
 * whole-view listener while clicks are off. After release the WebView is gone, so loadWebContent
 * returns at once.
 */
package com.solrodex.smap.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.SgpUtility;

/**
 * マイページのバナー
 *
 * <pre>
 * 背景画像の上に、WEBのバナー(指定URLの内容)と「アプリ一覧を見る」アイコンを横に並べて表示する。
 * 高さは背景画像の縦横比に合わせる。
 * WEB情報は {@link #loadWebContent()} で取得する(マイページのスクロール終了時)。
 * ネットワーク接続が無いときは、バナーを押すとインターネット接続が必要である旨のリスナーを呼ぶ。
 * </pre>
 */
public class BannerView extends LinearLayout {

	/** 背景画像 */
	private Drawable bannerDrawable = null;
	/** WEBのバナー */
	private WebView webView = null;
	/** 「アプリ一覧を見る」アイコン */
	private ImageView appsView = null;
	/** バナーのURL */
	private String url = null;
	/** 「アプリ一覧を見る」押下時リスナー */
	private OnClickListener seeAllListener = null;
	/** インターネット接続不可時リスナー */
	private OnClickListener noInternetListener = null;
	/** クリック有効(ネットワーク接続あり)かどうか */
	private boolean clickEnabled = false;
	/** WEB情報を取得済みかどうか */
	private boolean loaded = false;

	/**
	 * レイアウトから生成する
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * バナーを組み立てる
	 * @param banner 背景画像
	 * @param apps 「アプリ一覧を見る」アイコン
	 * @param url バナーのURL
	 * @param seeAll 「アプリ一覧を見る」押下時リスナー
	 * @param noInternet インターネット接続不可時リスナー
	 */
	@SuppressWarnings("deprecation")
	public void setup(Drawable banner, Drawable apps, String url,
			OnClickListener seeAll, OnClickListener noInternet) {
		this.bannerDrawable = banner;
		this.url = url;
		this.seeAllListener = seeAll;
		this.noInternetListener = noInternet;
		// Cleared because a new WebView is created below, so the next loadWebContent loads the URL
		// into it.
		this.loaded = false;

		// Drops the children of an earlier setup, so calling setup again does not stack a second
		// WebView and icon.
		removeAllViews();
		setOrientation(HORIZONTAL);
		setBackgroundDrawable(banner);

		webView = new WebView(getContext());
		// A transparent background lets the background image show wherever the page draws nothing.
		webView.setBackgroundColor(0);
		// A width of 0 with weight 1 gives the WebView all the width the icon does not use.
		addView(webView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

		appsView = new ImageView(getContext());
		appsView.setImageDrawable(apps);
		// With adjustViewBounds and FIT_CENTER, the icon's width follows its aspect ratio at the
		// banner's full height.
		appsView.setAdjustViewBounds(true);
		appsView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(appsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * ネットワーク接続があるときのみ、バナーと「アプリ一覧を見る」のクリックを有効にする。
	 * 接続が無いときは、どこを押してもインターネット接続不可時リスナーを呼ぶ。
	 */
	public void enableClickIfConnected() {
		clickEnabled = SgpUtility.isNetworkConnected(getContext());
		if (clickEnabled) {
			setOnClickListener(null);
			if (appsView != null) {
				appsView.setOnClickListener(seeAllListener);
			}
		} else {
			// Taps anywhere reach this listener, because onInterceptTouchEvent keeps touches away
			// from the children while clickEnabled is false.
			setOnClickListener(noInternetListener);
			if (appsView != null) {
				appsView.setOnClickListener(null);
			}
		}
	}

	/**
	 * WEB情報(バナーのURLの内容)を取得して表示する。
	 * 取得済みのとき、URLが空のとき、ネットワーク接続が無いときは何もしない。
	 */
	public void loadWebContent() {
		// A failed check leaves loaded false, so a later call, such as the next scroll end, tries
		// again.
		if (webView == null || loaded || url == null || url.length() == 0 || !SgpUtility.isNetworkConnected(getContext())) {
			return;
		}
		webView.loadUrl(url);
		loaded = true;
	}

	/**
	 * WEBのバナーを破棄する
	 */
	public void release() {
		if (webView != null) {
			webView.stopLoading();
			removeView(webView);
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * クリック無効のときはタッチを子ビューに渡さず、このビュー自身で受ける
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends the whole gesture to this view's own click handling instead of the
		// WebView or the icon.
		return !clickEnabled || super.onInterceptTouchEvent(ev);
	}

	/**
	 * 高さを背景画像の縦横比から決める
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// When there is no usable image or no width, for example an unspecified spec of size 0,
		// the parent's height spec is kept.
		if (bannerDrawable != null && bannerDrawable.getIntrinsicWidth() > 0 && width > 0) {
			// Adding 0.5 before the cast rounds to the nearest pixel; for a width of 1080 and a
			// 640x100 image, 168.75 + 0.5 gives 169.
			int height = (int) (1f * width * bannerDrawable.getIntrinsicHeight() / bannerDrawable.getIntrinsicWidth() + 0.5);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
