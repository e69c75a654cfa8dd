/*
 * Click handler for the server-data choice of the conflict dialog, which asks the supplied
 * BookmarkScene to restore its backup.
 */
package com.solrodex.smap.scenario;

import android.content.DialogInterface;

import com.solrodex.smap.scenario.bookmark.BookmarkScene;

class ServerDataClickListener implements DialogInterface.OnClickListener {
    final ConflictDialog conflictDialog;
    private final BookmarkScene saveSlot;

    ServerDataClickListener(ConflictDialog conflictDialog, BookmarkScene saveSlot) {
        this.conflictDialog = conflictDialog;
        this.saveSlot = saveSlot;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and button index are ignored, so any click on this button triggers the
        // restore.
        saveSlot.restoreBackup();
    }
}
