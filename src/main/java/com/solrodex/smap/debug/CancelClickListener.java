/*
 * Handles the negative button of the retry dialog by asking the migrator to show the
 * cancel-confirmation dialog, then dismissing the current one. The migrator and activity fixed at
 * construction are reused so the next dialog is built on the same activity.
 */
package com.solrodex.smap.debug;

import android.content.DialogInterface;

import com.solrodex.smap.BaseActivity;

/** キャンセルボタンを押下したときに呼び出されるリスナ. */
class CancelClickListener implements DialogInterface.OnClickListener {

    /** DataMigrator */
    final DataMigrator migrator;

    private final BaseActivity activity;

    /**
     * コンストラクタ.
     *
     * @param migrator DataMigrator
     * @param activity BaseActiivty
     */
    CancelClickListener(DataMigrator migrator, BaseActivity activity) {
        this.migrator = migrator;
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	migrator.showCancelDialog(activity);
        dialog.dismiss();
    }
}
