/*
 * Fetches a user's metadata from "r2/meta_data/get/" on a background AsyncTask and hands the
 * result to a callback. When the device is offline or the server answers with a non-200 code, it
 * falls back to a copy cached by DatabaseManager under the auth code. fetchMetaDataCurrentUser
 * looks up the identifier and auth code, then calls fetchMetaData, which stores the callback and
 * the progress flag and starts a MetaDataTask. onPreExecute may show a progress dialog.
 * requestMetaData wraps the status, JSON root, raw response and auth code in a CatalogParser, and
 * deliverMetaData dismisses the dialog and calls onMetaDataLoaded for status 200 or onError
 * otherwise. The callback, flag and dialog are shared by every task started from one instance.
 */
package com.solrodex.smap.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.entity.FaqItem;
import com.solrodex.smap.entity.Invitation;
import com.solrodex.smap.entity.NewsItem;
import com.solrodex.smap.entity.StartupGuideItem;
import com.solrodex.smap.ui.DialogHelper;
import com.solrodex.smap.debug.NetworkHelper;

/**
 * ＜概　　要＞<br>
 * メタデータを取得します<br>
 */
public class MetaDataInfo {

    /** Callbackインターフェース */
    public interface MetaDataCallback {
        /**
         * 成功したときに呼び出されるメソッドです
         * 
         * @param characters
         * @param stills
         * @param news
         * @param startupGuides
         * @param faqs
         * @param appId
         * @param version
         * @param typeOneIds
         * @param response
         * @param authCode
         * @param lastNames
         * @param firstNames
         */
        public void onMetaDataLoaded(List<CharacterItem> characters,
                Invitation stills, List<NewsItem> news,
                List<StartupGuideItem> startupGuides, List<FaqItem> faqs,
                String appId, String version, List<String> typeOneIds,
                String response, String authCode, List<String> lastNames,
                List<String> firstNames);

        /**
         * 失敗したときに呼び出されるメソッドです
         * 
         * @param status
         */
        public void onError(int status);
    }

    private Context context = null;
    private SgpConfig config = null;
    /**
     * Never set back to null here, so once a dialog exists, later tasks on the same instance skip
     * creating one.
     */
    private ProgressDialog progressDialog;
    /**
     * Read in onPreExecute, which runs during execute, so it must be assigned before the task
     * starts.
     */
    private boolean showProgress = false;
    private MetaDataCallback callback = null;

    /**
     * コンストラクター
     *
     * @param context
     */
    public MetaDataInfo(Context context) {
        this.context = context;
        // The config comes from the shared SgpConfig instance for this context rather than from an
        // activity.
        this.config = SgpConfig.getInstance(this.context);
    }

    /**
     * メタデータを取得します
     * 
     * @param callback
     * @param identifier
     * @param authCode
     * @param showProgress
     */
    public void fetchMetaData(MetaDataCallback callback, String identifier,
            String authCode, boolean showProgress) {
        this.callback = callback;
        this.showProgress = showProgress;
        // params[0] is the identifier and params[1] the auth code. The auth code also serves as
        // the cache key and is passed on to the parser.
        new MetaDataTask().execute(identifier, authCode);
    }

    /**
     * 現在のユーザーのメタデータを取得します
     * 
     * @param callback
     * @param showProgress
     */
    public void fetchMetaDataCurrentUser(MetaDataCallback callback,
            boolean showProgress) {
        // Uses the stored identifier and the auth code from the SgpAppBean instance.
        this.fetchMetaData(callback, this.config.getIdentifier(),
                SgpAppBean.getInstance(this.context).getAuthCode(), showProgress);
    }

    /**
     * メタデータを取得するAsyncTask
     */
    class MetaDataTask extends
            AsyncTask<String, Integer, CatalogParser> {

        @Override
        protected CatalogParser doInBackground(String... params) {
            return requestMetaData(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(CatalogParser result) {
            deliverMetaData(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog appears only when progress was requested, a context exists and no dialog
            // was made earlier.
            if (progressDialog == null && context != null
                    && showProgress) {
                progressDialog = DialogHelper.createProgressDialog(context, null,
                        config.getResourceString("dialog_msg_character"), false);
                progressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected CatalogParser requestMetaData(String... params) {
            JSONObject root = null;
            // Stays 0 only when offline with no cached copy. deliverMetaData then reports 0
            // through onError.
            int status = 0;
            String response = null;

            try {
                NetworkHelper nh = new NetworkHelper(context);
                ArrayList<NameValuePair> contents = new ArrayList<NameValuePair>();
                contents.add(new BasicNameValuePair(
                        "identifier", params[0]));
                contents.add(new BasicNameValuePair(
                        "authCode", params[1]));

                // check network
                if (SgpUtility.isNetworkConnected(context)) {
                    response = nh.postForm(
                            "r2/meta_data/get/", contents);
                    int responseCode = nh.getStatusCode();
                    // The HTTP code is passed on as the status, so any code other than 200 reaches
                    // onError unless a cached response is found.
                    status = responseCode;
                    if (responseCode == 200) {
                        // A 200 with an empty body keeps status 200 but a null root, so
                        // onMetaDataLoaded still runs with whatever the parser yields from no
                        // JSON.
                        if (StringUtils.isNotEmpty(response)) {
                            root = new JSONObject(response);
                        }
                    } else {
                        // 例えばステータスが500の場合
                        // キャッシュデータがあるかどうか
                        response = DatabaseManager.getInstance().getMetadataValue(
                                params[1], "r2/meta_data/get/");
                        if (response != null) {
                            root = new JSONObject(response);
                            status = 200;
                        }
                    }
                } else {
                    // cache from database
                    response = DatabaseManager.getInstance().getMetadataValue(
                            params[1], "r2/meta_data/get/");
                    if (response != null) {
                        root = new JSONObject(response);
                        // A cache hit counts as success, as after an error code above. A cache miss
                        // leaves status 0, which is reported as an error.
                        status = 200;
                    }
                }
            } catch (JSONException e) {
                // Parse failures, including a corrupt cached string, override any earlier status
                // with 424.
                config.logError("MetaDataInfoApi", e.getMessage());
                status = 424;
            } catch (Exception e) {
                // Every other exception, such as a network failure in postForm, overrides the
                // status with 900.
                config.logError("MetaDataInfoApi", e.getMessage());
                status = 900;
            }

            // The parser is always built, even on failure, so that deliverMetaData has a non-null
            // result whose getStatus gives the status.
            return new CatalogParser(status, root, response, params[1]);
        }

        protected void deliverMetaData(CatalogParser result) {
            super.onPostExecute(result);
            // The dialog is dismissed before either callback on every outcome, so callbacks may
            // open their own UI.
            DialogHelper.dismissProgress(progressDialog);

            // The parser is never null here, because requestMetaData always builds one.
            int status = result.getStatus();
            // metadata取得の結果を判定する。正常な場合は、callbackにmetadataを返却する。エラーが発生したら、onErrorを呼び出す。
            if (status == 200) {
                if (callback != null) {
                    // All twelve values come from the parser built from the JSON root, the raw
                    // response and the auth code.
                    callback.onMetaDataLoaded(result.getCharacters(),
                            result.getStills(), result.getNews(),
                            result.getStartupGuides(), result.getFaqs(),
                            result.getAppId(), result.getVersion(),
                            result.getTypeOneIds(), result.getResponse(),
                            result.getAuthCode(), result.getLastNames(),
                            result.getFirstNames());
                }
            } else {
                // エラー
                if (callback != null) {
                    // Receives the raw HTTP code, 0 for offline without cache, 424 or 900.
                    callback.onError(status);
                }
            }
        }

        protected void reportProgress(Integer... values) {
            // No progress is published, so this only forwards to the base class.
            super.onProgressUpdate(values);

        }

    }
}
