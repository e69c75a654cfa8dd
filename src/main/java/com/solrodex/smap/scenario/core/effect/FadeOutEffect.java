/*
 * Paints the whole screen in the effect color, with an alpha that a tween moves from 255 toward 0
 * over the effect's frame count, starting from the first draw. Draw marks the effect finished when
 * the tween ends. Update removes it afterwards, but only if auto-remove is on.
 */
package com.solrodex.smap.scenario.core.effect;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.scenario.core.Tween;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;

/**
 * フェードアウト専用クラス
 */
public class FadeOutEffect extends Effect {

    private boolean finished = false;
    private Tween timer;

    /**
     * The constructor is package-private, so instances are created only from this package.
     */
    FadeOutEffect(int frames) {
        super(frames);
    }

    @Override
    public void draw(CanvasRenderer renderer, PointF pt) {
        long times = renderer.getTime();

        if (timer == null) {
            timer = new Tween();
            timer.setTiming(times, Tween.framesToMillis(this.getFrames()));
            timer.setPositions(255, 0);
        }
        // The tween value is passed straight to the paint as alpha, where 255 is fully opaque and
        // 0 fully transparent.
        int alpha = timer.getRight(times);

        Paint paint = new Paint();
        paint.setColor(this.getColor());
        paint.setAlpha(alpha);
        Rect screen = new Rect(0, 0, PrefKeys.width, PrefKeys.height);
        renderer.fillRect(screen, paint);

        if (timer.isFinished(times)) {
            // 本体だけ終了を教えてあげる
            setFinished(true);
        }
    }

    @Override
    public boolean update(CanvasRenderer renderer) {
        // フェードアウトを終了して指定された場合のみ削除
        if (isFinished() && isAutoRemove()) {
            this.remove();
        }
        return false;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finish) {
        this.finished = finish;
    }

    @Override
    public void releaseResources() {

    }
}
