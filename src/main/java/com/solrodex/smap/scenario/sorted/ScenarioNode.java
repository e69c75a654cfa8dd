package com.solrodex.smap.scenario.sorted;

import android.graphics.PointF;

import com.solrodex.smap.scenario.core.ListNode;
import com.solrodex.smap.scenario.core.NodeLinks;
import com.solrodex.smap.scenario.core.transition.TransitionEffect;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;

/**
 * Base of everything the scenario screen holds in its lists: scenes, sprites, effects and
 * buttons. Each frame a node is updated, then drawn. A node may carry a
 * {@link TransitionEffect}; while it does, the transition draws the node (slides it in, drops
 * it out).
 */
public abstract class ScenarioNode extends ListNode {

	/**
	 * Something a scene waits on before it can be shown.
	 */
	public interface Source {
		/**
		 * @return true once the source can be used
		 */
		boolean isReady();
	}

	/**
	 * The transition that currently draws this node, or null.
	 */
	private TransitionEffect transition = null;

	/**
	 * Draws the node at the given offset. The base draws it through
	 * {@link #drawScrolled(CanvasRenderer, PointF)}.
	 * @param renderer the frame to draw on
	 * @param offset the offset to draw at
	 */
	public void draw(CanvasRenderer renderer, PointF offset) {
		// A subclass may override either draw or drawScrolled. With neither overridden, nothing is
		// drawn.
		drawScrolled(renderer, offset);
	}

	/**
	 * Draws the node moved by a scroll offset. The base draws nothing.
	 * @param renderer the frame to draw on
	 * @param scroll the scroll offset
	 */
	public void drawScrolled(CanvasRenderer renderer, PointF scroll) {
	}

	/**
	 * Runs the node's work for one frame. The base runs {@link #tick(CanvasRenderer)}.
	 * @param renderer the current frame
	 * @return the result of tick
	 */
	public boolean update(CanvasRenderer renderer) {
		// Subclasses that only animate override tick and leave update as it is.
		return tick(renderer);
	}

	/**
	 * Advances the node's animation by one frame. The base does nothing.
	 * @param renderer the current frame
	 * @return false
	 */
	public boolean tick(CanvasRenderer renderer) {
		return false;
	}

	/**
	 * Handles the touches of a frame before the scenes are updated.
	 * @param renderer the current frame
	 * @return true when the touches may go on to the scenes; the base always lets them through
	 */
	public boolean onTouch(CanvasRenderer renderer) {
		// A subclass returning false keeps the frame's touches from the scenes.
		return true;
	}

	/**
	 * Frees what the node holds. The base frees its resources through
	 * {@link #releaseResources()}.
	 */
	public void release() {
		// The node stays linked. Only remove() or detach() also take it out of its list.
		releaseResources();
	}

	/**
	 * Frees the bitmaps and other resources of the node. The base holds none.
	 */
	public void releaseResources() {
	}

	/**
	 * @return the source the node waits on; the base has none
	 */
	public Source getSource() {
		// null means there is nothing to wait for.
		return null;
	}

	/**
	 * Sets the transition that draws this node, or null to draw it plainly again.
	 * @param transition the transition, or null
	 */
	public void setTransition(TransitionEffect transition) {
		// null makes SceneManager draw the node directly again and lifts any modal block on its
		// update.
		this.transition = transition;
	}

	/**
	 * @return the transition that draws this node, or null
	 */
	public TransitionEffect getTransition() {
		return transition;
	}

	/**
	 * Takes the node out of its list once its closing transition has played, and frees it.
	 * @param transition the transition that finished
	 */
	public void detach(TransitionEffect transition) {
		// The base does not use the transition argument. Unlinking leaves this node's own next
		// set, so a walk that is drawing it goes on.
		NodeLinks.unlink(this);
		release();
	}

	/**
	 * Called after a transition has finished with the node. The base has nothing to bring up to
	 * date, since every node is drawn anew each frame.
	 */
	public void refresh() {
	}

	/**
	 * @return the scene this one was opened from, or null for a top-level scene; the base is
	 *         always top-level
	 */
	public ScenarioNode getParentScene() {
		return null;
	}

	/**
	 * @return true when the node covers the whole screen, footer included; the base does not
	 */
	public boolean isFullScreen() {
		return false;
	}
}
