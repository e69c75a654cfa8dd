/*
 * Handles the reply to one incentive post. It reads the status from the JSON reply. On 200, 201 or
 * 404 it deletes the send's retry record, then saves it again when the result field is "false".
 * Any other status, a null reply or an exception saves the record again through retryRegistration.
 */
package com.solrodex.smap.api;

import com.solrodex.sgp.SgpHttp;
import com.solrodex.smap.cache.DatabaseManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes or re-saves the retry record of its send according to the server response.
 */
class IncentiveResponseListener implements SgpHttp.OnPostFinishedListener {

    /**
     * Gives access to the registration's context and config, and to retryRegistration.
     */
    final IncentiveRegistration registration;
    // The values of this send; a later send on the same registration replaces its fields.
    final String authCode;
    final String termId;
    final String eventType;
    final long checkDate;

    IncentiveResponseListener(IncentiveRegistration registration) {
        this.registration = registration;
        this.authCode = registration.authCode;
        this.termId = registration.termId;
        this.eventType = registration.eventType;
        this.checkDate = registration.checkDate;
    }

    @Override
    public void onPostFinished(final JSONObject jsonObject) {
        {
            // Stays 0 when the reply is null or has no status, which leads to the retry branch.
            int statusCode = 0;

            try {
                if (jsonObject != null) {
                    if (jsonObject.has("status")) {
                        // The cast needs an Integer value; any other type throws
                        // ClassCastException, which the general catch turns into a retry save.
                        statusCode = (Integer) jsonObject.get("status");
                    }
                }

                // 404 is handled like success, so the retry record is removed rather than kept.
                if (statusCode == 200 || statusCode == 201 || statusCode == 404) {
                    // getString throws JSONException when result is missing, which also leads to a
                    // retry save.
                    String result = jsonObject.getString("result");

                    IncentiveResponseListener.this.registration.config.logDebug("GameIncentiveRegistrationApi","-------registIncentiveInfo Response (" + result + ")");

                    // 報酬情報登録のリトライ保存を消す
                    // The database manager is created on demand when nothing has initialised it yet.
                    DatabaseManager.init(IncentiveResponseListener.this.registration.context);
                    DatabaseManager manager = DatabaseManager.getInstance();
                    // Deletion is keyed by auth code, terminal ID and event type; checkDate is not
                    // part of the key.
                    manager.deleteIncentive(
                            IncentiveResponseListener.this.authCode,
                            IncentiveResponseListener.this.termId,
                            IncentiveResponseListener.this.eventType
                    );
                    // Delete then save: a result of "false" replaces the old record with one
                    // holding this send's checkDate.
                    if ("false".equals(result)) {
                        // コンテンツAPIが失敗の場合は再度リトライに登録する
                        IncentiveResponseListener.this.registration.retryRegistration(this.authCode, this.termId, this.eventType, this.checkDate);
                    }
                } else {
                    IncentiveResponseListener.this.registration.retryRegistration(this.authCode, this.termId, this.eventType, this.checkDate);
                }

            } catch (JSONException e) {
                IncentiveResponseListener.this.registration.config.logError("GameIncentiveRegistrationApi", e.getMessage());
                // 意図しないステータスが返ってきた場合も再度リトライに登録する
                IncentiveResponseListener.this.registration.retryRegistration(this.authCode, this.termId, this.eventType, this.checkDate);
            } catch (Exception e) {
                IncentiveResponseListener.this.registration.config.logError("GameIncentiveRegistrationApi", e.getMessage());
                // 意図しないステータスが返ってきた場合も再度リトライに登録する
                IncentiveResponseListener.this.registration.retryRegistration(this.authCode, this.termId, this.eventType, this.checkDate);
            }

        }
    }
}
