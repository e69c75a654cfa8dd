/*
 * Builds and shows an alert that makes the user choose between local and server bookmark data,
 * with both choices bound to one BookmarkScene.
 */
package com.solrodex.smap.scenario;

import android.app.AlertDialog;

import com.solrodex.smap.scenario.bookmark.BookmarkScene;

class ConflictDialog implements Runnable {
    final StartActivity activity;
    private final String message;
    private final BookmarkScene saveSlot;

    ConflictDialog(StartActivity activity, String message, BookmarkScene saveSlot) {
        this.activity = activity;
        this.message = message;
        this.saveSlot = saveSlot;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
        builder.setTitle("Another Device's Save Detected");
        builder.setMessage("Server Saved Bookmarks are Following.\n\n" + message);
        // The positive button goes to LocalDataClickListener and the negative to
        // ServerDataClickListener, and both act on the same saveSlot.
        builder.setPositiveButton("LOCAL DATA", new LocalDataClickListener(this, saveSlot));
        builder.setNegativeButton("SERVER DATA", new ServerDataClickListener(this, saveSlot));
        builder.show();
    }
}
