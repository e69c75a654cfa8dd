package com.solrodex.smap.scenario.sorted;

import android.graphics.PointF;

import com.solrodex.smap.scenario.core.ListNode;
import com.solrodex.smap.scenario.core.NodeLinks;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;

/**
 * Circular doubly linked list of {@link ScenarioNode}s around one sentinel node, which is both
 * the head and the end of the list. Holds the screen effects of a message window and is the base
 * of the button groups and the sorted sprite lists.
 */
public class EffectManager {

	/**
	 * The sentinel; the first node is {@code sentinel.next()}, the last {@code sentinel.prev()}.
	 */
	private final ListNode sentinel = new ListNode();

	public EffectManager() {
		// An empty list is the sentinel linked to itself; every walk stops when it gets back to
		// it.
		NodeLinks.makeEmpty(sentinel);
	}

	/**
	 * @return the sentinel; the first node is the one after it
	 */
	public ListNode getHead() {
		// The head and tail() are the same node.
		return sentinel;
	}

	/**
	 * @return the sentinel; the last node is the one before it
	 */
	public ListNode tail() {
		return sentinel;
	}

	/**
	 * Tells whether a walk over the list has come back to the sentinel.
	 * @param node a node of this list
	 * @return true for the sentinel
	 */
	public boolean isHead(ListNode node) {
		return node == sentinel;
	}

	/**
	 * Adds a node at the end of the list.
	 * @param node the node to add
	 */
	public void append(ListNode node) {
		// sentinel.prev is the last node, or the sentinel when the list is empty, so the node goes
		// at the end.
		NodeLinks.insertAfter(sentinel.prev(), node);
	}

	/**
	 * @return the number of nodes in the list, the sentinel not counted
	 */
	public int size() {
		int count = 0;
		// Counts by a full walk on every call.
		for (ListNode node = sentinel.next(); !isHead(node); node = node.next()) {
			count++;
		}
		return count;
	}

	/**
	 * Updates every node in list order. The next node is taken before a node is updated, since a
	 * node may remove itself.
	 * @param renderer the current frame
	 * @return false
	 */
	public boolean update(CanvasRenderer renderer) {
		ListNode node = sentinel.next();
		while (!isHead(node)) {
			ListNode next = node.next();
			((ScenarioNode) node).update(renderer);
			node = next;
		}
		// Always false, whatever the nodes return.
		return false;
	}

	/**
	 * Updates the nodes for a list drawn at an offset. The base ignores the offset.
	 * @param renderer the current frame
	 * @param offset the offset the list is drawn at
	 * @return the result of {@link #update(CanvasRenderer)}
	 */
	public boolean update(CanvasRenderer renderer, PointF offset) {
		// Subclasses override this to use the offset.
		return update(renderer);
	}

	/**
	 * Updates the nodes for a list scrolled by an offset (see
	 * {@link com.solrodex.smap.scenario.core.MotionListener#scrollBy}).
	 * @param renderer the current frame
	 * @param scroll the scroll offset
	 * @return the result of {@link #update(CanvasRenderer, PointF)}
	 */
	public boolean scrollBy(CanvasRenderer renderer, PointF scroll) {
		return update(renderer, scroll);
	}

	/**
	 * Hands the frame to the nodes. The base updates them.
	 * @param renderer the current frame
	 * @return the result of {@link #update(CanvasRenderer)}
	 */
	public boolean dispatch(CanvasRenderer renderer) {
		return update(renderer);
	}

	/**
	 * Draws every node in list order at the given offset.
	 * @param renderer the frame to draw on
	 * @param offset the offset to draw at
	 */
	public void draw(CanvasRenderer renderer, PointF offset) {
		ListNode node = sentinel.next();
		while (!isHead(node)) {
			ListNode next = node.next();
			((ScenarioNode) node).draw(renderer, offset);
			node = next;
		}
	}

	/**
	 * Empties the list without releasing the nodes.
	 */
	public void clear() {
		// Only the sentinel's links are reset. The former nodes keep their own prev and next.
		NodeLinks.makeEmpty(sentinel);
	}

	/**
	 * Releases every node, then empties the list.
	 */
	public void release() {
		// next is read before each release, as in update.
		ListNode node = sentinel.next();
		while (!isHead(node)) {
			ListNode next = node.next();
			((ScenarioNode) node).release();
			node = next;
		}
		// Release has to come first: after clear the walk would find no nodes.
		clear();
	}
}
