/*
 * Posts an invitation registration (identifier, auth code, invite id, first and last name) to the
 * "invitation/index" endpoint on a background AsyncTask and reports a status code and a new-user
 * flag to a callback on the UI thread. registerInvitation reads the identifier and auth code from
 * the activity's config and app bean, then delegates to startRegistration. startRegistration
 * stores the callback and starts a RegisterTask. The task's requestRegistration sends the form and
 * parses the JSON reply into the status and the shared newUser field, and deliverResult hands both
 * to the stored callback. Because callback and newUser live on the instance, starting a second
 * registration before the first finishes makes the first report to the newer callback.
 */
package com.solrodex.smap.api;

import android.os.AsyncTask;

import com.solrodex.sgp.SgpBaseActivity;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.debug.JsonUtil;
import com.solrodex.smap.debug.NetworkHelper;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ＜概　　要＞<br>
 * 招待情報を登録します<br>
 */
public class InviteRegistration {

    /** Callbackインターフェース */
    public interface InviteCallback {
        /**
         * 処理が完了したときに呼び出されるメソッドです
         * 
         * @param status
         * @param newUser
         */
        public void onRegistered(int status, boolean newUser);
    }

    /**
     * Supplies the config, the app bean's auth code and the Context used for the network check and
     * NetworkHelper.
     */
    private SgpBaseActivity activity = null;
    /**
     * Taken from the activity once in the constructor and reused for the identifier and logging.
     */
    private SgpConfig config = null;
    // is new user
    private boolean newUser = false;
    /** コールバック */
    private InviteCallback callback = null;

    /**
     * コンストラクター
     *
     * @param activity
     */
    public InviteRegistration(SgpBaseActivity activity) {
        // The activity must be non-null, since getConfig is called on it at once.
        this.activity = activity;
        this.config = this.activity.getConfig();
    }

    /**
     * 招待情報を登録します
     * 
     * @param callback
     * @param inviteId
     * @param firstName
     * @param lastName
     */
    public void registerInvitation(InviteCallback callback, String inviteId,
            String firstName, String lastName) {
        // Fills identifier and auth code from the current user, so callers supply only the
        // invitation fields.
        startRegistration(callback, this.config.getIdentifier(),
                this.activity.getAppBean().getAuthCode(), inviteId, firstName, lastName);
    }

    /**
     * 招待情報を登録します
     * 
     * @param callback
     * @param identifier
     * @param authCode
     * @param inviteId
     * @param firstName
     * @param lastName
     */
    public void startRegistration(InviteCallback callback, String identifier,
            String authCode, String inviteId, String firstName, String lastName) {
        // Kept on the instance because deliverResult reads it later on the UI thread, after the
        // background work ends.
        this.callback = callback;
        // requestRegistration reads these by index 0 to 4, so this order must match the form
        // fields it builds.
        new RegisterTask().execute(identifier, authCode, inviteId, firstName,
                lastName);

    }

    /**
     * 招待ID登録のAsyncTask
     */
    class RegisterTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Runs off the UI thread, so the network call and JSON parsing happen here rather than
            // in the callback.
            return requestRegistration(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, which is where the callback is invoked.
            deliverResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected Integer requestRegistration(String... params) {
            // The status stays 9 when there is no network, the code is neither 200 nor 500, or the
            // reply body is empty.
            int status = 9; // エラー時のステータス
            JSONObject root = null;
            try {
                NetworkHelper nh = new NetworkHelper(activity);

                String response = null;
                ArrayList<NameValuePair> contents = new ArrayList<NameValuePair>();
                contents.add(new BasicNameValuePair(
                        "identifier", params[0]));
                contents.add(new BasicNameValuePair(
                        "authCode", params[1]));
                contents.add(new BasicNameValuePair(
                        "invite_id", params[2]));
                contents.add(new BasicNameValuePair(
                        "first_name", params[3]));
                contents.add(new BasicNameValuePair(
                        "last_name", params[4]));

                // check network
                if (SgpUtility.isNetworkConnected(activity)) {
                    response = nh.postForm("invitation/index",
                            contents);
                    int responseCode = nh.getStatusCode();
                    // With code 200, a "result" of true takes "status" and "new" from the body. A
                    // false "result" still reads "new" but forces status 9.
                    if (responseCode == 200) {
                        if (StringUtils.isNotEmpty(response)) {
                            root = new JSONObject(response);

                            boolean result = JsonUtil.getBoolean(
                                    root, "result");
                            config.logDebug(
                                    "InviteRegistrationApi",
                                    "-------registInvitationInfo Response ("
                                            + result + ") : inviteId= "
                                            + params[2]);
                            // webAPIのステータスを取得
                            if (result) {
                                status = JsonUtil.getInt(
                                        root, "status");
                                newUser = JsonUtil.getBoolean(
                                        root, "new");
                            } else {
                                newUser = JsonUtil.getBoolean(
                                        root, "new");
                                status = 9;
                            }
                        }
                    } else if (responseCode == 500) {
                        // サーバーエラーの場合は、レスポンスのstatusコードを返却する。
                        if (StringUtils.isNotEmpty(response)) {
                            // With code 500, a non-empty body still supplies "status" and "new",
                            // so the caller sees the server's own status instead of 9. An empty
                            // body leaves 9.
                            root = new JSONObject(response);

                            // webAPIのステータスを取得
                            status = JsonUtil.getInt(root,
                                    "status");
                            newUser = JsonUtil.getBoolean(
                                    root, "new");
                        }
                    }
                }
            } catch (JSONException e) {
                // Covers a body that is not valid JSON, including one returned with code 500.
                config.logError("InviteRegistrationApi", e.getMessage());
                status = 9; // エラー時のステータス
            } catch (Exception e) {
                // Any other failure, such as a network exception from postForm, also ends as
                // status 9.
                config.logError("InviteRegistrationApi", e.getMessage());
                status = 9; // エラー時のステータス
            }

            // Boxed into the Integer that AsyncTask passes to onPostExecute.
            return status;
        }

        protected void deliverResult(Integer result) {
            // Invokes the base AsyncTask handler before notifying the callback.
            super.onPostExecute(result);
            if (callback != null) {
                // newUser is never reset, so a run that parsed no body passes the value left by an
                // earlier run on this instance, or false if none.
                callback.onRegistered(result, newUser);
            }
        }

        protected void reportProgress(Integer... values) {
            // Nothing calls publishProgress here, so this only forwards to the base class.
            super.onProgressUpdate(values);

        }

    }
}
