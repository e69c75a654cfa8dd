package com.solrodex.smap.scenario.core.effect;

import com.solrodex.smap.scenario.core.NodeLinks;
import com.solrodex.smap.scenario.sorted.ScenarioNode;

/**
 * Base of the screen effects (fades, wipes, frame animations) that a message window plays over
 * the scene. An effect lasts a number of frames, is drawn in one colour and takes itself out of
 * its {@link com.solrodex.smap.scenario.sorted.EffectManager} when it has finished.
 */
public abstract class Effect extends ScenarioNode {

	/**
	 * Length of the effect in frames.
	 */
	private final int frames;

	/**
	 * Android colour int with the alpha in the top byte: opaque black until setColor replaces the
	 * whole value.
	 */
	private int color = 0xff000000;

	/**
	 * Opacity the effect is drawn with.
	 */
	private final int alpha = 255;

	/**
	 * Whether the effect leaves its list on its own once finished.
	 */
	private final boolean autoRemove = true;

	/**
	 * Whether the script waits while the effect plays.
	 */
	private boolean blocking = false;

	/**
	 * @param frames length of the effect in frames
	 */
	public Effect(int frames) {
		// Not checked: a zero or negative length is kept as given.
		this.frames = frames;
	}

	/**
	 * @return length of the effect in frames
	 */
	public int getFrames() {
		return frames;
	}

	/**
	 * @return the colour the effect is drawn in
	 */
	public int getColor() {
		return color;
	}

	/**
	 * @param color the colour the effect is drawn in
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * @return the opacity the effect is drawn with
	 */
	public int getAlpha() {
		return alpha;
	}

	/**
	 * @return true when the effect takes itself out of its list once finished
	 */
	public boolean isAutoRemove() {
		return autoRemove;
	}

	/**
	 * @param blocking whether the script waits while the effect plays
	 */
	public void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}

	/**
	 * Takes the effect out of its list and frees its resources.
	 */
	public void remove() {
		// When this runs during EffectManager.update, the walk has already read this node's next.
		// unlink leaves this node's own links set, so the walk goes on. The node is unlinked
		// before its resources are freed.
		NodeLinks.unlink(this);
		release();
	}
}
