package com.solrodex.smap.scenario.core;

/**
 * Node of a circular doubly linked list. A list is built around one sentinel node (see
 * {@link com.solrodex.smap.scenario.sorted.EffectManager}) and its links are changed only through
 * {@link NodeLinks}. A node that was never inserted has no neighbours.
 */
public class ListNode {

	/**
	 * Previous node in the list, or null while the node has never been inserted.
	 */
	ListNode prev = null;

	/**
	 * Next node in the list, or null while the node has never been inserted.
	 */
	ListNode next = null;

	/**
	 * Returns the next node; in a list the node after the last one is the sentinel.
	 * @return the next node, or null if the node was never inserted
	 */
	public ListNode next() {
		// The links are package-private, so only code in this package, such as NodeLinks, can
		// relink a node. Other code can only read them.
		return next;
	}

	/**
	 * Returns the previous node; in a list the node before the first one is the sentinel.
	 * @return the previous node, or null if the node was never inserted
	 */
	public ListNode prev() {
		return prev;
	}
}
