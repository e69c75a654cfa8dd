package com.solrodex.smap.scenario.core.button;

import android.graphics.PointF;

import com.solrodex.smap.scenario.core.view.CanvasRenderer;
import com.solrodex.smap.scenario.sorted.ScenarioNode;

/**
 * A button held in a {@link com.solrodex.smap.scenario.core.view.ButtonGroup}, known there by
 * its id. It is hit-tested against touch points and drawn plain or in a given state.
 */
public abstract class ButtonItem extends ScenarioNode {

	/**
	 * Stays -1 until setId is called.
	 */
	private int id = -1;

	/**
	 * @return the id the button group knows this button by
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id the button group knows this button by
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param x x of the point, already moved by the group's offset
	 * @param y y of the point, already moved by the group's offset
	 * @return true when the point lies on the button
	 */
	public abstract boolean contains(float x, float y);

	/**
	 * @param x x of the point
	 * @param y y of the point
	 * @param offset the offset the button is drawn at
	 * @return true when the point lies on the button drawn at that offset
	 */
	public abstract boolean isHit(float x, float y, PointF offset);

	/**
	 * Draws the button in a state.
	 * @param state the state to draw (0 normal, 1 pressed)
	 * @param renderer the frame to draw on
	 * @param offset the offset to draw at
	 */
	public abstract void drawState(int state, CanvasRenderer renderer, PointF offset);
}
