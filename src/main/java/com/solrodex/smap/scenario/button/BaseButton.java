package com.solrodex.smap.scenario.button;

import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.scenario.core.button.ButtonItem;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;

/**
 * A button that occupies a rectangle. Subclasses draw it for a state through
 * {@link #drawAt(int, CanvasRenderer, PointF)}; hits are tested against the rectangle.
 */
public abstract class BaseButton extends ButtonItem {

	private Rect bounds = new Rect();

	/**
	 * Places the button.
	 * @param x left edge
	 * @param y top edge
	 * @param width width
	 * @param height height
	 */
	public void setBounds(int x, int y, int width, int height) {
		// Stores edges, not sizes: setBounds(10, 20, 30, 40) gives left 10, top 20, right 40,
		// bottom 60. A new Rect replaces the old one, so a Rect returned earlier by getBounds
		// keeps the old position.
		bounds = new Rect(x, y, x + width, y + height);
	}

	/**
	 * @return the rectangle of the button, with its right and bottom edges
	 */
	public Rect getBounds() {
		return bounds;
	}

	/**
	 * Draws the button in a state.
	 * @param state the state to draw
	 * @param renderer the frame to draw on
	 * @param offsetRef the offset to draw at, or null
	 */
	protected abstract void drawAt(int state, CanvasRenderer renderer, PointF offsetRef);

	/**
	 * @param x x of the point
	 * @param y y of the point
	 * @param offsetRef the offset the button is drawn at, or null
	 * @return true when the point lies on the rectangle moved by the offset, edges included
	 */
	protected boolean hitTest(float x, float y, PointF offsetRef) {
		float offsetX = offsetRef == null ? 0 : offsetRef.x;
		float offsetY = offsetRef == null ? 0 : offsetRef.y;
		// Edges count as inside, so with the example bounds a point at x 40 or y 60 still hits.
		return bounds.left + offsetX <= x && x <= bounds.right + offsetX
				&& bounds.top + offsetY <= y && y <= bounds.bottom + offsetY;
	}

	@Override
	public boolean contains(float x, float y) {
		// No offset is applied, so this tests the button at its own bounds.
		return hitTest(x, y, null);
	}

	@Override
	public boolean isHit(float x, float y, PointF offset) {
		return hitTest(x, y, offset);
	}

	@Override
	public void drawState(int state, CanvasRenderer renderer, PointF offset) {
		drawAt(state, renderer, offset);
	}

	@Override
	public void draw(CanvasRenderer renderer, PointF offset) {
		// Draws state 0, the normal state of ImageButton.
		drawAt(0, renderer, offset);
	}
}
