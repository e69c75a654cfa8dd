/*
 * Holds the drawing context shared by scenes, effects and button groups for each frame: the
 * canvas, a viewport that maps logical coordinates to screen pixels, the current time, and touch
 * points fed in from input. Callers must set both the canvas and the viewport before any draw
 * call, because every draw goes through them. Each draw converts logical corners with
 * viewport.toScreen and then paints on the canvas. Text goes either through drawColoredText, which
 * can tint each character from a per-line color table, or through drawTextAt, which also scales
 * the font to the screen width.
 */
package com.solrodex.smap.scenario.core.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.CharCell;

import java.util.List;

/**
 * シーン、エフェクト、ボタングループ等の出力を担当
 */
public class CanvasRenderer {

    /**
     * Passing this marker as maxWidth switches off the shrink-to-fit loop in the text methods.
     */
    public static int NO_WIDTH_LIMIT = -1;
    public static int DEFAULT_TEXT_SIZE = 18;
    /**
     * This is the line step factor for drawTextAt; drawColoredText uses a fixed 1.4 instead.
     */
    public static float LINE_SPACING = 0.6f;

    private Viewport viewport = null;
    private Canvas canvas = null;
    /**
     * Touch points stay set until clearTouch, so hasTouchStart and hasTouchEnd keep reporting them
     * across updates until then.
     */
    private PointF touchStart = null;
    private PointF touchEnd = null;

    /**
     * 移動に伴うタッチ座標
     */
    private PointF touchCurrent = null;

    /**
     * 描画に使う現在時刻
     */
    private long time = 0;

    /**
     * 文字描画に対する各文字の色指定
     */
    private List<List<CharCell>> charColors = null;

    private boolean active = false;
    private long lastTime = 0;

    private int layer = 0;

    private boolean fastForward = false;

    public Canvas getCanvas() {
        return this.canvas;
    }

    public void setTouchStart(float x, float y) {
        touchStart = new PointF(x, y);
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @param bitmap 出力に使うビットマップ
     * @param x 出力X座標
     * @param y 出力Y座標
     */
    public void drawBitmap(Bitmap bitmap, int x, int y, Paint paint) {
        // A null bitmap draws nothing, so callers may pass a bitmap that was never loaded.
        if (bitmap == null) { return; }
        if (paint == null) {
            paint = new Paint();
        }
        // Only the top-left corner is converted, so the bitmap keeps its own pixel size whatever
        // the viewport scale.
        PointF pos = this.getViewport().toScreen(x, y);
        canvas.drawBitmap(bitmap, (int) pos.x, (int) pos.y, paint);
    }

    /**
     * scaledPos is the source region in bitmap pixels, and fullSpec is the destination in logical
     * coordinates. The bitmap is stretched to the converted destination with filtering on, and
     * that setting stays on a paint the caller supplied.
     */
    public void drawBitmapScaled(Bitmap bitmap, Rect scaledPos, Rect fullSpec, Paint paint) {
        if (bitmap == null) {
            return;
        }
        if (paint == null) {
            paint = new Paint();
        }
        paint.setFilterBitmap(true);
        PointF topLeft = this.getViewport().toScreen(fullSpec.left, fullSpec.top);
        PointF botRight = this.getViewport().toScreen(fullSpec.right, fullSpec.bottom);
        int left = (int) topLeft.x;
        int top = (int) topLeft.y;
        // These hold the screen right and bottom edges, because Rect takes
        // (left, top, right, bottom).
        int right = (int) botRight.x;
        int bottom = (int) botRight.y;
        Rect spec = new Rect(left, top, right, bottom);
        canvas.drawBitmap(bitmap, scaledPos, spec, paint);
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void clipRect(Rect spec) {
        // Saves before clipping so that restoreCanvas can undo the clip; each clipRect call must
        // be matched by exactly one restoreCanvas call.
        canvas.save();
        PointF topLeft = viewport.toScreen(spec.left, spec.top);
        PointF botRight = viewport.toScreen(spec.right, spec.bottom);
        canvas.clipRect(new RectF(topLeft.x, topLeft.y, botRight.x, botRight.y));

    }

    public void fillRect(Rect spec, Paint paint) {

        if (paint == null) {
            paint = new Paint();
        }
        // Turns off bitmap filtering on the given paint, which stays changed for the caller.
        paint.setFilterBitmap(false);
        PointF topLeft = this.viewport.toScreen(spec.left, spec.top);
        PointF botRight = this.viewport.toScreen(spec.right, spec.bottom);
        int left = (int) topLeft.x;
        int top = (int) topLeft.y;
        int right = (int) botRight.x;
        int bottom = (int) botRight.y;
        canvas.drawRect(left, top, right, bottom, paint);
    }

    public void setViewport(Viewport viewport) {
        this.viewport = viewport;
    }

    public void drawText(String text, int x, int y, Paint paint) {
        this.drawColoredText(text, x, y, paint, 0, CanvasRenderer.DEFAULT_TEXT_SIZE, false, CanvasRenderer.NO_WIDTH_LIMIT, false);
    }

    public void drawText(String text, int x, int y, Paint paint, int line, float textSize) {
        this.drawColoredText(text, x, y, paint, line, textSize, false, CanvasRenderer.NO_WIDTH_LIMIT, false);
    }

    public void drawText(String text, int x, int y, Paint paint, int line, float textSize, boolean center, int maxWidth) {
        // maxWidth goes into the position where the other overloads pass NO_WIDTH_LIMIT, which
        // serves as the "no limit" marker.
        this.drawColoredText(text, x, y, paint, line, textSize, center, maxWidth, false);
    }

    public void setCharColors(List<List<CharCell>> charColors) {
        this.charColors = charColors;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Tests the start point, not the current one, against an inclusive box with no viewport
     * conversion. For example, with x 10 and width 20, a touch at 30 still counts.
     */
    public boolean isTouchWithin(float x, float y, float width, float height) {
        return hasTouchStart()
                && x <= touchStart.x && touchStart.x <= x + width
                && y <= touchStart.y && touchStart.y <= y + height;
    }

    public Viewport getViewport() {
        return viewport;
    }

    public void setTouchEnd(float x, float y) {
        touchEnd = new PointF(x, y);
    }

    public void setLastTime(long time) {
        lastTime = time;
    }

    /**
     * テキストを描画し、使用した文字サイズを返します<br>
     * 画面サイズに合わせた文字サイズの調整もこの中で行います
     * @param text 文字列
     * @param x 出力X座標
     * @param y 出力Y座標
     * @param paint 文字描画に使うPaint
     * @param line 行数
     * @param textSize フォントサイズ
     * @param center 中央揃えにするか否か
     * @param maxWidth 最大テキスト幅
     * @param calcOnly 計算のみかどうか(true/テキスト表示しない)
     */
    private float drawTextAt(String text, int x, int y, Paint paint, int line, float textSize, boolean center, int maxWidth, boolean calcOnly) {
        /* 画面が拡大された場合、文字は常に大きく表示する */
        if (!calcOnly) {
            // Scales the size by screen width over 480, so on a 960-wide screen size 18 becomes
            // 36. Calc-only calls keep the raw size.
            textSize *= PrefKeys.width / 480f;
        }
        float yLine = LINE_SPACING * textSize * line;
        if (paint == null) {
            paint = new Paint();
            paint.setColor(AppPreferences.getInstance().getScenarioChoices());
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
        } else {
            paint.setTextSize(textSize);
        }
        paint.setTypeface(Typeface.SERIF);

        // A value of -1 (NO_WIDTH_LIMIT) means no width limit; any other value shrinks the font
        // until the text fits.
        if (maxWidth != CanvasRenderer.NO_WIDTH_LIMIT) {
            // When drawing, the limit is divided by the viewport scale before it is compared with
            // the measured width.
            float textWidth = (calcOnly ? maxWidth : maxWidth / viewport.getScale());
            // Shrinks the font one unit at a time until the text is narrower than the limit. The
            // returned size is the one left after shrinking.
            while (paint.measureText(text) >= textWidth) {
                paint.setTextSize(paint.getTextSize() - 1);
            }
        }
        float xCenter = 0;
        if (center) {
            xCenter = paint.measureText(text) / 2;
        }
        if (!calcOnly) {
            PointF pos = viewport.toScreen(x, y);
            canvas.drawText(text, pos.x - xCenter, pos.y + yLine, paint);
        }
        return paint.getTextSize();
    }

    private float drawColoredText(String text, int x, int y, Paint paint, int line, float textSize, boolean center, int maxWidth, boolean calcOnly) {
        float yLine = 1.4f * textSize * line;
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
        } else {
            paint.setTextSize(textSize);
        }
        paint.setTypeface(Typeface.SERIF);

        // Uses the same shrink-to-fit loop as drawTextAt.
        if (maxWidth != CanvasRenderer.NO_WIDTH_LIMIT) {
            float textWidth = (calcOnly ? maxWidth : maxWidth / viewport.getScale());
            while (paint.measureText(text) >= textWidth) {
                paint.setTextSize(paint.getTextSize() - 1);
            }
        }
        float xCenter = 0;
        if (center) {
            xCenter = paint.measureText(text) / 2;
        }
        if (!calcOnly) {
            PointF pos = viewport.toScreen(x, y);
            // Without a color table, the text is drawn in a single call using the paint's own
            // color.
            if (charColors == null || charColors.isEmpty()) {
                canvas.drawText(text, pos.x - xCenter, pos.y + yLine, paint);
            } else {
                for (int i = 0; i < text.length(); i++) {
                    // The table is indexed by line and then by character. It therefore needs a row
                    // for this line with at least as many cells as the text has characters.
                    // Afterwards the paint keeps the last character's color.
                    paint.setColor(charColors.get(line).get(i).getColor());
                    if (i == 0) {
                        canvas.drawText(String.valueOf(text.charAt(i)), pos.x - xCenter, pos.y + yLine, paint);
                    } else {
                        // Each character starts at the measured width of the text before it, so in
                        // "ab" the b starts at the width of "a".
                        canvas.drawText(String.valueOf(text.charAt(i)), pos.x - xCenter + paint.measureText(text.substring(0, i)), pos.y + yLine, paint);
                    }
                }
            }
        }
        return paint.getTextSize();
    }

    public void restoreCanvas() {
        this.canvas.restore();
    }

    /**
     * Clears the start and end points but not the current point.
     */
    public void clearTouch() {
        touchStart = null;
        touchEnd = null;
    }

    public PointF getTouchStart() {
        return touchStart;
    }

    public PointF getTouchEnd() {
        return touchEnd;
    }

    public void setTouchCurrent(float x, float y) {
        touchCurrent = new PointF(x, y);
    }

    public PointF getTouchCurrent() {
        return touchCurrent;
    }

    public boolean hasTouchStart() {
        return (touchStart != null);
    }

    public boolean hasTouchEnd() {
        return (touchEnd != null);
    }

    public long getTime() {
        return time;
    }

    public List<List<CharCell>> getCharColors() {
        return charColors;
    }

    public boolean isActive() {
        return active;
    }

    public int getLayer() {
        return layer;
    }

    /**
     * Unlike the drawText overloads, this goes through drawTextAt, so the size follows the screen
     * width and the default color comes from the app preferences.
     */
    public void drawPlainText(String text, int x, int y, Paint paint) {
        this.drawTextAt(text, x, y, paint, 0, CanvasRenderer.DEFAULT_TEXT_SIZE, false, CanvasRenderer.NO_WIDTH_LIMIT, false);
    }

    public void drawCenteredText(String text, int x, int y, Paint paint, int line, float textSize) {
        this.drawColoredText(text, x, y, paint, line, textSize, true, CanvasRenderer.NO_WIDTH_LIMIT, false);
    }

    public void setFastForward(boolean fastForward) {
        this.fastForward = fastForward;
    }

    public boolean isFastForward() {
        return fastForward;
    }

}
