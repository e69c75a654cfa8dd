package com.solrodex.smap.scenario.core;

import android.graphics.PointF;

import com.solrodex.smap.scenario.core.view.CanvasRenderer;

/**
 * スクロールしたいクラスに実装します。
 */
public interface MotionListener
{
	/**
	 * スクロール処理
	 */
	boolean scrollBy(CanvasRenderer canvas, PointF scroll);

	/**
	 * 処理の更新
	 */
	boolean update(CanvasRenderer canvas);

	/**
	 * 処理の解放
	 */
    void onRelease();
}
