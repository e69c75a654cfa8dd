/*
 * Downloads up to nine content files for each character item in the background, with an optional
 * progress dialog, and reports success or failure to a callback. doInBackground calls
 * downloadContents. For every item it walks all content types, and readFields loads that type's
 * URL, size, update time and key name into shared fields before each download. Any failed download
 * ends the run with false. handleResult is reached from both onPostExecute and onCancelled, so the
 * dialog is always dismissed and the callback always called once the task ends.
 */
package com.solrodex.smap.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.smap.debug.NetworkHelper;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.ui.DialogHelper;

public class ContentDownloadTask extends AsyncTask<CharacterItem, Integer, Boolean> {

    private ProgressDialog progressDialog;

    private Context           context  = null;
    private SgpConfig         config   = null;
    private boolean           loading  = false;
    private boolean           showDialog = false;
    private ContentCallback   callback = null;

    /**
     * Scratch values for the current item and type. They are valid only between a readFields call
     * and the download that uses them.
     */
    private String   path;
    private Long     size;
    private long     modifiedTime;
    private String   checksum;

    public interface ContentCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Every constant is tried for every character in this declaration order, so an item's Prologue
     * is always requested before its CharacterIntro.
     */
    public enum ContentType {
        Prologue, PhotoStory, Character, CharacterInfo, StoryInfo, Mailbox, MayPage, Notyet, CharacterIntro
    }

    public ContentDownloadTask(Context context, boolean show, ContentCallback callback) {
        this.context = context;
        this.config = SgpConfig.getInstance(this.context);
        this.callback = callback;
        this.showDialog = show;
    }

    /**
     * All four fields are cleared first. Every constant has a case, so after the switch the fields
     * hold exactly what that slot's getters returned.
     */
    private void readFields(CharacterItem item, ContentType type) {
        this.path = null;
        this.size = 0L;
        this.modifiedTime = 0L;
        this.checksum = null;

        switch (type) {
        case Prologue:
            this.path = item.getPrologueUrl();
            this.size = item.getPrologueSize();
            this.modifiedTime = item.getPrologueUpdated();
            this.checksum = item.getPrologueKeyName();
            break;
        case PhotoStory:
            this.path = item.getPhotoStoryUrl();
            this.size = item.getPhotoStorySize();
            this.modifiedTime = item.getPhotoStoryUpdated();
            this.checksum = item.getPhotoStoryKeyName();
            break;
        case Character:
            this.path = item.getCharacterUrl();
            this.size = item.getCharacterSize();
            this.modifiedTime = item.getCharacterUpdated();
            this.checksum = item.getCharacterKeyName();
            break;
        case CharacterInfo:
            this.path = item.getCharacterInfoUrl();
            this.size = item.getCharacterInfoSize();
            this.modifiedTime = item.getCharacterInfoUpdated();
            this.checksum = item.getCharacterInfoKeyName();
            break;
        case StoryInfo:
            this.path = item.getStoryInfoUrl();
            this.size = item.getStoryInfoSize();
            this.modifiedTime = item.getStoryInfoUpdated();
            this.checksum = item.getStoryInfoKeyName();
            break;
        case Mailbox:
            this.path = item.getMailBoxUrl();
            this.size = item.getMailBoxSize();
            this.modifiedTime = item.getMailBoxUpdated();
            this.checksum = item.getMailBoxKeyName();
            break;
        case MayPage:
            this.path = item.getMyPageUrl();
            this.size = item.getMyPageSize();
            this.modifiedTime = item.getMyPageUpdated();
            this.checksum = item.getMyPageKeyName();
            break;
        case Notyet:
            this.path = item.getNotYetUrl();
            this.size = item.getNotYetSize();
            this.modifiedTime = item.getNotYetUpdated();
            this.checksum = item.getNotYetKeyName();
            break;
        case CharacterIntro:
            this.path = item.getCharacterIntroUrl();
            this.size = item.getCharacterIntroSize();
            this.modifiedTime = item.getCharacterIntroUpdated();
            this.checksum = item.getCharacterIntroKeyName();
            break;
        }
    }

    protected Boolean downloadContents(CharacterItem... items) {
        NetworkHelper networkHelper = new NetworkHelper(this.context);

        // Starts true, so no items, or items with no URLs at all, give a successful result.
        boolean result = true;

        outer: for (int i = 0; i < items.length; ++i) {
            // Cancellation is checked once per character, not between the slots of one character.
            if (isCancelled()) {
                break;
            }

            for (ContentType type : ContentType.values()) {
                this.readFields(items[i], type);

                // A slot whose getter returned no URL is skipped without touching result.
                if (this.path != null) {
                    result = networkHelper.downloadFile(this.path, this.checksum, this.modifiedTime, this.size);
                    // Example: with two items, a failure at item 0's Mailbox slot skips its
                    // remaining three slots and all nine of item 1, and false is returned.
                    if (result == false) {
                        break outer;
                    }
                }
            }
		}

        return result;
    }

    /**
     * Runs on the UI thread after completion or cancellation. It closes the dialog and calls
     * onSuccess when result is true, otherwise onFailure.
     */
    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        DialogHelper.dismissProgress(this.progressDialog);
        this.loading = false;

        if (result) {
            if (this.callback != null) {
                this.callback.onSuccess();
            }
        } else {
            if (this.callback != null) {
                this.callback.onFailure();
            }
        }
    }

    @Override
    protected Boolean doInBackground(CharacterItem... items) {
        return this.downloadContents(items);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task skips onPostExecute, so its dialog and callback are finished here.
        this.handleResult(false);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.loading = true;

        // The dialog appears only when show was true at construction and a context was given.
        if (this.progressDialog == null && this.context != null && this.showDialog) {
            this.progressDialog = DialogHelper.createProgressDialog(this.context, null, this.config.getResourceString("dialog_msg_character_image"), false);
            this.progressDialog.show();
        }
    }
}
