/*
 * Keeps the process-wide set of BGM SoundPlayer slots and decides when to pause, restart or resume
 * them as activities come and go. An activity calls startHandler when it leaves the foreground,
 * which arms a DelayedHandler that pauses every player 200 ms later; onActivityResumed disarms
 * that handler and, when BGM is enabled, resumes the players. The state field records whether the
 * activity that last armed a handler was a game-engine activity, meaning anything other than
 * StartActivity or OpeningMovieActivity, and resumeBgm uses that transition either to empty the
 * slots or to start the theme. setContext must be called before isSoundOn, startBgm or
 * isBgmEnabled run, because they read the stored application context.
 */
package com.solrodex.smap.debug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.OpeningMovieActivity;
import com.solrodex.smap.scenario.SkipSettings;
import com.solrodex.smap.scenario.StartActivity;

/**
 * 現在再生中のBGM情報を取得・設定するクラス
 */

public final class BgmManager {

	/**
	 * Posted pause timer: building one records the calling activity's kind into state, and a
	 * deactivated instance ignores its message, so a quick resume cancels the pending pause.
	 */
	@SuppressLint("HandlerLeak")
	class DelayedHandler extends Handler {

		/**
		 * Cleared by deactivate; once false, the pending message no longer pauses anything.
		 */
		private boolean active = true;

		public DelayedHandler(Activity activity) {
			// This is the only place state changes, so state reflects the activity that last
			// called startHandler, not the one being resumed.
			updateState(activity);
		}

		public void deactivate() {
			active = false;
		}

		@Override
		public void handleMessage(Message msg) {
			if (active) {
				pauseAll();
			}
			super.handleMessage(msg);
		}

	}

	private static BgmManager instance = null;

	/**
	 * Fixed array of ten slots; startBgm puts the theme player in slot 0, and every loop here
	 * skips null slots.
	 */
	private SoundPlayer[] players;
	private Context context = null;
	private static final int MAX_PLAYER_INSTANCES = 10;
	private static final int DEFAULT = -1;
	private static final int ON_DEFAULT = 1;
	private static final int ON_GAME_ENGINE = 2;
	/**
	 * Stays DEFAULT until the first DelayedHandler is built, then becomes ON_DEFAULT or
	 * ON_GAME_ENGINE.
	 */
	private int state = DEFAULT;

	private DelayedHandler handler;

	private BgmManager() {

	}

	public static BgmManager getInstance() {
		if (instance == null) {
			instance = new BgmManager();
		}
		return instance;
	}

	private void updateState(Activity activity) {
		if (isGameEngine(activity)) {
			state = ON_GAME_ENGINE;
		} else {
			state = ON_DEFAULT;
		}
	}

	/**
	 * Returns true for any activity that is neither a StartActivity nor an OpeningMovieActivity,
	 * tested by trying each cast and catching ClassCastException; a cast that succeeds also logs
	 * which kind was found.
	 */
	private boolean isGameEngine(Activity activity) {

		boolean bFlag = true;
		try {
			StartActivity startActivity = (StartActivity) activity;
			startActivity.logDebug("isGameEngien(): StartActivityからの呼び出し");
			bFlag = false;

		} catch (ClassCastException e) {
		}// end of try activity

		//StartActivity以外のとき他のチェックを行う
		if(bFlag == true){
			try {
				OpeningMovieActivity movieActivity = (OpeningMovieActivity) activity;
				movieActivity.logDebug("isGameEngien(): OpeningMovieActivityからの呼び出し");
				bFlag = false;

			} catch (ClassCastException e) {
			}// end of try activity2
		}

		return bFlag;
	}

	//BGMを再開する
	private void resumeBgm(Activity activity) {
		// 前回の状態がゲームエンジン側で、今回がそうでなければ
		// BGMPlayerをすべて初期化する
		if (isGameEngine(activity) == false && state == ON_GAME_ENGINE) {
			// Covers leaving the game engine for StartActivity or OpeningMovieActivity: every held
			// player is released and the array is replaced with ten empty slots. For example, with
			// state ON_GAME_ENGINE and StartActivity resuming, the slots are cleared and the loop
			// below resumes nothing.
			if (players != null) {
				// 今まで使っていたBGMPlayerをすべて初期化
				for (int i = 0; i < players.length; i++) {
					if (players[i] != null) {
						players[i].release();
					}
				}
			}
			players = new SoundPlayer[MAX_PLAYER_INSTANCES];

		} else if (isGameEngine(activity) && (state == ON_DEFAULT || state == DEFAULT)) {
			// BGMを再生
			startBgm();

		}

		// 保持しているBGMをすべて再開する
		if (isBgmEnabled() == false || players == null) {
			// When entering a game-engine activity from ON_DEFAULT or DEFAULT, startBgm may have
			// just refilled slot 0, and that theme player is started by the loop below.
			return;
		}
		// Each non-null player starts only if it is not already playing; its name is logged only
		// when the activity is a BaseActivity, and a failed cast is swallowed.
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].resume();
				try {
					BaseActivity baseActivity = (BaseActivity)activity;
					baseActivity.logDebug("resumeBgm: name:" + players[i].getName());
				} catch (ClassCastException e) {
				}
			}
		}
	}

	private int getState() {
		return state;
	}

	/**
	 * Does nothing when sound is off or the recorded state is game engine; otherwise it releases
	 * every held player and puts a looping theme player in slot 0 of a new array. The string "5"
	 * parses, so the volume applied is 5.0.
	 */
	private void startBgm() {
		if (isSoundOn() && getState() != BgmManager.ON_GAME_ENGINE) {
			// 今まで使っていたBGMPlayerをすべて初期化
			if (players != null) {
				for (int i = 0; i < players.length; i++) {
					if (players[i] != null) {
						players[i].release();
					}
				}
			}
			players = new SoundPlayer[MAX_PLAYER_INSTANCES];
			players[0] = new SoundPlayer(getContext());
			players[0].playTheme();
			players[0].setVolume("5", 5.0f);
			players[0].setLooping(true);

		}
	}

	// すべてのBGMをポーズにする
	private void pauseAll() {
		// Runs from DelayedHandler's message; SoundPlayer.pause leaves players that are not
		// playing untouched.
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].pause();

				}
			}
		}
	}

	//200ms後にすべてのBGMをポーズにする
	public void startHandler(Activity activity) {

		// Only one pause can be pending: the previous handler is deactivated rather than having
		// its message removed, so that message still arrives but does nothing.
		if (handler != null) {
			handler.deactivate();
		}
		handler = new DelayedHandler(activity);
		Message message = Message.obtain(handler, 1);
		handler.sendMessageDelayed(message, 200);
	}

	public void reset() {
		// Only drops the singleton reference and does not release players; the next getInstance
		// returns a new manager with no players and no context.
		instance = null;
	}

	/**
	 * Keeps the application context, not the given one, so the singleton does not hold on to an
	 * activity.
	 */
	public void setContext(Context context) {
		// アプリケーションコンテキストを保持しておく
		this.context = context.getApplicationContext();
	}

	public void setPlayers(SoundPlayer[] players) {
		this.players = players;
	}

	public void onActivityResumed(Activity activity) {

		// Cancels a pause scheduled by startHandler, so moving between activities within 200 ms
		// never pauses the music.
		if (handler != null) {
			handler.deactivate();
			handler = null;
		}

		// サウンドOnの時だけBGMを再開
		if(isBgmEnabled()) {

			resumeBgm(activity);
		}

	}

	public Context getContext() {
		return context;
	}

	/**
	 * Creates the ten empty slots on first use, so callers can fill them without a null check.
	 */
	public SoundPlayer[] getPlayers() {
		if (players == null) {
			players = new SoundPlayer[MAX_PLAYER_INSTANCES];
		}
		return players;
	}


	/**
	 * True only when sound is on and the SkipSettings skip state is anything other than Off; for
	 * example, sound on with skip Off gives false. When sound is off, the result is false whatever
	 * the skip state.
	 */
	public boolean isBgmEnabled() {
		boolean bFlag = false;
		SkipSettings.SkipState skipState = SkipSettings.getInstance().getSkipState();

		// BGMがOFFのときは再開しない
		if(isSoundOn()){
			bFlag = true;
		} else {
			bFlag = false;
		}

		if (bFlag == true) {
			switch (skipState) {
			// Offの場合はBGMを再開しない
			case Off:
				bFlag = false;
				break;

			default:
				bFlag = true;
				break;
			}
		}

		return bFlag;
	}

	//サウンドがONか？
	public boolean isSoundOn(){
			return BaseActivity.isSoundType(context);
	}

	/**
	 * Releases each player but leaves the released instances in their slots.
	 */
	public void stopAll() {
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].release();

				}
			}
		}
	}

}
