package com.solrodex.smap.scenario.core.transition;

import android.graphics.PointF;

import com.solrodex.smap.scenario.core.view.CanvasRenderer;
import com.solrodex.smap.scenario.sorted.ScenarioNode;

/**
 * Base of the transitions that move a scene in or out. While a scene carries a transition
 * ({@link ScenarioNode#setTransition}), the scene manager draws the scene through
 * {@link #render(CanvasRenderer, PointF)}; subclasses move the offset over time and, when done,
 * take themselves off the scene and call {@link #finish()}.
 */
public abstract class TransitionEffect {

	/**
	 * The scene this transition moves.
	 */
	private ScenarioNode owner;

	/**
	 * @param scene the scene this transition moves
	 */
	public TransitionEffect(ScenarioNode scene) {
		this.owner = scene;
	}

	/**
	 * Draws the scene at the given offset.
	 * @param canvas the frame to draw on
	 * @param offset the offset to draw the scene at
	 */
	public void render(CanvasRenderer canvas, PointF offset) {
		// owner is null after finish(), so from then on a scene still holding this transition is
		// not drawn at all.
		if (owner != null) {
			owner.draw(canvas, offset);
		}
	}

	/**
	 * @return true when the scene takes no input while the transition runs; the base does not
	 *         block input
	 */
	public boolean isModal() {
		// A subclass returning true keeps SceneManager.updateScene from updating the scene while
		// it runs.
		return false;
	}

	/**
	 * @return the scene this transition moves
	 */
	public ScenarioNode getOwner() {
		return owner;
	}

	/**
	 * Ends the transition: it lets go of its scene and draws nothing more.
	 */
	public void finish() {
		// getOwner() also returns null from here on.
		owner = null;
	}
}
