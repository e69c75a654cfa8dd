/*
 * Moves the activity's tap label through a fixed chain: when fadeInAnim ends, holdAnim starts, and
 * when holdAnim ends, fadeOutAnim starts. Each step reuses animation objects and a listener held
 * by the activity, and the last step hides the label.
 */
package com.solrodex.smap;

import android.view.View;
import android.view.animation.Animation;

class PhotoEnlargeAnimationListener implements Animation.AnimationListener {
	final PhotoEnlargeActivity activity;

	PhotoEnlargeAnimationListener(PhotoEnlargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hiding the label stops the chain. Any end event that arrives after visibility is GONE
		// returns here without starting another animation.
		if (activity.tapLabel.getVisibility() == View.GONE) {
			//看板がもう無い
			return;
		}

		// アニメーション終了時の処理
		if (animation.equals(activity.fadeInAnim)) {
			// 出現アニメーション終了時
			activity.logDebug("endAnime  : mAppeAnime");

			// リスナー割り当て後、待機アニメーション開始
			activity.holdAnim.setAnimationListener(activity.fadeListener);
			// activity.fadeListener is attached before the start call so that the end of the hold
			// animation is reported to that listener.
			activity.tapLabel.startAnimation(activity.holdAnim);
			activity.logDebug("startAnime: mWaitAnime");

		} else if (animation.equals(activity.holdAnim)) {
			// 待機アニメーション終了時

			// リスナー割り当て後、消失アニメーション開始
			activity.logDebug("endAnime  : mWaitAnime");
			activity.fadeOutAnim.setAnimationListener(activity.fadeListener);
			activity.tapLabel.startAnimation(activity.fadeOutAnim);
			activity.logDebug("startAnime: mDisaAnime");

		} else if (animation.equals(activity.fadeOutAnim)) {
			// 消失アニメーション終了時
			activity.logDebug("endAnime  : mDisaAnime");
			activity.tapLabel.setVisibility(View.GONE);

		} else {
			activity.logDebug("endAnime  : unknown " + animation.toString());
			// An end event from an animation other than the three known ones also hides the label
			// and ends the sequence.
			activity.tapLabel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
