/*
 * Receives the close event of the "internet access needed" dialog, which is shown when the device
 * is offline at send time, and responds by opening the migrator's retry dialog. The dialog id
 * passed in is not used.
 */
package com.solrodex.smap.debug;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.BaseActivity;

/**
 * インターネット接続要求ダイアログが閉じられたときに呼び出されるlistener.
 * 
 */
class RetryDialogListener implements SgpUtility.onDialogFinishedListener {

    /** DataMigrator */
    final DataMigrator migrator;

	/** BaseActivity */
    private final BaseActivity activity;

    /**
     * コンストラクタ.
     *
     * @param migrator DataMigrator
     * @param activity BaseActivity
     */
    RetryDialogListener(DataMigrator migrator, BaseActivity activity) {
        this.migrator = migrator;
        this.activity = activity;
    }

    /**
     * リトライダイアログを表示する.
     */
    @Override
    public void onDialogFinished(int id) {
        migrator.showRetryDialog(activity);
    }
}
