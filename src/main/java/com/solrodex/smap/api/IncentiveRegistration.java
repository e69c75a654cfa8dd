/*
 * Sends a reward event for the current terminal to the server's incentive endpoint, and keeps a
 * retry record in the local database when the send does not succeed. registerIncentive fills the
 * identifier, auth code and terminal ID from the app config and bean. sendRegistration stores the
 * values, builds the form and posts it with a listener. retryRegistration writes the retry record
 * through the database manager.
 */
package com.solrodex.smap.api;

import android.content.Context;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpHttp;
import com.solrodex.smap.cache.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IncentiveRegistration {

    Context context = null;
    SgpConfig config = null;
    private SgpAppBean appBean = null;

    String eventType = null;
    String authCode = null;
    String termId = null;
    long checkDate = 0;

    public IncentiveRegistration(Context context) {
        // The application context is kept, so the instance holds no activity.
        this.context = context.getApplicationContext();
        this.appBean = SgpAppBean.getInstance(this.context);
        this.config = this.appBean.getConfig();
    }

    /**
     * Stores the values of one send for a retry.
     */
    final void retryRegistration(String authCode, String termId, String eventType, long checkDate) {
        this.config.logDebug("GameIncentiveRegistrationApi","--------registIncentiveInfo NG");

        // getInstance returns null until init has run. In that case init is called here and the
        // instance is fetched again.
        DatabaseManager manager = DatabaseManager.getInstance();
        if (manager == null) {
            DatabaseManager.init(this.context);
        }

        manager = DatabaseManager.getInstance();
        manager.saveIncentive(authCode, termId, eventType, checkDate);
    };

    public void registerIncentive(String eventType,  long checkDate) {
        this.sendRegistration(
        		this.config.getIdentifier(),
                this.appBean.getAuthCode(),
                this.appBean.getTerminalId(),
                eventType,
                checkDate
        );
    }

    /**
     * The values are saved on the instance and copied by the response listener, so it deletes or
     * re-saves the retry record of this send even when another send follows before the reply.
     */
    public void sendRegistration(String identifier, String authCode,String termId, String eventType,  long checkDate) {

        this.eventType = eventType;
        this.authCode = authCode;
        this.termId = termId;
        this.checkDate = checkDate;

        // 送信パラメータ
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("identifier", identifier));
        nvps.add(new BasicNameValuePair("authCode", this.authCode));
        nvps.add(new BasicNameValuePair("termId", this.termId));
        nvps.add(new BasicNameValuePair("eventType", this.eventType));
        // checkDate is in milliseconds and is sent in whole seconds. For example, 90061234 becomes
        // 90061, since integer division drops the remainder.
        nvps.add(new BasicNameValuePair("checkDate", String.valueOf(this.checkDate / 1000)));

        final String url =  this.config.getApiBaseUrl() + "incentive/index/";
    	final SgpHttp http = new SgpHttp(this.context);

    	// The listener copies the four fields now, before the post starts.
    	SgpHttp.OnPostFinishedListener listener = new IncentiveResponseListener(this);

    	http.post(listener, url, nvps);
    }
}
