/*
 * Counts finished scenario-read sends on the shared migrator. Every response, success or failure,
 * decrements pendingScenarioCount; the response that brings both counters to zero checks the queue
 * tables, reruns startMigration if both are empty, and otherwise opens the retry dialog.
 */
package com.solrodex.smap.debug;

import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.api.ScenarioReadendApi;
import com.solrodex.smap.cache.DatabaseManager;

/**
 * シナリオ終了通知の成功失敗が分かるリスナ.
 *
 */
class ScenarioSendListener implements ScenarioReadendApi.ScenarioReadendCallback {

    /** DataMigrator */
    final DataMigrator migrator;

	/** BaseActiivty */
    private final BaseActivity activity;

    /**
     * コンストラクタ.
     *
     * @param migrator DataMigrator
     * @param activity BaseActivityクラスのコンテキスト
     */
    ScenarioSendListener(DataMigrator migrator, BaseActivity activity) {
        this.migrator = migrator;
        this.activity = activity;
    }

    /**
     * シナリオ終了通知送信をチェックする.
     * 
     * 全ての送信が終わった時点で送信失敗レコードが残っていればリトライダイアログを表示し、
     * 残っていなければデータマイグレーションを行う。
     */
    @Override
    public void onResult(boolean success) {
        // The success argument is not read; the outcome is judged only by whether queued rows
        // remain in the tables below.
        migrator.pendingScenarioCount--;
        // Both counters must be zero, so with 2 scenario sends and 1 still send only the third
        // response, whichever type it is, runs the check.
        if (migrator.pendingScenarioCount == 0 && migrator.pendingStillCount == 0) {
            if (DatabaseManager.getInstance().getSendScenarios().size() == 0
                    && DatabaseManager.getInstance().getSendStills().size() == 0) {
                migrator.startMigration(activity);
            } else {
            	migrator.showRetryDialog(activity);
            }
        }
    }
}
