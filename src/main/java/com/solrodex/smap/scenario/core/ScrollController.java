/*
 * Turns touch input read from a CanvasRenderer into a clamped scroll offset with drag and fling
 * behaviour, driven by calling update once per frame. It keeps two positions: scrollPosition is
 * committed at each touch end, and displayPosition is the live one shown while a finger drags.
 * Each update first hands the listener the previous call's negated displayPosition. It then
 * handles touch start, drag and touch end, applies momentum, and finally clamps both positions
 * into 0..maxX and 0..maxY. The listener gets onRelease when a touch starts outside bounds or a
 * drag stops looking like a tap.
 */
package com.solrodex.smap.scenario.core;

import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;

/**
 * スクロールを制御するクラスです。
 */
public class ScrollController {
	/**
	 * Canvas time of the last touch start inside bounds, used both for the tap timeout and for the
	 * fling speed.
	 */
	private long touchTime = 0L;
	/**
	 * Hit area for touch starts, which covers the configured screen size until setBounds replaces
	 * it.
	 */
	private Rect bounds = new Rect (0, 0, PrefKeys.width, PrefKeys.height);
        
	private PointF touchStart;   	
	private PointF scrollPosition = new PointF(0.0f,0.0f);
	private PointF displayPosition = new PointF(0.0f,0.0f);
	/**
	 * Touch start point while a finger is down; null means no drag is in progress, which switches
	 * update to momentum.
	 */
	private PointF lastPoint = null;
	/**
	 * Step added to both positions on each update after release, shrunk by 0.8 every time.
	 */
	private PointF velocity = new PointF(0.0f, 0.0f);

	/**
	 * Upper scroll limits; while they are zero, both axes stay pinned at 0.
	 */
	private int maxY = 0;
	private int maxX = 0;
    private PointF snapTarget = null;
        
	// 外部から受け取った点が領域に入っているか？
	private boolean isInside(float x, float y)
	{
		return bounds.left <= x && x <= bounds.right && bounds.top <= y
				&& y <= bounds.bottom;
	}
	
	// 読み取り専用のオフセット位置です。
	public PointF getOffset() {
		// The position is negated so callers can add it straight to drawing coordinates, and
		// returned as a new object so they cannot move the internal position.
		return new PointF(displayPosition.x * -1.0f, displayPosition.y * -1.0f);
	}
 
    public void setLimits(int maxX, int maxY) {
		this.maxX = maxX;
		this.maxY = maxY;
	}

    // 位置を手動でリセットします。
    public void reset(PointF targetPosition) {
		// Copies are taken so later changes to targetPosition do not leak in; any drag and
		// momentum are cancelled, and the next update still clamps the result.
		scrollPosition = new PointF(targetPosition.x, targetPosition.y);
		displayPosition = new PointF(targetPosition.x, targetPosition.y);
	    lastPoint = null;
		velocity = new PointF(0.0f, 0.0f);
	    snapTarget = null;
	}
	
	// 領域を設定します。
	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}
	
    // 現在のキャンバス状態から位置を推定します。
	// 内部では、この実装はスクロールするものとする。
	public void update(CanvasRenderer canvas, MotionListener listener) {
		this.update(canvas, listener, true);
	}

	// 現在のキャンバス状態から位置を推定します。
	public void update(CanvasRenderer canvas, MotionListener listener, boolean doesScroll) 
	{
		PointF currentPoint = canvas.getTouchCurrent();
		if (listener != null) {
			if (doesScroll) {
				// This uses displayPosition from the previous call, because the touch handling
				// below runs after it.
				listener.scrollBy(
						canvas,
						new PointF(-displayPosition.x, -displayPosition.y));
			} else {
				listener.update(canvas);
			}
		}
		
		// タッチの検知
        if (canvas.hasTouchStart())
        {
        	if (isInside(currentPoint.x, currentPoint.y))
        	{
            	this.touchTime = canvas.getTime();
        		lastPoint = canvas.getTouchStart();
	        	// A new drag restarts the live position from the committed one, so it begins where
	        	// the last gesture settled.
	        	displayPosition.x = scrollPosition.x;
	        	displayPosition.y = scrollPosition.y;
	        	touchStart = new PointF(currentPoint.x, currentPoint.y);
            } else {
            	if (listener != null) listener.onRelease();
            }
		}
		
		if (lastPoint != null)
		{
			// The live position follows the finger without moving the committed one: committed 100
			// with the finger 40 px left of its start gives 140.
			displayPosition.x = scrollPosition.x - (currentPoint.x - lastPoint.x);
			displayPosition.y = scrollPosition.y - (currentPoint.y - lastPoint.y);
			// A move over 30 px on either axis, or a hold over 500 time units, means the gesture
			// is no longer a tap, so the listener is released.
			if (Math.abs(currentPoint.x - lastPoint.x) > 30.0f || Math.abs(currentPoint.y - lastPoint.y) > 30.0f || canvas.getTime() - touchTime > 500) {
				if (listener != null) listener.onRelease();
			}
		}

        if (canvas.hasTouchEnd())
        {
        	if (lastPoint != null)
        	{
	            scrollPosition.x -= (currentPoint.x - lastPoint.x);
	            scrollPosition.y -= (currentPoint.y - lastPoint.y);
	            
	            // Fling speed comes from the whole gesture: dragging 100 px left over 200 ms gives
	            // 100 * 1000 / 200 * 0.1 = 50 per update. A zero elapse keeps the raw distance.
	            float x = -(currentPoint.x - touchStart.x);
	            float y = -(currentPoint.y - touchStart.y);
	            long elapse = canvas.getTime() - touchTime;
	            if (elapse != 0) {
	            	x = x * 1000.0f / elapse * 0.1f;
	            	y = y * 1000.0f / elapse * 0.1f;
	            }
	            velocity = new PointF(x, y);
        	}
            lastPoint = null;
            snapTarget = null;
        }

        if (null == lastPoint)
        {
            if (snapTarget != null) {
	            scrollPosition.x += (snapTarget.x - scrollPosition.x) / 8.0f;
	            scrollPosition.y += (snapTarget.y - scrollPosition.y) / 8.0f;
	            displayPosition.x += (snapTarget.x - displayPosition.x) / 8.0f;
	            displayPosition.y += (snapTarget.y - displayPosition.y) / 8.0f;
	            velocity.x *= 0.0f;
	            velocity.y *= 0.0f;
	            if (scrollPosition.x == snapTarget.x && scrollPosition.y == snapTarget.y
	            		&& displayPosition.x == snapTarget.x && displayPosition.y == snapTarget.y) {
	            	snapTarget = null;
	            }
            } else {
	            scrollPosition.x += velocity.x;
	            scrollPosition.y += velocity.y;
	            displayPosition.x += velocity.x;
	            displayPosition.y += velocity.y;
	            // The fling decays geometrically, 50, 40, 32 and so on, so it fades out over a few
	            // frames.
	            velocity.x *= 0.8;
	            velocity.y *= 0.8;
            }
            
            // NaN would pass through the clamps below unchanged, since every comparison with it is
            // false, so it is reset to the origin here.
            if (Float.isNaN(displayPosition.x) || Float.isNaN(displayPosition.y)) {
            	displayPosition.x = 0.0f;
            	displayPosition.y = 0.0f;
            }
        }

		// Both positions are clamped on every call, so a drag or fling past an edge stops there;
		// the velocity itself just keeps decaying.
		displayPosition.x = displayPosition.x < 0.0f ? 0.0f : displayPosition.x;
		displayPosition.x = displayPosition.x > maxX ? maxX : displayPosition.x;
		scrollPosition.x = scrollPosition.x < 0.0f ? 0.0f : scrollPosition.x;
		scrollPosition.x = scrollPosition.x > maxX ? maxX : scrollPosition.x;
		displayPosition.y = displayPosition.y < 0.0f ? 0.0f : displayPosition.y;
		displayPosition.y = displayPosition.y > maxY ? maxY : displayPosition.y;
		scrollPosition.y = scrollPosition.y < 0.0f ? 0.0f : scrollPosition.y;
		scrollPosition.y = scrollPosition.y > maxY ? maxY : scrollPosition.y;
	}
}
