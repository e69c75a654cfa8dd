package com.solrodex.smap.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.KeyguardManager;
import android.media.MediaPlayer;

import com.solrodex.smap.PoliciesActivity;
import com.solrodex.smap.debug.BgmManager;
import com.solrodex.smap.debug.SoundPlayer;

/**
 * J26: the theme BGM (sound_type "1") on the app's screens, and the scenario's SOUND channels.
 */
public class SoundTest extends ScenarioTestCase {

	/**
	 * The theme plays on a screen, pauses once the screen is left and plays on when it is back.
	 */
	@Test
	public void themePausesOnLeavingAScreenAndResumes() throws ReflectiveOperationException {
		// a new process: no screen has played the theme yet
		BgmManager.getInstance().reset();
		// setup() runs create, start and resume, which is where a screen starts the theme.
		ActivityController<PoliciesActivity> screen = Robolectric.buildActivity(PoliciesActivity.class).setup();
		idle();
		// players[0] is the theme's channel. SOUND CHANNEL="0" uses the same slot.
		SoundPlayer theme = BgmManager.getInstance().getPlayers()[0];
		assertEquals("x00_theme", theme.getName());
		assertTrue(player(0).isPlaying());
		assertTrue(player(0).isLooping());

		screen.pause();
		// The theme is expected to be paused within 300 ms of fake time after leaving, not at
		// once.
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		idle();
		assertFalse(player(0).isPlaying());

		screen.resume();
		idle();
		assertTrue(player(0).isPlaying());
	}

	/**
	 * A screen resumed behind the screen lock goes on at once; the theme plays on once the screen
	 * is unlocked and the window has the focus again.
	 */
	@Test
	public void themeResumesOnceTheScreenIsUnlocked() throws ReflectiveOperationException {
		BgmManager.getInstance().reset();
		ActivityController<PoliciesActivity> screen = Robolectric.buildActivity(PoliciesActivity.class).setup();
		screen.pause();
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		idle();

		ShadowKeyguardManager keyguard = shadowOf(context().getSystemService(KeyguardManager.class));
		// Restricted input mode stands for the screen lock, so resuming alone must not play the
		// theme.
		keyguard.setinRestrictedInputMode(true);
		screen.resume();
		idle();
		assertFalse(player(0).isPlaying());

		keyguard.setinRestrictedInputMode(false);
		// Only focus regained after the unlock plays the theme.
		screen.windowFocusChanged(true);
		idle();
		assertTrue(player(0).isPlaying());
	}

	/**
	 * SOUND plays on its channel, loops with LOOP="ON", and with WAIT="ON" holds the script
	 * until the sound is over.
	 */
	@Test
	public void soundChannelsPlayLoopAndWait() throws ReflectiveOperationException {
		startStory("<SOUND CHANNEL=\"1\" SRC=\"x00_theme.m4a\" LOOP=\"ON\">",
				"<SOUND CHANNEL=\"2\" SRC=\"x_nosound.m4a\" WAIT=\"ON\">",
				"<WINDOW NAME=\"Ann\" TYPE=\"1\">",
				"After the sound.");
		frames(5);
		assertTrue(player(1).isPlaying());
		assertTrue(player(1).isLooping());
		assertTrue(player(2).isPlaying());
		assertFalse(player(2).isLooping());
		// The window may hold no text yet, so String.valueOf avoids calling trim on null.
		assertNotEquals("After the sound.", String.valueOf(shownText()).trim());

		// the media stand-in's sounds last one second
		play(1100);
		assertEquals("After the sound.", shownText().trim());
	}

	/**
	 * A story that leaves looping sounds on until its CHAPTER_END: the next story, started as the
	 * app starts a new one, plays none of them again.
	 */
	@Test
	public void nextStoryStartsWithoutTheLastStorysLoops() throws ReflectiveOperationException {
		startStory("<SOUND CHANNEL=\"0\" SRC=\"x00_theme.m4a\" LOOP=\"ON\">",
				"<SOUND CHANNEL=\"1\" SRC=\"x00_theme.m4a\" LOOP=\"ON\">",
				"<WINDOW NAME=\"Ann\" TYPE=\"1\">",
				"The bells ring on.",
				"<CHAPTER_END>");
		frames(5);
		tapText();
		// This passes CHAPTER_END, which releases the channels.
		play(1000);

		String next = writeScenario(new File(context().getFilesDir(), "story/next.db"),
				"<WINDOW NAME=\"Ann\" TYPE=\"1\">", "A quiet start.");
		activity.startScenarioOrDialog(next, false);
		start(nextStarted(activity));
		frames(5);
		assertEquals("A quiet start.", shownText().trim());
		// CHAPTER_END released the players; a played channel would have a new one
		for (int channel = 0; channel < 2; channel++) {
			// A released channel may have no player at all.
			assertTrue(player(channel) == null || !player(channel).isPlaying());
		}
	}

	/**
	 * A SOUND on a channel that is still playing stops and releases the channel's old player.
	 */
	@Test
	public void soundOnABusyChannelReleasesTheOldPlayer() throws ReflectiveOperationException {
		startStory("<SOUND CHANNEL=\"1\" SRC=\"x00_theme.m4a\" LOOP=\"ON\">",
				"<WINDOW NAME=\"Ann\" TYPE=\"1\">",
				"The first sound.",
				"<SOUND CHANNEL=\"1\" SRC=\"x00_theme.m4a\" LOOP=\"ON\">",
				"<WINDOW NAME=\"Ann\" TYPE=\"1\">",
				"The second sound.");
		frames(5);
		MediaPlayer first = player(1);
		assertTrue(first.isPlaying());
		tapText();
		frames(5);
		assertEquals("The second sound.", shownText().trim());
		assertTrue(player(1).isPlaying());
		// The old player reached END, which is MediaPlayer's released state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	/**
	 * @param channel the channel
	 * @return the media player of that channel of the BGM manager
	 */
	private static MediaPlayer player(int channel) throws ReflectiveOperationException {
		// Only fields declared in SoundPlayer itself are found.
		Field field = SoundPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		return (MediaPlayer) field.get(BgmManager.getInstance().getPlayers()[channel]);
	}
}
