/*
 * Covers the screen with up to 80 horizontal bars in the effect color and withdraws them over the
 * effect's frame count. A tween, created on the first draw so timing counts from then, goes from
 * 80 toward 0. Each draw paints as many bars as the tween's current value, and each bar also thins
 * with that value. Direction 0 anchors the bars at the top, direction 1 at the bottom, and any
 * other value paints nothing. Draw sets the finished flag when the tween ends, and update then
 * removes the effect if auto-remove is on.
 */
package com.solrodex.smap.scenario.core.effect;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.scenario.core.Tween;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;

/**
 * 帯状に塗られた画面を時間をかけて消していくエフェクト
 */
public class BarHideEffect extends Effect {
    private Tween timer;
    /**
     * The screen height is split into 80 bands, so an 800-pixel screen gives 10-pixel bars.
     */
    private int barHeight = PrefKeys.height / 80;
    private boolean finished = false;
    private int direction = 0;

    public BarHideEffect(int frames, int direction) {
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
            timer.setPositions(80, 0);
        }
        int progress = timer.getRight(times);
        if (direction == 0) {
            for (int i = 0; i < progress; i++) {
                Paint paint = new Paint();
                paint.setColor(this.getColor());
                paint.setAlpha(255);
                int top = i * barHeight;
                // With 10-pixel bars and progress 40, bar 3 spans 30 to 35, which is half its
                // band.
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
                // Counts bands up from the bottom, so i = 0 is band 79.
                int top = (79 - i) * barHeight;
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
