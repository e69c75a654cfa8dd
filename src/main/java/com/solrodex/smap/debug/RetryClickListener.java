/*
 * Handles the retry button of the retry dialog by rerunning startMigration with the stored
 * activity and then dismissing the dialog. Each rerun repeats every migration step whose flag is
 * still unset.
 */
package com.solrodex.smap.debug;

import android.content.DialogInterface;

import com.solrodex.smap.BaseActivity;

/** リトライボタンを押下したときに呼び出されるリスナ. */
class RetryClickListener implements DialogInterface.OnClickListener {

    /** DataMigrator */
    final DataMigrator migrator;

    private final BaseActivity activity;

    /**
     * コンストラクタ.
     *
     * @param migrator DataMigrator
     * @param activity BaseActivityのコンテキスト
     */
    RetryClickListener(DataMigrator migrator, BaseActivity activity) {
        this.migrator = migrator;
        this.activity = activity;
    }

     /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        migrator.startMigration(activity);
        dialog.dismiss();
    }
}
