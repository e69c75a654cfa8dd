/*
 * Slides the scene up into place. Over 10 frames (166 ms), the vertical offset added to the scroll
 * shrinks from the screen height to 0. When it ends, the owner's transition is cleared and the
 * effect finishes.
 */
package com.solrodex.smap.scenario.core.transition;

import android.graphics.PointF;

import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.scenario.core.Tween;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;
import com.solrodex.smap.scenario.sorted.ScenarioNode;

public class SlideTransition extends TransitionEffect
{
	private Tween timer;

	public SlideTransition(ScenarioNode scene) {
		super(scene);
	}

	/**
	 * The timer is created on the first render, so timing starts from that frame's canvas time.
	 */
	private void startTimer(long time)
	{
		timer = new Tween();
		timer.setTiming(time, Tween.framesToMillis(10));
		timer.setPositions(PrefKeys.height, 0);
	}

	@Override
	public void render(CanvasRenderer canvas, PointF scroll)
    {
		long time = canvas.getTime();

		if (timer == null)
		{
			startTimer(time);
		}

		timer.getRight(time);

		super.render(canvas, new PointF(scroll.x, scroll.y + timer.getRight(time)));

		// アニメーションが完了したらイベントを切り替えます。
		if (timer.isFinished(time))
		{
			if (getOwner() != null)
			{
				getOwner().setTransition(null);
			}
			finish();
		}
    }

	// このエフェクトはモーダルです。
	@Override
	public boolean isModal() {
		return true;
	}
}
