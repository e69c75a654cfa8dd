/*
 * Moves the scene down off-screen. Over 10 frames, the vertical offset added to the scroll grows
 * from 0 to the screen height. Once done, the owner detaches the effect, clears its transition and
 * refreshes, and then the effect finishes.
 */
package com.solrodex.smap.scenario.core.transition;

import android.graphics.PointF;

import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.scenario.core.Tween;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;
import com.solrodex.smap.scenario.sorted.ScenarioNode;

public class DropTransition extends TransitionEffect
{
	private Tween timer;

	public DropTransition(ScenarioNode scene) {
		super(scene);
	}

	// アニメーション制御を開始します。
	private void startTimer(long time)
	{
		// The timer is created on the first render, so the animation starts from the first frame
		// actually drawn.
		timer = new Tween();
		timer.setTiming(time, Tween.framesToMillis(10));
		timer.setPositions(0, PrefKeys.height);
	}

	// アニメーションしながら描画します。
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
		if (timer.isFinished(time)) {
			if (getOwner() != null)
			{
				getOwner().detach(this);
				getOwner().setTransition(null);
				getOwner().refresh();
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
