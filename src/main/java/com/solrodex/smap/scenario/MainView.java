/*
 * Draws the prologue on a SurfaceView from a render thread that surfaceCreated starts and
 * surfaceDestroyed stops by clearing renderThread and joining it. Each frame locks the canvas and
 * builds a CanvasRenderer carrying the touch state that onTouchEvent left in volatile fields, plus
 * the colors and fast-forward flag of the previous frame. The frame goes to the FooterMenu, the
 * SceneManager updates only when the menu returns true, then both draw and the canvas is posted.
 * Press, release and long-touch flags are each consumed by one frame; LongTouchRunnable sets the
 * long-touch flag after the threshold.
 */
package com.solrodex.smap.scenario;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.bookmark.MessageWindow;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;
import com.solrodex.smap.scenario.core.view.PrologueImageLoader;
import com.solrodex.smap.scenario.core.view.PrologueSettings;
import com.solrodex.smap.scenario.core.view.SceneManager;
import com.solrodex.smap.scenario.core.view.Viewport;

/**
 * メインゲームビューの実装。
 *
 * <p> プロローグ再生画面のため、SurfaceView の一部機能のみをオーバーライドしている：
 * <ul>
 * <li>{@link SurfaceHolder.Callback#surfaceCreated} - レンダリングスレッドを生成</li>
 * <li>{@link SurfaceHolder.Callback#surfaceChanged} - 空実装</li>
 * <li>{@link SurfaceHolder.Callback#surfaceDestroyed} - スレッドのクリーンアップ</li>
 * <li>{@link Runnable#run} - フレームベースのレンダリングループ（毎フレーム 1ms スリープ）</li>
 * <li>{@link #onTouchEvent} - タッチ座標変換とロングタッチ計測</li>
 * </ul>
 * </p>
 *
 * <p> レンダリングループでは、タッチ処理、インプットコントローラ、
 * シーンマネージャを経由して各シーンを描画し、
 * Canvas に転写する。</p>
 */
public class MainView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Maps raw touch coordinates into scene coordinates; sized from the display size in
     * AppPreferences, which must be set before this view is built.
     */
    private Viewport viewport = null;

    // The touch fields are written on the UI thread and read and cleared on the render thread.
    volatile boolean longTouch = false;
    /**
     * Time of the current press from PrologueSettings.getCurrentTime, or 0 when no press is held;
     * LongTouchRunnable ignores 0.
     */
    volatile long touchStartTime = 0;
    private volatile float downX = 0.0F;
    private volatile float downY = 0.0F;
    private volatile float moveX = 0.0F;
    private volatile float moveY = 0.0F;
    private volatile float upX = 0.0F;
    private volatile float upY = 0.0F;
    /**
     * Set on DOWN and cleared by the render loop once a frame takes the point, so each press is
     * seen once.
     */
    private volatile boolean pendingDown = false;
    /**
     * Set before the render thread starts, so that thread sees it; it is read only when no
     * SceneManager exists yet.
     */
    private boolean needsScenarioInit = false;
    private volatile boolean pendingUp = false;
    /**
     * Layer value reported by the last frame; when nonzero, the next frame's current touch point
     * is sent as (0, 0). Used only on the render thread.
     */
    private int scrollDelta = 0;

    /**
     * Previous frame, the source of the carried-over character colors and fast-forward flag.
     */
    private CanvasRenderer lastFrame = new CanvasRenderer();
    /**
     * Created on the thread that builds the view, so longTouchTask runs on that thread's looper.
     */
    private Handler handler = new Handler();

    private Runnable longTouchTask = new LongTouchRunnable(this);
    /**
     * Built lazily in the render loop's first frame, around the SceneManager.
     */
    private FooterMenu controller = null;
    private SceneManager renderer = null;
    /**
     * Also the stop signal: the loop exits once this is null.
     */
    private volatile Thread renderThread = null;

    private SurfaceHolder holder = null;

    /**
     * Used both as the post delay and as the duration LongTouchRunnable requires, in milliseconds.
     */
    int longTouchThresholdMs = 1500;

    /**
     * コンストラクタ。
     *
     * @param context アプリケーションコンテキスト
     */
    public MainView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * XML レイアウトからの初期化用コンストラクタ。
     *
     * @param context アプリケーションコンテキスト
     * @param attrs XML 属性セット
     */
    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * スタイル付きコンストラクタ。
     *
     * @param context アプリケーションコンテキスト
     * @param attrs XML 属性セット
     * @param defStyle デフォルトスタイル
     */
    public MainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * 共通初期化処理。ビューポートスケーリングとサーフェスコールバックを設定する。
     *
     * @param context アプリケーションコンテキスト
     */
    private void initialize(Context context) {
        // Only the stores load here; the display size is an in-memory value that StartActivity
        // sets before inflating the layout.
        AppPreferences preferences = AppPreferences.initialize(context.getApplicationContext());
        viewport = new Viewport();
        viewport.setScreenSize(preferences.getDisplayWidth(), preferences.getDisplayHeight());
        viewport.setWindowSize(preferences.getDisplayWidth(), preferences.getDisplayHeight());
        PrologueImageLoader.getInstance().setListener(viewport);
        holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * ビューがアイドル状態（セーブスロットやオーバーレイが閉じられている）かを判定する。
     *
     * @return アイドル状態なら {@code true}
     */
    public boolean isIdle() {
        // True only when both calls return false; closeOverlay is called only after closeSaveSlot
        // returned false.
        return !controller.closeSaveSlot() && !controller.closeOverlay();
    }

    /**
     * タッチイベントを処理する。座標変換を行い、DOWN と UP でロングタッチの計測を開始/リセットする。
     *
     * @param event タッチイベント
     *
     * @return 常に {@code true}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF pos = viewport.convertPoint(event.getX(), event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            // The current point follows DOWN, MOVE and UP alike, so it also holds the press and
            // release positions.
            moveX = pos.x;
            moveY = pos.y;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = pos.x;
            downY = pos.y;
            pendingDown = true;
            touchStartTime = PrologueSettings.getCurrentTime();
            longTouch = false;
            if (handler != null) {
                // Any check from an earlier press is removed first, so one check at most is
                // pending per press.
                handler.removeCallbacks(longTouchTask);
            }
            handler.postDelayed(longTouchTask, longTouchThresholdMs);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = pos.x;
            upY = pos.y;
            pendingUp = true;
            if (handler != null) {
                handler.removeCallbacks(longTouchTask);
            }
            // With the start time at 0, a check that runs later cannot mark a long touch for this
            // released press.
            touchStartTime = 0;
            longTouch = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

        }
        return true;
    }

    /**
     * レンダリングループ。毎フレーム 1msの sleep をかける。
     *
     * <p>各フレームで CanvasRenderer を生成し、前フレームの状態をコピーした後、
     * タッチデータ、コントローラの入力、シーンマネージャの描画を順に実行する。</p>
     *
     * <p>スレッドが停止された場合（{@code renderThread = null}）はループを終了する。</p>
     *
     * @see #surfaceCreated(SurfaceHolder)
     * @see #surfaceDestroyed(SurfaceHolder)
     * @see #onTouchEvent(MotionEvent)
     */
    @Override
    public void run() {
        while (true) {
            // surfaceDestroyed clears renderThread, and this check is how the loop stops.
            if (renderThread == null) break;
            // lockCanvas can return null when the surface is not ready; the loop then leaves at
            // the null check further down.
            Canvas canvas = holder.lockCanvas();
            // Made once, on the first frame, with a MessageWindow scene that is flagged to reset
            // when the surface was just created.
            if (renderer == null) {
                renderer = new SceneManager();
                MessageWindow scene = new MessageWindow();
                if (needsScenarioInit) {
                    scene.setResetPending(true);
                    needsScenarioInit = false;
                }
                renderer.pushScene(scene);

            }
            CanvasRenderer frame = new CanvasRenderer();
            if (lastFrame.getCharColors() != null) {
                // 前フレームの文字色を引き継ぐ
                frame.setCharColors(lastFrame.getCharColors());
            }
            frame.setCanvas(canvas);
            frame.setViewport(viewport);
            frame.setFastForward(lastFrame.isFastForward());
            if (controller == null) {
                controller = new FooterMenu(renderer);
            }
            if (canvas == null) break;
            canvas.drawColor(Color.BLACK);
            // Each pending point is copied into this frame and its flag cleared, so later frames
            // do not see it again.
            if (pendingDown) {
                pendingDown = false;
                frame.setTouchStart(downX, downY);
            }
            if (pendingUp) {
                pendingUp = false;
                frame.setTouchEnd(upX, upY);
            }
            // The start time goes into the frame before being zeroed, and the long-touch flag
            // reaches one frame only, so a held press reports a long touch once.
            frame.setActive(longTouch);
            frame.setLastTime(touchStartTime);
            if (longTouch) {
                longTouch = false;
                touchStartTime = 0;
            }
            // After a frame reported a layer, the current point is sent as (0, 0) once and the
            // stored move point is cleared.
            if (scrollDelta == 0) {
                frame.setTouchCurrent(moveX, moveY);
            } else {
                moveX = 0;
                moveY = 0;
                frame.setTouchCurrent(moveX, moveY);
                scrollDelta = 0;
            }

            // Frame time in milliseconds from the monotonic nanosecond clock.
            frame.setTime(System.nanoTime() / 1000000);

            // The footer menu sees the frame first; the scenes update only when it returns true.
            boolean handled = controller.onTouch(frame);
            if (handled) {
                if (renderer == null) {
                    renderer = new SceneManager();
                    renderer.pushScene(new MessageWindow());
                }
                renderer.updateScene(frame);
            } else {
                pendingDown = false;
                pendingUp = false;
            }

            if (frame.getLayer() != 0) {
                scrollDelta = frame.getLayer();
            }

            // Scenes draw first and the menu after, so the menu appears on top.
            renderer.drawScene(frame, new PointF(0.0F, 0.0F));
            controller.draw(frame, new PointF(0.0F, 0.0F));

            holder.unlockCanvasAndPost(canvas);

            // Kept so the next frame can inherit its colors and fast-forward flag.
            lastFrame = frame;

            // Short pause each frame; an interrupt is ignored and the loop carries on.
            try { Thread.sleep(1); }
            catch (Exception ignore){
                // 何もしない
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * サーフェス生成時にレンダリングスレッドを起動する。
     *
     * @param holder サーフェスホルダー
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Assigned before start so the new thread's first null check passes.
        renderThread = new Thread(this);
        needsScenarioInit = true;
        renderThread.start();
    }

    /**
     * サーフェス破棄時にレンダリングスレッドをクリアし、その終了を待つ。
     *
     * @param holder サーフェスホルダー
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Copied so the join below still has the thread after the field is cleared.
        Thread thread = renderThread;
        renderThread = null;
        // The surface is gone once this returns, and the next surfaceCreated starts a new thread,
        // so the old one must have left its loop first.
        if (thread != null) {
            try { thread.join(); }
            catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        }
    }
}
