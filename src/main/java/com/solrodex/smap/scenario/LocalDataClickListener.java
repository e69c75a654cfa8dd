/*
 * Click handler for the local-data choice of the conflict dialog, which has the supplied
 * BookmarkScene persist its bookmarks.
 */
package com.solrodex.smap.scenario;

import android.content.DialogInterface;

import com.solrodex.smap.scenario.bookmark.BookmarkScene;

class LocalDataClickListener implements DialogInterface.OnClickListener {
    final ConflictDialog conflictDialog;
    private final BookmarkScene saveSlot;

    LocalDataClickListener(ConflictDialog conflictDialog, BookmarkScene saveSlot) {
        this.conflictDialog = conflictDialog;
        this.saveSlot = saveSlot;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and button index are ignored, so any click on this button persists the local
        // bookmarks.
        saveSlot.persistBookmarks();
    }
}
