/*
 * Plays a short flipbook of 11 asset images spread over the effect's frame count. A tween, started
 * by whichever of draw or update runs first, maps elapsed time to an index from 0 to 10. Draw
 * loads that frame's bitmap only when the index changes, recycling the previous one, and blits it
 * at a fixed offset. Update marks the effect finished when the tween ends and removes it if
 * auto-remove is on. releaseResources frees the last loaded bitmap.
 */
package com.solrodex.smap.scenario.core.effect;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.solrodex.smap.scenario.core.Tween;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;
import com.solrodex.smap.scenario.core.view.PrologueImageLoader;

/**
 * 毎フレーム画像を切り替えるクラス
 */
public class FrameAnimationEffect extends Effect {

    /*
    コマごとの画像ファイル名
    */
    public static final String[] frameNames = {
            "commons/effect.png",
            "commons/effect2.png",
            "commons/effect3.png",
            "commons/effect4.png",
            "commons/effect5.png",
            "commons/effect6.png",
            "commons/effect7.png",
            "commons/effect8.png",
            "commons/effect9.png",
            "commons/effect10.png",
            "commons/effect11.png"
    };

    private Tween timer = null;
    private Bitmap frameBitmap = null;
    private int frameIndex = -1;
    private boolean finished = false;

    public FrameAnimationEffect(int frames) {
        super(frames);
    }

    private void startTimer(long startTime) {
        timer = new Tween();
        timer.setTiming(startTime, Tween.framesToMillis(this.getFrames()));
        // The end position is 10, the last array index, because the tween value is used directly
        // as the index into frameNames.
        timer.setPositions(0, frameNames.length - 1);
    }

    @Override
    public void draw(CanvasRenderer renderer, PointF pt) {
        long times = renderer.getTime();
        if (timer == null) {
            startTimer(times);
        }
        int newIndex = timer.getRight(times);
        // Reloading only on a change keeps one frame bitmap in memory and avoids a load on every
        // draw.
        if (newIndex != frameIndex) {
            frameIndex = newIndex;
            if (frameBitmap != null) {
                frameBitmap.recycle();
            }
            frameBitmap = null;
            frameBitmap = PrologueImageLoader.getInstance().loadAssetBitmap(frameNames[frameIndex]);
        }
        // The frame is drawn 160 units below the given origin, and a null bitmap from a failed
        // load is skipped by the renderer.
        renderer.drawBitmap(frameBitmap, (int) (0 + pt.x), (int) (160 + pt.y), null);
    }

    @Override
    public boolean update(CanvasRenderer renderer) {
        long times = renderer.getTime();
        if (timer == null) {
            startTimer(times);
        }
        if (timer.isFinished(times)) {
            finished = true;
        }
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
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

}
