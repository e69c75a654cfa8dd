/*
 * Debounces scrolling: each scroll change cancels the pending notifier and posts it again, so the
 * listener hears onScrollEnd once, 100 ms after the last change.
 */
package com.solrodex.smap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * スクロール終了を通知するScrollView
 *
 * <pre>
 * マイページ全体をスクロールするビュー(osv_scrollView)。
 * スクロールが止まったときにリスナーへ通知する(バナーのWEB情報の取得に使う)。
 * </pre>
 */
public class ObservableScrollView extends ScrollView {

	/**
	 * スクロール終了リスナー
	 */
	public interface ScrollListener {
		/**
		 * スクロールが止まったときに呼ばれる
		 */
		void onScrollEnd();
	}

	/** スクロール位置が変わらなくなってから終了とみなすまでの時間(ms) */
	private static final long SCROLL_END_DELAY = 100;

	/** スクロール終了リスナー */
	private ScrollListener scrollListener = null;

	/** スクロール終了の通知 */
	private final Runnable scrollEndNotifier = new Runnable() {
		@Override
		public void run() {
			// The listener is read when the notifier runs, so one set or cleared while it waits is
			// the one used.
			if (scrollListener != null) {
				scrollListener.onScrollEnd();
			}
		}
	};

	/**
	 * レイアウトから生成する
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * スクロール終了リスナーを設定する
	 * @param listener スクロール終了リスナー
	 */
	public void setOnScrollChangedListener(ScrollListener listener) {
		this.scrollListener = listener;
	}

	/**
	 * スクロールのたびに終了の通知を先送りし、止まってから一度だけ通知する
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Removing first keeps at most one notifier pending; without this, every scroll step would
		// report an end.
		removeCallbacks(scrollEndNotifier);
		postDelayed(scrollEndNotifier, SCROLL_END_DELAY);
	}
}
