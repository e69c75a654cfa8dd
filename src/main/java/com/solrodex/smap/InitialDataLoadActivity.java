/*
 * Reads the cached metadata for the current auth code, fetches it through ImageLoader.setMetaData
 * when the cache has none, and passes any JSON found to LoadDataManager.applyMetaJson. After the
 * layout is set, loadOrStartNext either calls LoadDataManager.loadMetaData while the manager is
 * still not initialized or goes straight to BuyStoryInfoActivity. nextIntent must be assigned
 * before that call because startNextActivity reads it.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.os.Bundle;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.cache.DatabaseManager;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.debug.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class InitialDataLoadActivity extends BaseActivity {
    private Intent nextIntent;

    /**
     * The initialized check is made again here because applyMetaJson in onCreate may have set it;
     * while it is still false, this call does not start the next screen.
     */
    public void loadOrStartNext() {
        if (!LoadDataManager.getInstance().isInitialized()) {
            LoadDataManager.loadMetaData(this);
        } else {
            startNextActivity();
        }
    }

    /**
     * Records that the first start is over, then finishes this activity so Back from the next
     * screen does not come back to the loading screen.
     */
    public void startNextActivity() {
        AppPreferences.getInstance().putDefaultString("isFirstStarting", "false");

        startActivity(this.nextIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!LoadDataManager.getInstance().isInitialized()) {
            try {
                String authCode = SgpAppBean.getInstance(this.activity).getAuthCode();
                String sql = "r2/meta_data/get/";
                String jsonString = DatabaseManager.getInstance().getMetadataValue(authCode, sql);
                // The auth code is a credential and is not written to the log
                this.logDebug(String.format("onCreate(): authCode = %s, jsonStr = %s", "***", jsonString));

                // A null result means no cached entry for this auth code and path; the second
                // lookup can still return null, which the check below allows.
                if (jsonString == null) {
                    ImageLoader.setMetaData(this, authCode);

                    // Query again after the metadata has been set
                    jsonString = DatabaseManager.getInstance().getMetadataValue(authCode, sql);
                    this.logDebug(String.format("onCreate():setMetaData after: authCode = %s, jsonStr = %s", "***", jsonString));
                }

                // A JSONException from malformed metadata is caught below, and setup continues;
                // with no metadata at all, the load below brings it from the server.
                if (jsonString != null) {
                    LoadDataManager.applyMetaJson(new JSONObject(jsonString));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.setContentView(resourceHelper.getLayoutId("initial_data_load_activity_layout"));
        this.nextIntent = new Intent(this, BuyStoryInfoActivity.class);
        this.loadOrStartNext();
    }
}
