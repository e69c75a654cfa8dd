/*
 * Interpolates a rectangle linearly over a time window, with an optional count of extra calls that
 * hold the animation before it reports the end. Callers set the start time and duration with
 * setTiming and the endpoints with setPositions, setFromTo or setRects, then poll it with the
 * current time. setFromTo stores each point as the right-bottom corner of a rectangle anchored at
 * the origin, so getCorner yields the interpolated point.
 */
package com.solrodex.smap.scenario.core;

import android.graphics.PointF;
import android.graphics.RectF;

public class Tween {  	
	private long _start = 0;
	private long _finish = 0;
	private int _frames = 0;
	private RectF _from = null;
	private RectF _to = null;
    
	// 移動を補間しながら時間の経過を判断します。
	private float interpolate(long originTime,
			long currentTime,
			long destinationTime,
			float origin, float destination)
	{
		if (hasElapsed(originTime, currentTime, destinationTime))
		{
			return destination;
		}
		else
		{
			// The value is a linear blend by the elapsed fraction of the duration: start 1000,
			// duration 166, from 0 to 800 at time 1083 gives 0 + 800 * 83 / 166 = 400.
			return origin + (destination - origin) * (currentTime - originTime) / destinationTime;
		}
	}
	
	// フレーム数をミリ秒にします。
	public static long framesToMillis(long time)
    {
    	// Frames are counted at 60 per second, so 10 frames gives floor(166.67) = 166 ms.
    	return (long) Math.floor(1000.0f * time / 60.0f);
    }
	
	// 指定したミリ秒が経ったかどうかを判定します。
	private boolean hasElapsed(long originTime,
			long currentTime,
			long destinationTime)
	{
		// The window has elapsed when the duration is zero or the time is past start plus
		// duration; landing exactly on the end still counts as running.
		boolean elapsed = destinationTime != 0
				&& originTime + destinationTime >= currentTime ? false : true;
		// While delay frames remain, each call that would report the end uses up one frame and
		// reports still running instead.
		if (elapsed && _frames > 0)
		{
			_frames --;
			elapsed = false;
		}
		return elapsed;
	}
	
	// フレームを追加して、遅延させます。
	public void addDelay(int frames) {
		this._frames += frames;
	}
	
	// 始点と終点を設定します。
	public void setPositions(int origin, int destination)
	{
		setFromTo(new PointF(origin, 0), new PointF(destination, 0));
	}
	
	// 時間を設定します。
	public void setTiming(long origin, long totalDuration)
	{
		_start = origin;
		_finish = totalDuration;
	}

	// 四角形を設定します。
	public void setFromTo(PointF origin, PointF destination)
	{
		_from = new RectF(0, 0, origin.x, origin.y);
		_to = new RectF(0, 0, destination.x, destination.y);
	}
	
	// 四角形を設定します。
	public void setRects(RectF origin, RectF destination)
	{
		_from = new RectF(origin);
		_to = new RectF(destination);
	}
	
	// 終了を検知します。
	public boolean isFinished(long currentTime) {
		return hasElapsed(_start, currentTime, _finish);
	}
	
	// アニメーションを考慮に入れて、四角形を取得します。
	public RectF getRect(long currentTime)
	{
		RectF rect = null;
		if (isFinished(currentTime))
		{
			rect = new RectF(_to);
		}
		else
		{
			float left = interpolate(_start, currentTime, _finish, _from.left, _to.left);
			float top = interpolate(_start, currentTime, _finish, _from.top, _to.top);
			float right = interpolate(_start, currentTime, _finish, _from.right, _to.right);
			float bottom = interpolate(_start, currentTime, _finish, _from.bottom, _to.bottom);
			rect = new RectF(left, top, right, bottom);
		}
		return rect;
	}
	
	// アニメーションを考慮に入れて、対角線上の点を取得します。
	public PointF getCorner(long currentTime)
	{
		RectF rect = getRect(currentTime);
		
		return new PointF(rect.right, rect.bottom);
	}

	// アニメーションを考慮に入れて、右端の位置を取得します。
	public int getRight(long currentTime) {
		return (int) getRect(currentTime).right;
	}  	
}
