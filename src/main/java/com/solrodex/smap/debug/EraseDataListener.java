/*
 * Handles the negative button of the cancel-confirmation dialog: it drops the queued scenario and
 * still tables and sets their flags, then reruns the migration and dismisses the dialog. Erasing
 * first is what lets startMigration skip those two steps and reach finishLoading once the prologue
 * step is flagged.
 */
package com.solrodex.smap.debug;

import android.content.DialogInterface;

import com.solrodex.smap.BaseActivity;

/**
 * データを消すリスナ.
 */
class EraseDataListener implements DialogInterface.OnClickListener {

    /** DataMigrator */
    final DataMigrator migrator;

    private final BaseActivity activity;

    /**
     * コンストラクタ.
     *
     * @param migrator DataMigrator
     * @param activity BaseActiivty
     */
    EraseDataListener(DataMigrator migrator, BaseActivity activity) {
        this.migrator = migrator;
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	migrator.clearLegacyTables();
        migrator.startMigration(activity);
        dialog.dismiss();
    }
}
