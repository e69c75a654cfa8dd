package com.solrodex.smap;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.debug.DebugOverlay;

/**
 * Gesture detection listener implementation.
 */
final class GestureHandler implements GestureDetector.OnGestureListener {

	final BaseActivity activity;
	
	GestureHandler(final BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		;
	}

	/**
	 * In debug mode, a swipe from the left edge to past a third of the screen opens the debug overlay.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// e1 can be null, so the check guards the edge test.
		if (e1 != null) {
			if (activity.resourceHelper.isDebug()) {
				// The start must be within the leftmost tenth and the end past a third; on a 720
				// px display that means x at or below 72 and x at or above 240.
				if (e1.getX() <= SgpUtility.getDisplayWidth(activity.context) / 10 && e2.getX() >= SgpUtility.getDisplayWidth(activity.context) / 3) {
					DebugOverlay.getInstance(activity).show();
					activity.logDebug("start debugUtils");
					// Returning false here marks the scroll as not consumed once the overlay has
					// been opened.
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}
