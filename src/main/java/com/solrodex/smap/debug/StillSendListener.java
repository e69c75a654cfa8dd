/*
 * Counts finished still-unlock sends on the shared migrator. Every response decrements
 * pendingStillCount; the one that brings both counters to zero reruns startMigration when both
 * queue tables are empty, and otherwise opens the retry dialog.
 */
package com.solrodex.smap.debug;

import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.api.StillSetApi;
import com.solrodex.smap.cache.DatabaseManager;

/**
 * 静止画送信の成功失敗が分かるリスナ.
 *
 */
class StillSendListener implements StillSetApi.StillSetCallback {

    /** DataMigrator */
    final DataMigrator migrator;

    private final BaseActivity activity;

    /**
     * コンストラクタ.
     *
     * @param migrator DataMigrator
     * @param activity BaseActiivty
     */
    StillSendListener(DataMigrator migrator, BaseActivity activity) {
        this.migrator = migrator;
        this.activity = activity;
    }

    /**
     * 静止画送信の成功失敗をチェックする.
     * 
     * 全ての送信が終わった時点で送信失敗レコードが残っていればリトライダイアログを表示し、
     * 残っていなければデータマイグレーションを行う。
     */
    @Override
    public void onResult(boolean success) {
        // The success argument is not read; only the rows left in the tables decide between
        // rerunning and retrying.
        migrator.pendingStillCount--;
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
