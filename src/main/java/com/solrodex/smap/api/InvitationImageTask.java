/*
 * Downloads the images of every invite entry in a set of invitations in the background, using
 * authenticated requests, and saves a content thumbnail for each one. For each invitation, both
 * invite types are tried, and selectInvites picks the matching list. Each entry with a URL is
 * downloaded, and its thumbnail is saved right after. The first failed download stops everything.
 * handleResult closes the optional dialog and calls the callback after normal completion or
 * cancellation.
 */
package com.solrodex.smap.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.debug.NetworkHelper;
import com.solrodex.smap.entity.Invitation;
import com.solrodex.smap.entity.InviteInfo;
import com.solrodex.smap.ui.DialogHelper;

import java.util.List;

public class InvitationImageTask extends AsyncTask<Invitation, Integer, Boolean> {

    private ProgressDialog progressDialog;

    private Context context  = null;
    private SgpConfig config = null;
    private boolean  loading = false;
    private boolean  showDialog = false;
    private InviteCallback callback = null;

    public interface InviteCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * BeInvited reads the sub invite list and Invite the main list; both are tried, in this order,
     * for every invitation.
     */
    public enum InviteType {
        BeInvited, Invite
    }

    public InvitationImageTask(Context context, boolean show, InviteCallback callback) {
        this.context = context;
        this.config = SgpConfig.getInstance(context);
        this.callback = callback;
        this.showDialog = show;
    }

    /**
     * Returns the getter's list as it is, so it may be null or empty; the caller skips both.
     */
    private List<InviteInfo> selectInvites(Invitation invites, InviteType type) {
        List<InviteInfo> invs = null;

        switch (type) {
        case BeInvited:
            invs = invites.getSubInviteInfos();
            break;
        case Invite:
            invs = invites.getInviteInfos();
            break;
        }

        return invs;
    }

    protected Boolean downloadImages(Invitation... invites) {
        NetworkHelper networkHelper = new NetworkHelper(context);

        // Starts true, so no invitations, or invitations with no usable entries, count as success.
        boolean ret = true;

        OUTER: for (Invitation invite: invites) {
            // Cancellation is checked only between invitations, not between their entries.
            if (isCancelled()) {
                break;
            }

            for (InviteType type: InviteType.values()) {
                List<InviteInfo> invs = this.selectInvites(invite, type);

                if (invs != null && invs.size() != 0) {
                    for (InviteInfo inv: invs) {
                        // Null entries and entries without a URL are skipped without affecting the
                        // result.
                        if (inv != null) {
                            if (inv.getUrl() != null) {
                                ret = networkHelper.downloadFileAuthenticated(inv.getUrl(), inv.getKeyName(),inv.getUpdated(),inv.getSize());
                                if (ret == false) {
                                    // Stops every loop at once; the failed entry gets no thumbnail
                                    // and later entries are not tried.
                                    break OUTER;
                                }
                                // A thumbnail is saved only after its own entry downloaded
                                // successfully.
                                ImageLoader.saveContentThumbnail(context, inv.getKeyName());
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Runs on the UI thread for both completion and cancellation. It dismisses the dialog and
     * calls onSuccess or onFailure if a callback exists.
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
    protected Boolean doInBackground(Invitation... invites) {
        return this.downloadImages(invites);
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

        // The dialog is created only when show was true and a context was given.
        if (this.progressDialog == null && this.context != null && this.showDialog) {
            this.progressDialog = DialogHelper.createProgressDialog(this.context, null, this.config.getResourceString("dialog_msg_invitation_image"), false);
            this.progressDialog.show();
        }
    }
}
