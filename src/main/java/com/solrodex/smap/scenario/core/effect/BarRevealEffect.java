/*
 * Fills the screen with up to 80 horizontal bars in the effect color over the effect's frame
 * count. A tween, created on the first draw so timing counts from then, goes from 0 toward 80.
 * Each draw paints as many bars as the tween's current value, and each bar thickens with that
 * value. Direction 0 grows the bars from the bottom, direction 1 from the top, and any other value
 * paints nothing. Draw sets the finished flag when the tween ends, and update then removes the
 * effect if auto-remove is on.
 */
package com.solrodex.smap.scenario.core.effect;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.scenario.core.Tween;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;

/**
 * 時間をかけて画面を埋める形で塗る
 */
public class BarRevealEffect extends Effect {

    private Tween timer;
    /**
     * The screen height is split into 80 bands, so an 800-pixel screen gives 10-pixel bars.
     */
    private int barHeight = PrefKeys.height / 80;
    private boolean finished = false;
    private int direction = 0;

    public BarRevealEffect(int frames, int direction) {
        super(frames);
        this.direction = direction;
    }

    @Override
    public void draw(CanvasRenderer renderer, PointF pt) {
        // 本体アニメ情報
        long times = renderer.getTime();

        if (timer == null) {
            timer = new Tween();
            timer.setTiming(times, Tween.framesToMillis(this.getFrames()));
            timer.setPositions(0, 80);
        }
        int progress = timer.getRight(times);
        if (direction == 0) {
            for (int i = 0; i < progress; i++) {
                Paint paint = new Paint();
                paint.setColor(this.getColor());
                paint.setAlpha(255);
                // Counts bands up from the bottom, so i = 0 is band 79.
                int top = (79 - i) * barHeight;
                // At progress 20 with 10-pixel bars, band 79 spans 790 to 792.5, which the cast
                // cuts to 792.
                int bottom = (int) (top + barHeight * (progress / 80.0F));
                Rect screen = new Rect();
                screen.set(0, top, PrefKeys.width, bottom);
                renderer.fillRect(screen, paint);
            }
        } else if (direction == 1) {
            for (int i = 0; i < progress; i++) {
                Paint paint = new Paint();
                paint.setColor(this.getColor());
                paint.setAlpha(255);
                int top = i * barHeight;
                int bottom = (int) (top + barHeight * (progress / 80.0F));
                Rect screen = new Rect();
                screen.set(0, top, PrefKeys.width, bottom);
                renderer.fillRect(screen, paint);
            }
        }
        if (timer.isFinished(times)) {
            this.finished = true;
        }
    }

    @Override
    public boolean update(CanvasRenderer renderer) {
        if (isFinished() && isAutoRemove()) {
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
