package com.solrodex.smap.scenario.core.effect;

/**
 * Builds the screen effect for an effect type of the script's SCREEN command
 * (ScriptReader.ScriptDisplay#applyScreen).
 */
public class EffectFactory {

	private EffectFactory() {
	}

	/**
	 * Builds the effect of a SCREEN type:
	 * 2 FADE IN (the screen fills with the colour), 3 FADE OUT (the colour fades away),
	 * 4 LOVE_PLUS (frame animation), 6 / 7 WIPE_BLIND_UP / WIPE_BLIND_DOWN OUT (bands clear),
	 * 8 / 9 WIPE_BLIND_UP / WIPE_BLIND_DOWN IN (bands fill). Any other type fades out.
	 * @param type the effect type
	 * @param frames length of the effect in frames
	 * @return the new effect
	 */
	public static Effect create(int type, int frames) {
		switch (type) {
		case 2:
			return new FadeInEffect(frames);
		case 4:
			return new FrameAnimationEffect(frames);
		case 6:
			// In both bar effects the second argument is 0 for the UP variant and 1 for DOWN,
			// matching types 6/8 and 7/9.
			return new BarHideEffect(frames, 0);
		case 7:
			return new BarHideEffect(frames, 1);
		case 8:
			return new BarRevealEffect(frames, 0);
		case 9:
			return new BarRevealEffect(frames, 1);
		// Type 3 and every type not listed, such as 0, 1 and 5, give a fade-out.
		case 3:
		default:
			return new FadeOutEffect(frames);
		}
	}
}
