/*
 * Plays one piece of audio through a MediaPlayer, using a file from the cache directory's sound
 * folder or a raw resource, and falls back to "x_nosound" when the name is empty or unknown. play
 * and playTheme only prepare the player; playLooping or resume must follow before anything is
 * heard. Each instance creates a SoundPool and releases it along with the player, though no method
 * here loads sounds into it. FadeTask reads and writes the player and volume fields directly to
 * fade a track out.
 */
package com.solrodex.smap.debug;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.scenario.core.view.PrologueCache;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class SoundPlayer implements MediaPlayer.OnCompletionListener {

	private Context context = null;

	private SgpAppBean appBean = null;

	/**
	 * Package-visible so FadeTask can drive it; releasePlayer sets it back to null.
	 */
	MediaPlayer player = null;

	private String currentName;

	// SoundPool
	private SoundPool soundPool = null;
	// 読み込んだ効果音はハッシュマップで管理します。
	private Map<String, Integer> soundIds = null;

	/**
	 * Last volume applied through setVolume; FadeTask lowers it in steps of 0.2.
	 */
	float volume = 0.0f;

	/**
	 * コンストラクタ
	 */
	public SoundPlayer(Context context) {

		this.context = context;

		this.appBean = SgpAppBean.getInstance(this.context);

		// Allows up to 16 simultaneous streams on the music stream, with quality argument 0.
		this.soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		this.soundIds = new HashMap<String, Integer>();

	}

	//
	// 指定したサウンドファイル名からリソース名を特定し返します。
	//

	private String resolveResourceName(String soundName) {

		// Turns a file name into a raw resource name. In Mcw builds ".caf" is removed, otherwise
		// ".m4a" is removed, and Mcw builds then add an "x" prefix if it is missing. For example,
		// "01_bgm.caf" in an Mcw build becomes "x01_bgm", and "01_bgm.m4a" in another build
		// becomes "01_bgm".
		String resName;

		if (BaseActivity.isMcwType(this.context) && soundName.contains(".caf")) {
			resName = soundName.replace(".caf", "");
		} else {
			resName = soundName.replace(".m4a", "");
		}

		// 先頭に「x」が無ければ付与する
		if (BaseActivity.isMcwType(context) && resName.charAt(0) != 'x') {
			resName = "x" + resName;
		}

		return resName;
	}

	private void releasePlayer() {

		// Stops the player if it is playing, clears the completion listener, then releases it and
		// sets it to null, so callers can create a new player right afterwards.
		if (this.player != null) {
			if (this.player.isPlaying()) {
				this.player.stop();
			}
			this.player.setOnCompletionListener(null);
			this.player.release();
			this.player = null;
		}
	}

	private void releaseSoundPool() {
		// SoundPoolの解放
		this.soundPool.release();

	}

	/**
	 * Also releases the SoundPool, so this instance is not reused afterwards; BgmManager creates a
	 * new SoundPlayer instead.
	 */
	public void release() {
		releasePlayer();
		releaseSoundPool();
	}

	public void scheduleFadeOut(int time, SoundPlayer parent) {

		// ミリ秒
		long delay = TimeUnit.SECONDS.toMillis(time);
		// ミリ秒
		long period = TimeUnit.SECONDS.toMillis(1L);

		// For example, time 3 starts the fade after 3000 ms and then steps every 1000 ms. The
		// daemon timer does not keep the process alive, and each call starts its own timer thread;
		// the fade is applied to parent's MediaPlayer while this instance's volume drives it.
		Timer timer = new Timer(true);
		TimerTask task = new FadeTask(this, parent);
		timer.schedule(task, delay, period);
	}

	/**
	 * 音声再生
	 *
	 * @param name
	 *            ファイル名
	 */
	public void play(String name) {

		// ファイル名が空の場合は「x_nosound」を再生する
		if (!StringUtils.isNotEmpty(name)) {
			// An empty or null name loads the bundled silence resource directly, without checking
			// the cache.
			name = "x_nosound";
			releasePlayer();
			this.player = MediaPlayer.create(context, this.appBean.getConfig().getIdentifier(resolveResourceName(name), "raw"));
			this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} else {

			// -------------------------------
			// キャッシュチェック
			// -------------------------------
			// キャッシュが存在すれば、キャッシュファイルを再生する。
			PrologueCache.getInstance().cacheImageBlob(name);

			// PrologueCache.cacheImageBlob receives the name before the file is opened; if the
			// file under cache/sound is missing, FileInputStream throws and the catch falls back
			// to a raw resource.
			try {
				final String CACHE_PATH = context.getCacheDir().getAbsolutePath() + "/sound/";
				File file = new File(CACHE_PATH + name);
				FileInputStream fis = new FileInputStream(file);

				releasePlayer();

				this.player = new MediaPlayer();
				try {
					// The stream is closed as soon as its descriptor has been handed to the
					// player; prepare is still needed, because setDataSource leaves the player
					// unprepared.
					this.player.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
				this.player.prepare();

				this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);


			} catch (Exception e) {
				// リソース存在チェックを行う。
				// (存在しない場合は「x_nosound」)
				int resId = this.appBean.getConfig().getIdentifier(resolveResourceName(name), "raw");
				// getIdentifier returns 0 for an unknown name, so a missing resource is replaced
				// by the silence track, and currentName then records "x_nosound".
				if (resId == 0) {
					name = "x_nosound";
					resId = this.appBean.getConfig().getIdentifier(resolveResourceName(name), "raw");
				}

				releasePlayer();
				this.player = MediaPlayer.create(context, resId);
				this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);

			}

		}
		this.currentName = name;
	}

	/**
	 * Takes the volume as text and applies it to both channels; text that fails to parse uses
	 * defaultVolume instead. For example, "0.5" sets 0.5, and "abc" with a default of 1.0 sets
	 * 1.0.
	 */
	public void setVolume(String volume, float defaultVolume) {
		try {
			float vol = Float.parseFloat(volume);
			this.player.setVolume(vol, vol);
			this.volume = vol;
		} catch (Exception e) {
			this.player.setVolume(defaultVolume, defaultVolume);
			this.volume = defaultVolume;
		}
	}

	/**
	 * Restarts from the beginning at volume 1.0 on both channels; the volume field is left as it
	 * was.
	 */
	public void playLooping(boolean isLoop) {

		if (this.player != null) {

			this.player.setVolume(1.0f, 1.0f);
			this.player.setLooping(isLoop);
			this.player.seekTo(0);
			this.player.start();

		}

	}


	/**
	 * Loads the theme resource, or the silence resource when the theme is missing, and leaves it
	 * prepared but not started.
	 */
	public void playTheme() {
		// リソース存在チェックを行う。
		int resId = this.appBean.getConfig().getIdentifier(resolveResourceName("x00_theme"), "raw");
		if (resId == 0) {
			resId = this.appBean.getConfig().getIdentifier("x_nosound", "raw");
		}

		releasePlayer();
		this.player = MediaPlayer.create(context, resId);
		this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		this.currentName = "x00_theme";
	}


	public void setLooping(boolean loop) {
		if (player != null) {
			player.setLooping(loop);
		}
	}

	public void stop() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
		}
	}

	public void pause() {
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
			}
		}
	}

	/**
	 * Also used to begin a newly created player, since play and playTheme do not start it.
	 */
	public void resume() {
		if (player != null) {
			if (!player.isPlaying()) {
				player.start();
			}
		}
	}

	public long getDuration() {
		return player.getDuration();
	}

	public String getName() {
		return currentName;
	}

	/**
	 * Releases the player when a track ends; this only happens if this instance has been
	 * registered as the player's completion listener.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		releasePlayer();
	}

}
