/*
 * Downloads the detail page for each news item on a background AsyncTask and reports an integer
 * status to a callback on the UI thread. download stores the callback, item list and progress flag
 * in fields that the task reads later, so they must stay set until the task ends. Items already
 * stored in the content directory for their updated time are counted and skipped; the rest are
 * requested one at a time from news/detail/, and the first string of the returned JSON array is
 * saved in the temp cache directory.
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
import com.solrodex.smap.entity.NewsItem;
import com.solrodex.smap.ui.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class NewsDownloader {
    private Context context = null;
    /**
     * Created in onPreExecute only when none exists yet and dismissed in handleResult.
     */
    private ProgressDialog progressDialog;
    private SgpConfig config = null;
    private boolean showProgress = false;
    private List<NewsItem> items = null;
    private DownloadCallback callback = null;

    public NewsDownloader(Context context) {
        super();
        this.context = context;
        config = SgpConfig.getInstance(this.context);
   }

    /**
     * Passes identifier and authCode as the two task arguments; downloadContents reads them as
     * args[0] and args[1], so this order must stay.
     */
    public void download(DownloadCallback callback, String identifier, String authCode,
            List<NewsItem> items, boolean showProgress) {
        this.callback = callback;
        this.showProgress = showProgress;
        this.items = items;
        new NewsDownloadTask().execute(new String[]{identifier, authCode});
    }
    
    /**
     * Uses the identifier from SgpConfig and the auth code held by the app bean.
     */
    public void downloadForApp(DownloadCallback callback,
             List<NewsItem> items, boolean showProgress) {
        download(callback, config.getIdentifier(), SgpAppBean.getInstance(context).getAuthCode(), items, showProgress);
    }

    /**
     * onSuccess runs for a status of 200; onError receives any other status, such as 424 after a
     * JSON error or 900 after any other exception.
     */
    public static interface DownloadCallback {
        public void onSuccess();

        public void onError(int status);

    }
    
    /** 
     *  send request to the server and download the news html content file 
     */
    class NewsDownloadTask extends AsyncTask {
        /**
         * Status starts at 0 and ends as the last response code, 200 when offline, 424 on a JSON
         * error or 900 on any other exception, with 200 forced when every item was already cached.
         * Example: three items, two cached and one fetched with code 200, gives count 2 and status
         * 200.
         */
        protected Integer downloadContents(String ...args) {
            int status = 0;

            try {
                int count = 0;
                String newDir = new StringBuilder().append(context.getFilesDir().getAbsolutePath())
                        .append("/content/").toString();
                String tmpDir = new StringBuilder().append(context.getCacheDir().getAbsolutePath())
                        .append("/temp/").toString();
                NetworkHelper httpHelper = new NetworkHelper(context);
                for(NewsItem item: items) {
                    String filename = new StringBuilder().append(item.getKeyName()).append(".html")
                            .toString();
                    // already stored in the content directory
                    if(ImageLoader.hasCachedFile(filename, newDir, item.getUpdated())) {
                        count++;
                        continue;
                    }
                    JSONArray jsonArray = null;
                    ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    parameters.add(new BasicNameValuePair("identifier", args[0]));
                    parameters.add(new BasicNameValuePair("authCode", args[1]));
                    parameters.add(new BasicNameValuePair("news_id_c", item.getContentId()));
                    // Without a connection nothing is fetched for the item and it is treated as
                    // done with status 200.
                    if (SgpUtility.isNetworkConnected(context)){
                    	String responText = httpHelper.postForm("news/detail/", parameters);
                    	status = httpHelper.getStatusCode();
                    	// A non-200 code stops the loop, so later items are not requested and that
                    	// code becomes the result.
                    	if(status != 200) {
                    		break;
                    	}
                    	// The body is parsed only when the temp directory lacks this version of
                    	// the file and the body is not empty.
                    	if(!ImageLoader.hasCachedFile(filename, tmpDir, item.getUpdated())
                    			&& StringUtils.isNotEmpty(responText)) {
                    		jsonArray = new JSONArray(responText);
                    	}
                    } else {
                    	status = 200;
                    }
                    if(jsonArray != null) {
                        // optString(0, null) takes the first array element as the page text, or
                        // null when the array is empty.
                        ImageLoader.saveFile(filename, tmpDir, item.getUpdated(), jsonArray.optString(0, null));
                    }
                
                }
                // Overrides the status when every item came from the content directory, and an
                // empty list also ends as 200, since 0 equals 0.
                if(count == items.size()) {
                    status = 200;
                }
               
            
            } catch (JSONException ex) {
                config.logError("NewsContensApi", ex.getMessage());
                status = 424;
            } catch (Exception ex) {
                config.logError("NewsContensApi", ex.getMessage());
                status = 900;
            }
            return status;

        }
        
        /**
         * Runs on the UI thread through onPostExecute; dismisses any dialog first, then calls
         * back, and does nothing more when callback is null.
         */
        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            DialogHelper.dismissProgress(progressDialog);      
            if (result.intValue() == 200) {
                if(callback != null) {
                callback.onSuccess();
                }
            } else {
                if(callback != null) {
                callback.onError(result.intValue());
                }
            }

        }
        
        protected void  handleProgress(Integer ...values) {
            super.onProgressUpdate(values);
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
         */
        @Override
        protected Object doInBackground(Object... params) {
            // The String array given to execute arrives as params itself, which is why this cast
            // works.
            return downloadContents((String[])(params));
            
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Object result) {
            handleResult((Integer)result);
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Needs a context, and is shown only when asked for and no dialog exists yet.
            if(progressDialog == null && context != null && showProgress) {
                progressDialog = DialogHelper.createProgressDialog(context, null, config.getResourceString("dialog_msg_news"), false);
                progressDialog.show();
            }
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onProgressUpdate(Progress[])
         */
        @Override
        protected void onProgressUpdate(Object ...values) {
            // Nothing in this task calls publishProgress, so this path only forwards to the
            // superclass.
            handleProgress((Integer[])values);
        }
    }
}
