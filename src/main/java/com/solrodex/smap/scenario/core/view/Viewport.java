package com.solrodex.smap.scenario.core.view;

import android.graphics.PointF;

/**
 * Maps the scenario's window coordinates to the pixels of the screen and back. The window is
 * scaled evenly so that it fits the screen.
 */
public class Viewport implements ScaleListener {

	private int screenWidth = 0;
	private int screenHeight = 0;
	private int windowWidth = 0;
	private int windowHeight = 0;

	/**
	 * @param width screen width in pixels
	 * @param height screen height in pixels
	 */
	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * @param width width of the scenario window
	 * @param height height of the scenario window
	 */
	public void setWindowSize(int width, int height) {
		windowWidth = width;
		windowHeight = height;
	}

	/**
	 * @return screen pixels per window unit; 1 until both sizes are set
	 */
	@Override
	public float getScale() {
		// Any unset or non-positive size gives 1, so convertPoint never divides by zero.
		if (windowWidth <= 0 || windowHeight <= 0 || screenWidth <= 0 || screenHeight <= 0) {
			return 1.0f;
		}
		// Example: a 640x960 window on a 1080x1920 screen gives min(1.6875, 2.0) = 1.6875. The
		// window fills the width and is 1620 pixels high, leaving 300 pixels spare.
		return Math.min(1.0f * screenWidth / windowWidth, 1.0f * screenHeight / windowHeight);
	}

	/**
	 * Maps a window point to the screen.
	 * @param x window x
	 * @param y window y
	 * @return the screen point
	 */
	public PointF toScreen(int x, int y) {
		float scale = getScale();
		// Only scaled: no offset is added, so the window and screen origins coincide.
		return new PointF(x * scale, y * scale);
	}

	/**
	 * Maps a screen point (e.g. a touch on the view) to the window.
	 * @param x screen x
	 * @param y screen y
	 * @return the window point
	 */
	public PointF convertPoint(float x, float y) {
		float scale = getScale();
		// The exact inverse of toScreen for the same sizes.
		return new PointF(x / scale, y / scale);
	}
}
