/*
 * Moves locally queued scenario-read, still-unlock and prologue records from legacy tables into
 * LoadDataManager, dropping each table and setting a preference flag once its part succeeds or the
 * table is absent. startMigration runs the three steps; if scenario or still marking fails it
 * resends the queued records through two server APIs, whose callbacks count down
 * pendingScenarioCount and pendingStillCount and, at zero, either rerun startMigration or show a
 * retry dialog. The dialog listeners call back into showRetryDialog, showCancelDialog,
 * clearLegacyTables and startMigration, forming a loop that ends when all three flags are set and
 * finishLoading is called.
 */
package com.solrodex.smap.debug;

import android.app.AlertDialog;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.api.ScenarioReadendApi;
import com.solrodex.smap.api.StillSetApi;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.entity.SendScenarios;
import com.solrodex.smap.entity.SendStills;

import java.util.List;

/**
 * 送信失敗した読了リストをサーバへ送信するクラス.
 * 
 * 送信失敗したプロローグ、シナリオ読了、静止画閲覧のいずれかが存在する場合にデータのマイグレーションを行い、
 * 
 * アプリ内に保持している送信失敗したデータを削除する。
 * 
 */
public class DataMigrator {
	/** Scenario送信失敗件数 */
	int pendingScenarioCount;

    /** 静止画送信失敗件数 */
	int pendingStillCount;

    /**
     * アプリ内でリトライを諦めたデータを削除する。
     * 
     */
    final void clearLegacyTables() {
        // Drops both tables and sets their flags without marking anything read, so the next
        // startMigration treats scenarios and stills as done; the prologue flag is left to
        // migratePrologue.
        DatabaseManager.getInstance().dropTable("send_stills");
        setMigrationFlag("pref_key_migreted_get_still", true);

        DatabaseManager.getInstance().dropTable("send_scenarios");
        setMigrationFlag("pref_key_migreted_end_scenario", true);
    }
    
    /**
     * マイグレーションフラグをセットする.
     * 
     * @param key プリファレンスキー
     * @param val プリファレンス値
     */
    private static void setMigrationFlag(String key, boolean val) {
        // Flags live in default preferences, so each finished step stays finished across restarts
        // and is skipped on later runs.
        AppPreferences.getInstance().putDefaultBoolean(key, val);
    }

    /**
     * マイグレーションフラグを取得する.
     * 
     * @param key プリファレンスキー
     * @return boolean フラグがセットされていればtrue
     */
    private static boolean isMigrationFlagSet(String key) {
        // A key that was never written reads as false, so a fresh install runs every step.
        return AppPreferences.getInstance().getDefaultBoolean(key, false);
    }

    /**
     * 送信失敗の読了、閲覧済み静止画があったらサーバに送信する.
     * 
     * 送信が少なくとも一つ失敗していても全ての失敗したレコードを送信する。
     * 
     * @param activity BaseActivity
     */
    private void sendPendingRecords(BaseActivity activity) {
    	// When offline nothing is sent and the counters keep their previous values; closing the
    	// message dialog opens the retry dialog instead.
    	if (!SgpUtility.isNetworkConnected(activity)) {
            SgpUtility.showDialog(
                activity, 
                new RetryDialogListener(this, activity), 
                activity.getConfig().getResourceString("dialog_msg_need_internet_access"), null, null
            );
            return;
        }
        
        // One listener per record type is shared by all requests of that type, and all of them
        // decrement the same counters on this migrator.
        ScenarioSendListener sendEndScenarioCallback = new ScenarioSendListener(this, activity);
        StillSendListener sendGetStillCallback = new StillSendListener(this, activity);
        

        final DatabaseManager db = DatabaseManager.getInstance();
        List<SendScenarios> pendingScenarios = db.getSendScenarios();
        List <SendStills> pendingStills = db.getSendStills();
        
        // Counters are set before any request goes out so callbacks see the full totals; with both
        // lists empty no request is made and no callback fires.
        pendingScenarioCount = pendingScenarios.size();
        pendingStillCount = pendingStills.size();
        
        // Every queued record is sent regardless of earlier outcomes; each response decrements the
        // matching counter once.
        for (int i = 0; i < pendingScenarios.size(); i++) {
        	SendScenarios rec = pendingScenarios.get(i);
            activity.logDebug("-----end scenario send : " + rec.getScenarioId());
            new ScenarioReadendApi(activity).register(
                activity.getConfig().getIdentifier(),
                rec.getAuthCode(), 
                rec.getScenarioId(), 
                sendEndScenarioCallback
            );
        }
        
        for (int i = 0; i < pendingStills.size(); i++) {
        	SendStills rec = pendingStills.get(i);
            activity.logDebug("-----get still info send : " + rec.getPhotoId());
            new StillSetApi(activity).register(
                activity.getConfig().getIdentifier(),
            	rec.getAuthCode(), 
            	rec.getPhotoId(), 
            	sendGetStillCallback
            );
        }
    }

    /**
     * データマイグレーションが完了したか. 
     * 
     * @return boolean 全て完了していればtrue
     */
    private boolean isMigrationComplete() {
        // All three flags must be set, and startMigration calls finishLoading only when this
        // holds.
        return isMigrationFlagSet("pref_key_migreted_end_scenario")
            && isMigrationFlagSet("pref_key_migreted_get_still")
            && isMigrationFlagSet("pref_key_migreted_end_prologue");
    }

    /**
     * リトライダイアログを表示する.
     * 
     * @param activity BaseActivity
     */
    final void showRetryDialog(BaseActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the user must pick retry, which reruns startMigration, or cancel,
        // which opens the cancel confirmation.
        builder.setMessage("Internet connection failed. Game data was not migrated.");
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.SGP_CAPTION_RERTY, new RetryClickListener(this, activity));
        builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this, activity));
        builder.create().show();
    }

    /**
     * キャンセル時のダイアログを表示する.
     * 
     * @param activity BaseActivity
     */
    final void showCancelDialog(BaseActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The positive button reuses the retry caption and reruns startMigration through
        // ConfirmCancelListener; the negative button goes to EraseDataListener, which drops the
        // queued tables before rerunning.
        builder.setMessage("Are you sure you want to cancel? Game data will be erased.");
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.SGP_CAPTION_RERTY, new ConfirmCancelListener(this, activity));
        builder.setNegativeButton(android.R.string.cancel, new EraseDataListener(this, activity));
        builder.create().show();
    }
    
    /**
     * シナリオ読了時のクライアントのデータをマイグレート.
     * 
     * @param activity BaseActiivty
     * @return boolean マイグレーション成功ならtrue
     */
    private static boolean migrateEndScenarios(BaseActivity activity){
        boolean migrated = true;
        // Once flagged, returns true without touching the database.
        if(!isMigrationFlagSet("pref_key_migreted_end_scenario")){
            if (DatabaseManager.getInstance().hasTable("send_scenarios")) {
                List <SendScenarios> endScenarioIdList = DatabaseManager.getInstance().getSendScenarios();
                activity.logDebug("migration: endScenarioIdList.size() = " + endScenarioIdList.size());
                boolean result = true;
                LoadDataManager dataManager = LoadDataManager.getInstance();
                for(SendScenarios scenRec : endScenarioIdList){
                    // Each record that marks successfully is deleted from the table, so a later
                    // run retries only the failures.
                    if(dataManager.markEpisodeRead(scenRec.getScenarioId())){
                        DatabaseManager.getInstance().deleteSendScenario(activity.getAppBean().getAuthCode(), scenRec.getScenarioId());
                        activity.logDebug("migration: put ScenarioReadendflag ScenarioId = " + scenRec.getScenarioId());
                    } else {
                        result = false;
                        activity.logError("migration: error put ScenarioReadendflag ScenarioId = " + scenRec.getScenarioId());
                    }
                }
                // The table is dropped and the flag set only if every record succeeded; e.g. with
                // 3 records where the second fails, 2 are deleted, 1 stays, and false is returned.
                if(result){
                    DatabaseManager.getInstance().dropTable("send_scenarios");
                    setMigrationFlag("pref_key_migreted_end_scenario", true);
                    activity.logDebug("migration: migrated end scenario : all success");
                } else {
                    migrated = false;
                }
            } else {
                // No table means nothing to migrate, so the step counts as done.
                setMigrationFlag("pref_key_migreted_end_scenario", true);
                activity.logDebug("migration: migrated end scenario :not found 'send_scenarios' table");
            }
        }
        return migrated;
    }

    /**
     * 静止画解除時のクライアントのデータをマイグレート.
     * 
     * @param activity BaseActiivty
     * @return boolean マイグレーション成功ならtrue
     */
    private static boolean migrateStills(BaseActivity activity){
        boolean migrated = true;
        if(!isMigrationFlagSet("pref_key_migreted_get_still")){
            if (DatabaseManager.getInstance().hasTable("send_stills")) {
                List<SendStills> stillGetRegistList = DatabaseManager.getInstance().getSendStills();
                activity.logDebug("migration: stillGetRegistList.size() = " + stillGetRegistList.size());
                boolean result = true;
                LoadDataManager dataManager = LoadDataManager.getInstance();
                for(SendStills gsRec : stillGetRegistList){
                    // Same partial-delete rule as for scenarios, using markStillReadAny per photo
                    // id.
                    if(dataManager.markStillReadAny(gsRec.getPhotoId())){
                        DatabaseManager.getInstance().deleteSendStill(activity.getAppBean().getAuthCode(), gsRec.getPhotoId());
                        activity.logDebug("migration: put still unlock flag PhotoId = " + gsRec.getPhotoId());
                    } else {
                        result = false;
                        activity.logError("migration: error put still unlock flag PhotoId = " + gsRec.getPhotoId());
                    }
                }
                if(result){
                    DatabaseManager.getInstance().dropTable("send_stills");
                    setMigrationFlag("pref_key_migreted_get_still", true);
                    activity.logDebug("migration: migrated end scenario : all success");
                } else {
                    migrated = false;
                }
            } else {
                setMigrationFlag("pref_key_migreted_get_still", true);
                activity.logDebug("migration: migrated end scenario :not found 'send_stills' table");
            }
        }
        return migrated;
    }
    
    /**
     * プロローグ終了時のクライアントのデータをマイグレート.
     * 
     * @param activity BaseActiivty
     */
    private static void migratePrologue(BaseActivity activity){
        // Unlike the other two steps this never reports failure: the table is dropped and the flag
        // set after a single pass.
        if(!isMigrationFlagSet("pref_key_migreted_end_prologue")){
            if (DatabaseManager.getInstance().hasTable("send_prologue")) {
                List<String> commonPrologueList = DatabaseManager.getInstance().getSendPrologues();
                activity.logDebug("migration: commonPrologueList.size() = " + commonPrologueList.size());
                LoadDataManager dataManager = LoadDataManager.getInstance();
                
                String authCode = activity.getAppBean().getAuthCode();
                for(String pol : commonPrologueList){
                    // Only entries equal to the current auth code set the common prologue flag;
                    // all others are discarded with the table.
                    if(pol.equals(authCode)){
                        dataManager.setCommonPrologue(1);
                        activity.logDebug("migration: put CommonPrologueFlg");
                    }
                }
                
                DatabaseManager.getInstance().dropTable("send_prologue");
                setMigrationFlag("pref_key_migreted_end_prologue", true);
                activity.logDebug("migration: migrated end scenario : success");
            } else {
                setMigrationFlag("pref_key_migreted_end_prologue", true);
                activity.logDebug("migration: migrated end scenario :not found 'send_prologue' table");
            }
        }            
    }

    /**
     * データのマイグレーションを行い、失敗したレコードがあれば送信する.
     * 
     * @param activity BaseActiivty
     */
    public void startMigration(BaseActivity activity) {
        activity.logDebug("Migration: start Migration");
    
        boolean mNeedToSendPending;
        mNeedToSendPending = false;

        // Runs first on every call, including reruns from dialogs and send callbacks.
        UnreadUtils.migrateUnread(activity);
        
        if(!migrateEndScenarios(activity)){
            activity.logError("Migration: error in migreEndScenario()");
            mNeedToSendPending = true;
        }
        if(!migrateStills(activity)){
            activity.logError("Migration: error in migreGetStill()");
            mNeedToSendPending = true;
        }
        // Runs even after an earlier step failed, since it has no failure path.
        migratePrologue(activity);

        if (mNeedToSendPending) {
            // Sends only the rows still left in the tables after the failed marking.
            sendPendingRecords(activity);
        }
        // Checked even after sends start; while a failed step's flag is unset, finishLoading waits
        // for a later call from a callback, retry or erase to complete all three.
        if (isMigrationComplete()) {
            LoadDataManager mgr = LoadDataManager.getInstance();
            mgr.finishLoading();
            activity.logDebug("Migration: end Migration");
        }
    }
}
