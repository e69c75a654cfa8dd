package com.solrodex.smap.scenario.core.view;

/**
 * Gives the scale from scenario coordinates to screen pixels, so that loaded images can be
 * sized for it (see {@link PrologueImageLoader#setListener(ScaleListener)}).
 */
public interface ScaleListener {

	/**
	 * @return screen pixels per scenario unit
	 */
	float getScale();
}
