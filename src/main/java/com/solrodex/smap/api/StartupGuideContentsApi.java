/*
 * Downloads the HTML contents of startup guide items into a temp cache folder and reports success
 * or an error code. fetch stores the callback, items and dialog flag on the api object and starts
 * a StartupGuideTask. onPreExecute may show a progress dialog, and fetchInBackground requests each
 * uncached item's detail and saves the first element of the returned JSON array. onPostExecute
 * then dismisses the dialog and calls onSuccess for code 200, or onError with the code. The
 * shorter fetch overload takes the identifier and auth code from SgpConfig and SgpAppBean.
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
import com.solrodex.smap.entity.StartupGuideItem;
import com.solrodex.smap.ui.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class StartupGuideContentsApi {
	public interface StartupGuideCallback {
		void onSuccess();
		void onError(int code);
	}

	private Context context = null;
	private SgpConfig config = null;
	private ProgressDialog dialog;
    private boolean showDialog = false;
    private List<StartupGuideItem> items = null;
    private StartupGuideCallback callback = null;

	public StartupGuideContentsApi(Context context) {
		this.context = context;
		this.config = SgpConfig.getInstance(this.context);
	}

	/**
     * Download the startup guide contents.
     * @param callback
     * @param identifier
     * @param authCode
     * @param items
     * @param showDialog
     */
    public void fetch(StartupGuideCallback callback, String identifier, String authCode, List<StartupGuideItem> items, boolean showDialog) {
        this.callback = callback;
        this.showDialog = showDialog;
        this.items = items;
        new StartupGuideTask().execute(new String[] {identifier, authCode});

    }

    /**
     * Download the startup guide contents.
     * @param callback
     * @param items
     * @param showDialog
     */
    public void fetch(StartupGuideCallback callback, List<StartupGuideItem> items, boolean showDialog) {
    	fetch(callback, this.config.getIdentifier(), SgpAppBean.getInstance(this.context).getAuthCode(), items, showDialog);
    }


    /**
     * Startup guide contents task.
     */
    class StartupGuideTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the first task of an api object can create a dialog, because this field is
            // never set back to null here.
            if (dialog == null && context != null && showDialog) {
                dialog = DialogHelper.createProgressDialog(context, null, config.getResourceString("dialog_msg_startup_guide"), false);
                dialog.show();
            }
        }

        protected Integer fetchInBackground(String... params) {
			NetworkHelper networkHelper = null;
            int code = 0;
            try {
                // A file already in contentFolder for the item's updated value counts as loaded
                // and needs no request; new downloads are written only to tempFolder.
                String contentFolder = context.getFilesDir().getAbsolutePath() + "/content/";
                String tempFolder = context.getCacheDir().getAbsolutePath() + "/temp/";
                networkHelper = new NetworkHelper(context);
            	int loaded = 0;
            	for (StartupGuideItem item : items) {
                    String filename = item.getFileKeyName() + ".html";
            		if (ImageLoader.hasCachedFile(filename, contentFolder, item.getUpdated())) {
            			++loaded;
            			continue;
            		}
                    ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("identifier", params[0]));
                    param.add(new BasicNameValuePair("authCode", params[1]));
                    param.add(new BasicNameValuePair("startupguid_id", item.getStartupGuideId()));
                    JSONArray contents = null;
    				// When offline, an uncached item is skipped with code 200, so with no network
    				// the task can still report success without saving anything.
    				if (SgpUtility.isNetworkConnected(context)) {
    	                String response = networkHelper.postForm("startupguid/detail/", param);
    	                code = networkHelper.getStatusCode();
    	                // The first non-200 status ends the loop and becomes the task's result,
    	                // and the remaining items are not requested.
    	                if (code != 200) {
    	                	break;
    	                }
    	                // The response is parsed only if the temp folder lacks this version; an
    	                // invalid body throws JSONException and yields code 424.
    	                if (!ImageLoader.hasCachedFile(filename, tempFolder, item.getUpdated()) && StringUtils.isNotEmpty(response)) {
    	                	contents = new JSONArray(response);
    	                }
    				} else {
    					code = 200;		// ok
    				}

    				// 一時フォルダに保存
    				if (contents != null) {
    					// Only the array's first element is saved, and an empty array passes null
    					// through optString's default.
    					ImageLoader.saveFile(filename, tempFolder, item.getUpdated(), contents.optString(0, null));
    				}
            	}

				// When every item was already in contentFolder, the result is 200 regardless of
				// anything before. For example, an empty items list gives loaded 0 equal to size
				// 0, so the result is 200 with no request made.
				if (loaded == items.size()) {
					code = 200;
				}

            } catch (JSONException jsone) {
            	config.logError("StartupGuideContensApi", jsone.getMessage());
                code = 424;
            } catch (Exception e) {
            	config.logError("StartupGuideContensApi", e.getMessage());
                // Any other exception maps to code 900, for example a null items list or null
                // context.
                code = 900;
            }
            return code;
        }

        protected void reportProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        protected void deliverResult(Integer result) {
            super.onPostExecute(result);
            DialogHelper.dismissProgress(dialog);
            if (result.intValue() == 200) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else if (callback != null) {
                callback.onError(result.intValue());
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return fetchInBackground((String[])params);
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
            reportProgress((Integer[])progress);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((Integer)result);
        }
    }
}
