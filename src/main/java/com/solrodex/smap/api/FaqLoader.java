/*
 * Fetches the detail HTML of each FAQ item from the server and writes it to a temp cache, skipping
 * items already stored in the content directory for their update time. load keeps the callback,
 * dialog flag and item list on the loader and starts an inner task. That task's downloadFaqs reads
 * those fields on a background thread, and handleResult then closes the dialog and reports success
 * or the final status code. The status code is the only result: 200 means success, other HTTP
 * codes come from the server, and the catch blocks set their own codes.
 */
package com.solrodex.smap.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.debug.NetworkHelper;
import com.solrodex.smap.entity.FaqItem;
import com.solrodex.smap.ui.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class FaqLoader {

    private Context           context  = null;
    private SgpConfig         config   = null;
    private boolean           showDialog = false;
    /**
     * Set by load before the task starts. The task loops over the list this field holds when
     * downloadFaqs begins.
     */
    private List<FaqItem>     items = null;
    private ProgressDialog    progressDialog;

    private FaqCallback       callback = null;

    class FaqFetchTask extends AsyncTask<String, Integer, Integer> {

        /**
         * params[0] is the identifier and params[1] the auth code, as passed by load. The return
         * value is an HTTP-style status code.
         */
        protected Integer downloadFaqs(String... params) {
            int responseCode = 0;

            try {

                String talkPath = this.getTalkPath();

                String tempPath = this.getTempPath();

                NetworkHelper networkHelper = new NetworkHelper(context);

                // Counts items already present in the content directory; after the loop it decides
                // success when nothing had to be fetched.
                int NumberOfAcquisition = 0;

                for (FaqItem item : items) {
                    boolean result = false;

                    String contentHash = (item.getKeyName() + ".html");

                    // A cached entry is matched by key name plus .html and the item's update time.
                    result = ImageLoader.hasCachedFile(contentHash, talkPath, item.getUpdated());

                    if (result == true) {
                        NumberOfAcquisition++;
                        continue;
                    }

                    ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
                    nvps.add(new BasicNameValuePair("identifier", params[0]));
                    nvps.add(new BasicNameValuePair("authCode",   params[1]));
                    nvps.add(new BasicNameValuePair("faq_id",     item.getId()));

                    JSONArray data = null;

                    // With no connection the item is not fetched, but the code is set to 200, so
                    // an offline run still reports success.
                    if (SgpUtility.isNetworkConnected(context)) {
                        String jsonStr = networkHelper.postForm("faq/detail/", nvps);
                        responseCode = networkHelper.getStatusCode();

                        // A non-200 reply ends the loop and that code becomes the result, because
                        // the item that failed was not counted as cached.
                        if (responseCode != HttpStatus.SC_OK) {
                            break;
                        }

                        // Already stored in the temp directory: nothing to parse
                        boolean cachedInTemp = ImageLoader.hasCachedFile(contentHash, tempPath, item.getUpdated());

                        // Parsing is skipped when the file is already in the temp directory or the
                        // body is empty, so data stays null and nothing is written.
                        if (cachedInTemp == false && StringUtils.isNotEmpty(jsonStr)) {
                            data = new JSONArray(jsonStr);
                        }
                    } else {
                        responseCode = HttpStatus.SC_OK;
                    }

                    if (data != null) {
                        // Only the first array element is used as the HTML; optString gives null
                        // when that element is missing.
                        String html = data.optString(0, null);
                        ImageLoader.saveFile(contentHash, tempPath, item.getUpdated(), html);
                    }
                }

                // Example: with three items all cached, the counter reaches 3 and the result is
                // 200 without any request. An empty list also gives 200, since 0 equals 0.
                if (NumberOfAcquisition == items.size()) {
                    responseCode = HttpStatus.SC_OK;
                }

            } catch (JSONException e) {
                config.logError("FaqContensApi", e.getMessage());
                // A parse error maps to 424 and any other exception to 900, so the callback can
                // tell the two apart.
                responseCode = HttpStatus.SC_FAILED_DEPENDENCY;
            } catch (Exception e) {
                config.logError("FaqContensApi", e.getMessage());
                responseCode = 900;
            }

            return responseCode;
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread. It clears progressDialog so a later load can open a new dialog.
         */
        protected void handleResult(Integer statusCode) {
            super.onPostExecute(statusCode);
            DialogHelper.dismissProgress(progressDialog);
            progressDialog = null;

            if (statusCode == HttpStatus.SC_OK) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        }

        protected String getTalkPath() {
            return (context.getFilesDir().getAbsolutePath() + "/content/");
        }

        protected String getTempPath() {
            return (context.getCacheDir().getAbsolutePath() + "/temp/");
        }

        @Override
        protected Integer doInBackground(String... params) {
            return downloadFaqs(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            this.handleResult(statusCode);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is opened only if none is showing, a context exists and the caller asked
            // for one.
            if (progressDialog == null && context != null && showDialog) {
                progressDialog = DialogHelper.createProgressDialog(context, null, config.getResourceString("dialog_msg_faq"), false);
                progressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            this.reportProgress(progresses);
        }
    };

    public interface FaqCallback {
        void onSuccess();
        void onFailure(int statusCode);
    }

    public FaqLoader(Context context) {
        this.context = context;
        this.config = SgpConfig.getInstance(this.context);
    }

    /**
     * Every call starts a new task. The callback, flag and list live on the loader, so overlapping
     * calls share and overwrite them.
     */
    public void load(FaqCallback callback, String identifier, String authCode, List<FaqItem> items, boolean show) {

        this.callback = callback;
        this.showDialog = show;

        this.items = items;

        FaqFetchTask task = new FaqFetchTask();
        task.execute(identifier, authCode);
    }

    public void load(FaqCallback callback, List<FaqItem> items, boolean show) {
        // Fills the identifier from the app config and the auth code from the app bean, then
        // delegates.
        this.load(callback, this.config.getIdentifier(), SgpAppBean.getInstance(this.context).getAuthCode(), items, show);
    }

}
