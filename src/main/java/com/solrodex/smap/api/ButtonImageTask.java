/*
 * Downloads the button image of each FAQ item in the background while an optional progress dialog
 * is shown, then reports the outcome to a callback on the UI thread. onPreExecute opens the
 * dialog. doInBackground passes the items to downloadItems, which loads each image's values into
 * shared fields through readFields and downloads them one after another. onPostExecute or
 * onCancelled then hands a Boolean to handleResult, which closes the dialog and calls onSuccess or
 * onFailure. The first failed download stops the whole run.
 */
package com.solrodex.smap.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.smap.debug.NetworkHelper;
import com.solrodex.smap.entity.FaqItem;
import com.solrodex.smap.ui.DialogHelper;

public class ButtonImageTask extends AsyncTask<FaqItem, Integer, Boolean> {

    private ProgressDialog progressDialog;

    private Context      context  = null;
    private SgpConfig    config   = null;
    private boolean      loading  = false;
    private boolean      showDialog = false;
    private ButtonCallback callback = null;

    /**
     * Values of the image being downloaded right now. readFields overwrites them for each item and
     * type, so they only hold between that call and the download that follows it.
     */
    private String   path;
    private long     size;
    private long     modifiedTime;
    private String   checksum;

    public interface ButtonCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Each constant names one image slot of a FAQ item, and downloadItems tries every slot of
     * every item in this order.
     */
    public enum ButtonType {
        Button
    }

    public ButtonImageTask(Context context, boolean show, ButtonCallback callback) {
        this.context = context;
        this.config = SgpConfig.getInstance(this.context);
        this.callback = callback;
        this.showDialog = show;
    }

    /**
     * path, size and time are reset first, so a type without a case leaves path null and the
     * caller skips it.
     */
    private void readFields(FaqItem item, ButtonType type) {
        this.path = null;
        this.size = 0L;
        this.modifiedTime = 0L;

        switch (type) {
        case Button:
            this.path = item.getButtonUrl();
            this.size = item.getButtonSize();
            this.modifiedTime = item.getButtonUpdated();
            this.checksum = item.getButtonKeyName();
            break;
        }
    }

    protected Boolean downloadItems(FaqItem... items) {

        // Starts true, so an empty array, or a run where no item has a button URL, counts as
        // success.
        boolean result = true;

        NetworkHelper networkHelper = new NetworkHelper(this.context);

        OUTER: for (int i = 0; i < items.length; ++i) {
            // Cancellation is checked only between items, so a download that has already started
            // runs to its end.
            if (this.isCancelled()) {
                break;
            }

            for (ButtonType type : ButtonType.values()) {

                this.readFields(items[i], type);

                // A null URL means the item has no such image; it is skipped and result stays as
                // it was.
                if (this.path != null) {
                    result = networkHelper.downloadFile(path, this.checksum, this.modifiedTime, this.size);
                    // Leaves both loops at once. For example, with three items where the second
                    // fails, the third is never tried and false is returned.
                    if (result == false) {
                        break OUTER;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Shared end point for normal completion and cancellation; it runs on the UI thread and passes
     * the Boolean on to the callback, if there is one.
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
    protected Boolean doInBackground(FaqItem... items) {
        return this.downloadItems(items);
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

        // The dialog is created only when the caller asked for it and a context exists;
        // handleResult dismisses it.
        if (this.progressDialog == null && this.context != null && this.showDialog) {
            this.progressDialog = DialogHelper.createProgressDialog(this.context, null, this.config.getResourceString("dialog_msg_faq_image"), false);
            this.progressDialog.show();
        }
    }
}
