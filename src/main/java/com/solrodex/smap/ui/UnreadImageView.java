/*
 * Shows a blinking mark: startFade makes the view visible and repeats an opaque-to-transparent
 * fade without end, while reset stops it and hides the view but keeps its space.
 */
package com.solrodex.smap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 未読マーク
 *
 * <pre>
 * 未読があるときは点滅(フェードの繰り返し)で表示し、無いときは非表示にするImageView。
 * マイページ・メール・フォトの一覧で使う。
 * </pre>
 */
public class UnreadImageView extends ImageView {

	/** フェード1回の時間(ms) */
	private static final long FADE_DURATION = 800;

	/**
	 * レイアウトから生成する
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public UnreadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 未読マークを表示し、フェードを繰り返す
	 */
	public void startFade() {
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setDuration(FADE_DURATION);
		// REVERSE makes every other pass fade back in, so one full blink takes 1600 ms.
		fade.setRepeatMode(Animation.REVERSE);
		fade.setRepeatCount(Animation.INFINITE);
		setVisibility(View.VISIBLE);
		startAnimation(fade);
	}

	/**
	 * フェードを止め、未読マークを非表示にする
	 */
	public void reset() {
		clearAnimation();
		setVisibility(View.INVISIBLE);
	}
}
