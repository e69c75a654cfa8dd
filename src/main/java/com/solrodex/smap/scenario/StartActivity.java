/*
 * Starts the prologue player. onCreate stores the display size and colors. When external storage
 * is mounted, it either picks the unplayed common prologue files from the saved break point onward
 * or, once the prologue is finished, takes the database name and path from the launching intent;
 * it then opens the matching PrologueCache and inflates the layout holding MainView. When no
 * prologue file is left, it records completion in both stores, registers an incentive and moves on
 * to InitialDataLoadActivity. A SQLException deletes the known database file, resets saved data
 * and shows an error dialog; unmounted storage shows a dialog whose button exits.
 */
package com.solrodex.smap.scenario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.InitialDataLoadActivity;
import com.solrodex.smap.api.IncentiveRegistration;
import com.solrodex.smap.cache.StillDatabaseManager;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.debug.SoundPlayer;
import com.solrodex.smap.scenario.bookmark.BookmarkScene;
import com.solrodex.smap.scenario.core.view.PrologueCache;
import com.solrodex.smap.scenario.core.view.PrologueSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * シナリオゲームの開始アクティビティ。
 *
 * <p>外部ストレージが利用可能かを確認し、未読の共通プロローグを順に読み込んで再生する。
 * 未読のプロローグが無くなった場合は {@link InitialDataLoadActivity} へ遷移する。</p>
 *
 * @see MainView
 * @see BookmarkScene
 */
public class StartActivity extends BaseActivity {

    /**
     * Static link to the running instance; the SgpUtility calls in onCreate read it, so it is set
     * first.
     */
    private static Activity currentActivity = null;

    private MainView mainView;

    public SoundPlayer[] dataFiles = null;

    AppPreferences prefs = null;

    public static Activity getCurrentActivity(){
        return currentActivity;
    }

    /**
     * Only the fully mounted state counts; any other state, read-only included, gives false.
     */
    private boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }

        return true;
    }

    public static void setCurrentActivity(Activity mainActivity) {
        currentActivity = mainActivity;
    }

    /**
     * バックグラウンドスレッドから UI メインスレッドで {@link ConflictDialog} を実行する。
     *
     * @param presenter ブックマーク画面
     * @param eventId 対象ID
     *
     * @see ConflictDialog
     * @see BookmarkScene
     */
    public void postToMainThread(BookmarkScene presenter, String eventId){
        // Posting to the main looper lets background code show the dialog on the UI thread.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new ConflictDialog(this, eventId, presenter));
    }

    /**
     * キーディスパッチ。戻るボタンを横取りしてアプリ終了ダイアログを表示する。
     *
     * <p>{@link KeyEvent#KEYCODE_BACK} の UP イベントで、すべての UI が idle の場合のみ
     * 終了確認ダイアログを表示する。それ以外のキーは親に委譲する。</p>
     *
     * @param event キーイベント
     *
     * @return {@code KEYCODE_BACK} の UP の場合は {@code false}、それ以外は親に委譲
     *
     * @see #confirmExit
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if(mainView.isIdle()) {
                    confirmExit();
                }
                // The back key's UP is consumed whether or not the dialog opened; its DOWN still
                // goes to the superclass.
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 本Activityの生成。
     */
    @Override
    protected synchronized void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and before the display-size calls below that read it.
        setCurrentActivity(this);
        super.onCreate(savedInstanceState);
        String mDbName = null;
        prefs = AppPreferences.getInstance();
        // reinitialize also keeps the application context that other AppPreferences methods need.
        prefs.reinitialize(this);
        // 画面の横幅と縦幅を保持
        prefs.setDisplayWidth(SgpUtility.getDisplayWidth(currentActivity));
        prefs.setDisplayHeight(SgpUtility.getDisplayHeight(currentActivity));
        PrefKeys.width = SgpUtility.getDisplayWidth(currentActivity);
        PrefKeys.height = SgpUtility.getDisplayHeight(currentActivity);
        PrefKeys.displayWidth = SgpUtility.getDisplayWidth(currentActivity);

        prefs.setScenarioColor(getColor("scenario_color"));
        prefs.setScenarioChoices(getColor("scenario_choices"));
        prefs.setBookmarkColor(getColor("bookmark_color"));

        //イリーガルトランジション設定
        AppPreferences.getInstance().setIllegalTransition(true);

        Intent intent = getIntent();

        if (isExternalStorageMounted()) {
            String dbPath = null;
            try {
                // 共通プロローグが完了済みか
                String isFinish = prefs.getDefaultString("isCommonPrologue");
                // Only the exact text "true" counts; a missing key reads back as not finished.
                boolean isCommonPrologueFinished = isFinish.equals("true");
                if (!isCommonPrologueFinished) {
                    // 未読のプロローグがある場合
                    List<String> list = new ArrayList<String>();
                    // 共通プロローグを取得
	        		boolean isOK = false;
	        		// With no break point saved, collection starts at the first file; otherwise it
	        		// starts at the file whose name equals the break point. Example: files a, b, c
	        		// with break point b give the list b, c.
	        		if (StringUtils.isEmpty(PrologueSettings.getInstance().getReadBreakPrologue())) {
	        			isOK = true;
	        		}
	    			String[] fileList = ImageLoader.listPrologueFiles(getApplicationContext());
	    			if (fileList != null) {
	    				int len = fileList.length;
	    				for (int j = 0; j < len; j++) {
	    					if (PrologueSettings.getInstance().getReadBreakPrologue().equals(fileList[j])) {
	    						isOK = true;
	    					}
	    					if (isOK) {
	    						list.add(fileList[j]);
	    					}
	    				}
	    			}
	    			// Each file is opened in turn after closing the previous database, so only the
	    			// last one stays open; the first name is kept as the one to play.
	    			for (int i = 0; i < list.size(); i++) {
		                if (StillDatabaseManager.getInstance() != null) {
		                    StillDatabaseManager.getInstance().close();
		                }
		                StillDatabaseManager.init(getApplicationContext(), getApplicationContext().getFilesDir().getAbsolutePath() + "/prologue/" + list.get(i));
		                StillDatabaseManager.getInstance().listEventFiles();
	    				if (i == 0) {
	    					mDbName = list.get(0);
	    				}
	    			}
	    			// An empty list means every prologue file was played.
	    			if (list.size() == 0) {
	    		        PrologueSettings.getInstance().setReadBreakPrologue("");
	    				prefs.putDefaultString("isCommonPrologue", "true");
                        // オートセーブ側にも完了を記録
                        prefs.putAutosaveString("isCommonPrologue", "true");
                        // プロローグ終了時の時刻でインセンティブを登録
                        IncentiveRegistration incentive = new IncentiveRegistration(getApplicationContext());
                        String chapterNum = "2";
                        // The current time is passed as the limit time.
                        long limitTimeOfMyInvite = System.currentTimeMillis();
                        incentive.registerIncentive(chapterNum, limitTimeOfMyInvite);

               			startActivity(new Intent(getApplicationContext(), InitialDataLoadActivity.class));
                       	// finish and return stop before any layout is built.
                       	finish();
               			return;
	    			}
					// The first file becomes the current prologue and break point, and the rest
					// become the queue; for b, c that is b now and c left.
					list.remove(0);
	    			PrologueSettings.getInstance().setCommonPrologueList(list);
	    	        PrologueSettings.getInstance().setReadBreakPrologue(mDbName);
                } else {
                    // 共通プロローグ完了済みの場合
                    mDbName = intent.getStringExtra("DB_NAME");
                    dbPath = intent.getStringExtra("db_file_path");
                    // the story's file is named by its scenario id, the id its mails, clear
                    // records and still unlocks are kept under
                    prefs.putDefaultString(PrefKeys.CURRENT_SCENARIO_ID, mDbName);
                }
                prefs.putDefaultString(PrefKeys.KEY_DB_NAME, mDbName);
                // In the prologue branch, dbPath is still null here.
                prefs.putDefaultString(PrefKeys.KEY_DB_FILE_PATH, dbPath);
                // Any open cache is released first, so only the newly opened one stays in use.
                if (PrologueCache.getInstance() != null) {
	                PrologueCache.getInstance().release();
	            }
                if(!isCommonPrologueFinished){
                    // An unfinished prologue opens the secondary cache, a finished one the default
                    // cache.
                    PrologueCache.openSecondary(getApplicationContext());
                }else{
                    PrologueCache.openDefault(getApplicationContext());
                }
                setContentView(resourceHelper.getLayoutId("main"));
                // Inflating the layout builds MainView, which reads the display size stored above,
                // so that step must come first.
                mainView = (MainView) findViewById(resourceHelper.getIdentifier("SurfaceView01", "id"));

            } catch (SQLException e) {
                //DBが壊れている場合、DBファイルを削除
                File db = dbPath != null ? new File(dbPath) : null;
                if (db!=null) {
                    db.delete();
                }
                //データをリセット
                resetSavedPrefs();
                onCreateDialog(2).show();
            }
        } else {
            // Storage is not mounted, so no layout is set and mainView stays null.
            onCreateDialog(1).show();
        }
    }

    /**
	 * ダイアログ作成。
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		String title = "";
		String message;
		switch (id) {
			case 1:
				title = resourceHelper.getResourceString("dialog_title_media_not_found");
				message = resourceHelper.getResourceString("dialog_msg_media_not_found");
				dialog = new AlertDialog.Builder(this)
						.setCancelable(false)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(
								getString(android.R.string.ok),
								new ExitClickListener(this))
						.create();
				break;
			case 2:
				// After the prologue, the dialog gets a title; before it, the title stays empty.
				if(isCommonPrologueDone()){
					title = resourceHelper.getResourceString("dialog_title_download_error");
					message = resourceHelper.getResourceString("dialog_msg_download_error");
				} else {
					message = resourceHelper.getResourceString("dialog_msg_invite_unkonwn_error");
				}
				dialog = new AlertDialog.Builder(this)
						.setCancelable(false)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(
								getString(android.R.string.ok),
								new ConfirmClickListener(this))
								.create();
				break;
			default:
				// Unknown ids give null; onCreate only shows ids 1 and 2.
				dialog = null;
				break;
		}
		return dialog;
	}
    /**
     * 本アクティビティの破棄処理。
     */
    @Override
    protected synchronized void onDestroy() {
        mainView=null;
        //プロパティの破棄は行わない
        if (getCurrentActivity()!=null && getCurrentActivity().equals(this)) {
            setCurrentActivity(null);
        }

        super.onDestroy();
    }

    /**
     * 中断時の処理。SurfaceView を非表示にする。
     *
     * @see #onResume()
     */
    @Override
    public void onPause() {
        if (mainView != null) {
            // Hiding the SurfaceView releases its surface, so MainView.surfaceDestroyed stops the
            // render thread; showing it again in onResume creates a new surface and thread.
            mainView.setVisibility(View.GONE);
        }
        super.onPause();
    }

    /**
     * 復帰時の処理。SurfaceView を表示状態に戻す。
     *
     * @see #onPause()
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mainView != null) {
            mainView.setVisibility(View.VISIBLE);
        }
    }

}
