package com.solrodex.smap.scenario.core;

/**
 * Link operations on the circular lists of {@link ListNode}.
 */
public class NodeLinks {

	private NodeLinks() {
	}

	/**
	 * Takes a node out of its list by joining its neighbours. The node keeps its own links, so
	 * {@code node.prev()} still names the node it followed. A node that was never inserted is left
	 * as it is.
	 * @param node the node to take out
	 */
	public static void unlink(ListNode node) {
		// A node with a null link was never inserted, so joining its neighbours would dereference
		// null. The node's own links are left set, which lets a list walk that already holds this
		// node still step on to its old next.
		if (node.prev == null || node.next == null) {
			return;
		}
		node.prev.next = node.next;
		node.next.prev = node.prev;
	}

	/**
	 * Inserts a node directly after another one.
	 * @param after the node that the new node follows (the sentinel inserts at the front)
	 * @param node the node to insert
	 */
	public static void insertAfter(ListNode after, ListNode node) {
		// The node takes its links from after.next before after.next is overwritten; moving the
		// last line up would lose the old next node.
		node.prev = after;
		node.next = after.next;
		after.next.prev = node;
		after.next = node;
	}

	/**
	 * Makes a node a sentinel of an empty circular list: both links point at the node itself.
	 * @param sentinel the node that heads and ends the list
	 */
	public static void makeEmpty(ListNode sentinel) {
		sentinel.prev = sentinel;
		sentinel.next = sentinel;
	}
}
