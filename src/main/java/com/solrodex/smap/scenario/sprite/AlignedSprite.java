/*
 * A bitmap sprite with a position, an alpha and an optional movement tween, drawn either shifted
 * by a scroll offset or by fixed offsets. place gives it a bitmap at an exact point or at an
 * alignment, and startMove then interpolates from the current position to a target over a count of
 * frames. Each tick advances the move and steps the alpha to fade in or out. Drawing skips a
 * sprite that lies wholly outside the display horizontally.
 */
package com.solrodex.smap.scenario.sprite;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.scenario.core.Tween;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;
import com.solrodex.smap.scenario.sorted.OrderedNode;

public class AlignedSprite extends OrderedNode
{
	private PointF position = null;
	private int alpha = 255;
	private Rect bounds = null;
	private Tween tween = null;
	private Bitmap bitmap = null;
	private boolean fadingOut = false;

	private int offsetX = 0;
	private int offsetY = 0;

	// 配置の基準を表す列挙型です。
	public enum Align
	{
		Center,
		Left,
		Right,
		Up,
		Down
	}

	public AlignedSprite(int index)
	{
		super(index);
	}

	private void placeAt(CanvasRenderer canvas, Point position, Bitmap bitmap, Rect bounds)
	{
		// The sprite owns its bitmap: the one held before is recycled when a new one is placed, so
		// callers must not use it afterwards.
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}

		this.bitmap = bitmap;
		this.position = new PointF(position.x, position.y);
		this.bounds = bounds;
	}

	// 既定位置に配置します。
	private void alignTo(CanvasRenderer canvas, Align alignment, Bitmap bitmap, Rect bounds)
	{
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}

		this.bitmap = bitmap;
		this.bounds = bounds;
		switch (alignment) {
		case Center:
			// Center sets x to half the leftover width, so 720 wide with a 320 wide area gives
			// 200. Left, Right, Up and Down put the sprite just outside that edge of the screen.
			position = new PointF(
					(PrefKeys.width - this.bounds.width()) / 2.0f, 0.0f);
			break;
		case Left:
			position = new PointF(this.bounds.width() * -1.0f, 0.0f);
			break;
		case Right:
			position = new PointF(PrefKeys.width, 0.0f);
			break;
		case Up:
			position = new PointF(0.0f, this.bounds.height() * -1.0f);
			break;
		case Down:
			position = new PointF(0.0f, PrefKeys.height);
			break;
		}
	}

	public PointF getPosition() {
		return this.position;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	// 移動を開始します。
	public void startMove(CanvasRenderer canvas, Point dest, int framesToCompletion)
	{
		tween = new Tween();
		tween.setTiming(canvas.getTime(), Tween.framesToMillis(framesToCompletion));
		// This reads position, so a place must come first. The target is stored as the tween's
		// corner, which tick reads back.
		PointF from = new PointF(position.x, position.y);
		PointF to = new PointF(dest.x, dest.y);
		tween.setFromTo(from, to);
	}

	// すぐに隠します。
	public void hide(CanvasRenderer canvas, Point dest, Bitmap buffer)
	{
		alpha = 0;
	}

	// いきなり画像をそこに配置します。
	public void place(CanvasRenderer canvas, Point dest, Bitmap buffer, Rect bounds)
	{
		placeAt(canvas, dest, buffer, bounds);
	}

	// 描画位置をスクロールして、画像を描画します。
	@Override
	public void drawScrolled(CanvasRenderer canvas, PointF scroll)
	{
		if (bitmap != null) {
			int x = (int) (position.x + scroll.x);
			int y = (int) (position.y + scroll.y);

			Paint paint = new Paint();
			paint.setAlpha(alpha);

			// Culling is horizontal only: the bitmap is drawn when any column overlaps 0 to the
			// display width, and y is never checked.
			if (x > -bitmap.getWidth() && AppPreferences.getInstance().getDisplayWidth() > x) {
				canvas.drawBitmap(bitmap, x, y, paint);
			}
		}
	}

	// アライメントを指定して配置します。
	public void place(CanvasRenderer canvas, Align alignment, Bitmap bitmap, Rect bounds) {
		alignTo(canvas, alignment, bitmap, bounds);
	}

	// 移動が終わったかどうか判定します。
	public boolean isMoveDone(long currentTime)
	{
		return tween == null ? true : tween.isFinished(currentTime);
	}

	// 移動を処理して、画像を更新します。
	@Override
	public boolean tick(CanvasRenderer canvas)
	{
		if (bitmap != null) {
			if (tween != null) {
				// getCorner gives the interpolated point, because startMove stored both endpoints
				// as rectangle corners.
				position = tween.getCorner(canvas.getTime());
			}

			// フェードイン・フェードアウトの処理です。
			if (alpha < 255 && fadingOut == false) {
				// Fading in from 0 takes 9 ticks, with the last step clamped to 255.
				alpha += 30;
				if (alpha >= 255) alpha = 255;
			} else if (alpha > 0 && fadingOut == true) {
				// Fading out speeds up below 140: from 255 it drops 15 per tick for 7 ticks, then
				// 30 per tick, and reaches 0 on the 12th.
				alpha -= 15;
				if (alpha < 140) alpha -= 15;
				if (alpha < 0) alpha = 0;
			}
		}

		return false;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	// 設定された位置に画像を配置します。
	public void draw(CanvasRenderer canvas)
	{
		if (bitmap != null) {
			int x = (int) (position.x - offsetX);
			int y = (int) (position.y - offsetY);

			Paint paint = new Paint();
			paint.setAlpha(alpha);

			if (x > -bitmap.getWidth() && AppPreferences.getInstance().getDisplayWidth() > x) {
				canvas.drawBitmap(bitmap, x, y, paint);
			}
		}
	}

	// フェードアウトします。
	public void fadeOut(CanvasRenderer canvas,
			Point position,
			Bitmap bitmap)
	{
		// Starting from full opacity means every fade-out runs its full 12 ticks.
		alpha = 255;
		fadingOut = true;
	}

	// リソースを開放します。
	@Override
	public void release()
    {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        position = null;
        bounds = null;
        tween = null;
        alpha = 255;
        fadingOut = false;

        System.gc();
    }
}
