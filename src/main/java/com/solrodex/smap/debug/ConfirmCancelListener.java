/*
 * Handles the positive button of the cancel-confirmation dialog by rerunning the whole migration
 * on the stored activity, then dismissing the dialog. The queued tables are left in place, so
 * records that failed before are tried again.
 */
package com.solrodex.smap.debug;

import android.content.DialogInterface;

import com.solrodex.smap.BaseActivity;

/**
 * キャンセル確認ダイアログで肯定ボタンを押下したときのリスナ.
 *
 */
class ConfirmCancelListener implements DialogInterface.OnClickListener {

    /** DataMigrator */
    final DataMigrator migrator;

    private final BaseActivity activity;

    /**
     * コンストラクタ.
     *
     * @param migrator DataMigrator
     * @param activity BaseActiivty
     */
    ConfirmCancelListener(DataMigrator migrator, BaseActivity activity) {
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
