/*
 * Fills the whole screen with the effect's color and alpha on every draw. Its tween is started by
 * whichever of draw or update runs first. Update removes the effect as soon as the finished flag
 * is set, without the auto-remove check the other effects make.
 */
package com.solrodex.smap.scenario.core.effect;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.scenario.core.Tween;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;

/**
 * 塗りつぶし専用クラス
 */
public class FillEffect extends Effect {

    private Tween timer = null;
    private boolean finished = false;

    public FillEffect(int frames) {
        super(frames);
    }

    private void startTimer(long startTime) {
        timer = new Tween();
        timer.setTiming(startTime, Tween.framesToMillis(this.getFrames()));
    }

    @Override
    public void draw(CanvasRenderer renderer, PointF pt) {
        long times = renderer.getTime();
        if (timer == null) {
            startTimer(times);
        }
        Paint paint = new Paint();
        paint.setColor(this.getColor());
        // Uses the alpha stored on the effect itself rather than a tweened value, so the fill
        // stays at one opacity.
        paint.setAlpha(this.getAlpha());
        Rect screen = new Rect();
        screen.set(0, 0, PrefKeys.width, PrefKeys.height);
        renderer.fillRect(screen, paint);
    }

    @Override
    public boolean update(CanvasRenderer renderer) {
        long times = renderer.getTime();
        if (timer == null) {
            startTimer(times);
        }
        if (isFinished()) {
            this.remove();
        }
        return false;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void releaseResources() {

    }

}
