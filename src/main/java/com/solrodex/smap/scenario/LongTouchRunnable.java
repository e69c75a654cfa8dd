/*
 * Posted with a delay by MainView's touch handler, it sets the view's long-touch flag once the
 * current press has lasted longer than the view's threshold.
 */
package com.solrodex.smap.scenario;

import android.util.Log;

import com.solrodex.smap.scenario.core.view.PrologueSettings;

/**
 * ロングタッチ検出用 Runnable 実装。
 *
 * <p>指定された閾値時間（{@link PrologueSettings#getCurrentTime} で計測）を超えたら
 * {@link MainView#longTouch} を {@code true} に設定する。</p>
 *
 * @see MainView#longTouch
 */
class LongTouchRunnable implements Runnable {

    final MainView touchView;

    LongTouchRunnable(MainView view) {
        touchView = view;
    }

    @Override
    public void run() {
        long duration = PrologueSettings.getCurrentTime() - touchView.touchStartTime;
        // touchStartTime is 0 after a release, so a check left over from a released touch does
        // nothing.
        if (!touchView.longTouch && touchView.touchStartTime > 0 && duration > touchView.longTouchThresholdMs) {
            touchView.longTouch = true;
            Log.d("MainView", "longTouchRunnable m_touchlng=" + touchView.longTouch);
        }
    }
}
