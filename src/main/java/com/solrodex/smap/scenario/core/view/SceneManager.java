package com.solrodex.smap.scenario.core.view;

import android.graphics.PointF;

import com.solrodex.smap.scenario.core.ListNode;
import com.solrodex.smap.scenario.core.NodeLinks;
import com.solrodex.smap.scenario.core.transition.TransitionEffect;
import com.solrodex.smap.scenario.sorted.EffectManager;
import com.solrodex.smap.scenario.sorted.ScenarioNode;

/**
 * The stack of scenes on the scenario screen: the message window first, then the overlays opened
 * over it (history, bookmark, save complete). The last scene is the topmost one; only it gets
 * the frame's update, while every scene is drawn from the first to the last.
 */
public class SceneManager extends EffectManager {

	public SceneManager() {
		super();
	}

	/**
	 * Adds a scene on top of the others.
	 * @param scene the scene to add
	 */
	public void pushScene(Scene scene) {
		// tail() is the sentinel, so its prev is the current top scene, or the sentinel itself
		// when the list is empty. Inserting after it puts the scene last, which makes it the top.
		insertAfter(tail().prev(), scene);
	}

	/**
	 * Inserts a scene after a node of a scene list.
	 * @param node the node the scene follows
	 * @param scene the scene to insert
	 */
	public static void insertAfter(ListNode node, Scene scene) {
		NodeLinks.insertAfter(node, scene);
	}

	/**
	 * Takes a scene out of the list it is in.
	 * @param scene the scene to remove
	 */
	public static void removeScene(Scene scene) {
		NodeLinks.unlink(scene);
	}

	/**
	 * @return the list of scenes
	 */
	public SceneManager getSceneList() {
		return this;
	}

	/**
	 * @return the topmost scene, or the sentinel when there is no scene (see
	 *         {@link #isRoot(ListNode)})
	 */
	public ListNode getTail() {
		// On an empty list this is the sentinel, which is not a Scene. Check isRoot before
		// casting.
		return tail().prev();
	}

	/**
	 * @param node a node of this list
	 * @return true for the sentinel, i.e. when {@link #getTail()} found no scene
	 */
	public boolean isRoot(ListNode node) {
		return isHead(node);
	}

	/**
	 * Finds a scene by the simple name of its class.
	 * @param name the simple class name, e.g. {@code BookmarkScene.class.getSimpleName()}
	 * @return the first such scene from the bottom, or null
	 */
	public Scene findScene(String name) {
		for (ListNode node = getHead().next(); !isHead(node); node = node.next()) {
			// Exact match on the runtime class's simple name. A subclass with another name does
			// not match. Classes with the same simple name in different packages both match.
			if (node.getClass().getSimpleName().equals(name)) {
				return (Scene) node;
			}
		}
		return null;
	}

	/**
	 * @param name the simple class name of a scene
	 * @return true when such a scene is in the list
	 */
	public boolean containsScene(String name) {
		return findScene(name) != null;
	}

	/**
	 * Updates the topmost scene, unless a modal transition is still moving it.
	 * @param renderer the current frame
	 */
	public void updateScene(CanvasRenderer renderer) {
		ListNode top = getTail();
		if (isRoot(top)) {
			return;
		}
		// Every node in this list is taken to be a ScenarioNode; any other ListNode would throw
		// ClassCastException here.
		ScenarioNode scene = (ScenarioNode) top;
		TransitionEffect transition = scene.getTransition();
		// Only the topmost scene is updated. It is updated when it has no transition or when its
		// transition is not modal.
		if (transition == null || !transition.isModal()) {
			scene.update(renderer);
		}
	}

	/**
	 * Draws every scene from the first to the last; a scene with a transition is drawn by it.
	 * @param renderer the frame to draw on
	 * @param offset the offset to draw at
	 */
	public void drawScene(CanvasRenderer renderer, PointF offset) {
		ListNode node = getHead().next();
		while (!isHead(node)) {
			// next is read before drawing, since a transition may unlink its scene
			// (ScenarioNode.detach) while rendering it.
			ListNode next = node.next();
			ScenarioNode scene = (ScenarioNode) node;
			TransitionEffect transition = scene.getTransition();
			if (transition != null) {
				transition.render(renderer, offset);
			} else {
				scene.draw(renderer, offset);
			}
			node = next;
		}
	}
}
