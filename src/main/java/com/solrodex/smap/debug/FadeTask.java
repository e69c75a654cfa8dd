/*
 * Timer step that fades out a player. While the target's MediaPlayer is playing, each run lowers
 * the owner's volume by 0.2 and applies it to the target; once the volume reaches zero, it stops
 * and releases the owner and cancels itself.
 */
package com.solrodex.smap.debug;

import java.util.TimerTask;

class FadeTask extends TimerTask {

	final SoundPlayer owner;

	private final SoundPlayer target;

	FadeTask(SoundPlayer owner, SoundPlayer target) {
		super();
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void run() {
		if (target.player != null) {
			if (target.player.isPlaying()) {
				if (owner.volume <= 0.0f) {
					owner.stop();
					owner.release();
					cancel();
				}
				owner.volume -= 0.2f;
				if (target.player != null) {
					target.player.setVolume(owner.volume, owner.volume);
				}
			}
		}
	}
}
