/*
 * Posts the user's records to the server on a background AsyncTask and reports the outcome through
 * SyncCallback. sync stores the listener and progress flag on the instance, then starts a SyncTask
 * with identifier and auth code. runSync picks the payload from two preferences: only the user
 * profile on first start, the full UserDataJsonBuilder document once loading data is downloaded,
 * or an empty object otherwise. onPreExecute may show a progress dialog; handleResult dismisses it
 * and calls onSuccess for status 200 or onError with the code. Listener and showProgress are
 * instance fields, so a later sync call replaces them for any task still running.
 */
package com.solrodex.smap.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.cache.LoadDataManager;
import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.debug.NetworkHelper;
import com.solrodex.smap.debug.StringHelper;
import com.solrodex.smap.scenario.SkipSettings;
import com.solrodex.smap.ui.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for sending the user-records Json document to server.
 */
public class UserDataSyncer {
	
	private Context context = null;
	private SgpConfig config = null;
	private boolean showProgress = false;
	/**
	 * Created in onPreExecute and cleared in handleResult; shared by all tasks from this instance.
	 */
	private ProgressDialog progressDialog;
	private SyncCallback listener = null;
	
	/**
	 *  The callback listeners for syncer.
	 *
	 */
	public interface SyncCallback {
		void onSuccess();
		/**
		 * Receives the HTTP status from the post, 424 for a JSON failure, or 900 for any other
		 * exception.
		 */
		void onError(int errorCode);
	}
	
	public UserDataSyncer(Context ctx) {
		context = ctx;
		config = SgpConfig.getInstance(context);
	}
	
	/**
	 * The identifier must be index 0 and the auth code index 1; runSync reads them by position.
	 */
	public void sync(SyncCallback listener,String identifier, String authCode, boolean showProgress) {
		this.listener = listener;
		this.showProgress = showProgress;
		new SyncTask().execute(new String[]{identifier, authCode});
	}
	
	public void syncWithSavedCredentials(SyncCallback listener, boolean showProgress) {
		sync(listener,config.getIdentifier(), SgpAppBean.getInstance(context).getAuthCode(), showProgress);
	}
	
	
	/**
	 * A raw AsyncTask, so doInBackground receives Object[]; the String[] passed to execute arrives
	 * as that same array, which lets the cast to String[] succeed.
	 */
	@SuppressWarnings("rawtypes")
	class SyncTask extends AsyncTask {
		
		/**
		 * Returns the status, the parsed response (null unless the status is 200 with a non-empty
		 * body) and the auth code.
		 */
		protected UserDataSync runSync(String... params) {
			JSONObject jsonData = null;
			String jsonString = null;
			int statusCode = HttpStatus.SC_OK;
			
			try {
				// Both flags are stored as strings; parseBoolean treats anything but "true" as
				// false, and the defaults make a fresh install count as first start with nothing
				// downloaded.
				boolean isFirstStart = Boolean.parseBoolean( AppPreferences.initialize(context).getDefaultStringOr("isFirstStarting", "true") );
				boolean hasDownloadData = Boolean.parseBoolean( AppPreferences.initialize(context).getDefaultStringOr("pref_key_loading_data_downloaded", "false") );
				
				// Offline, the status is still 200 with null data, so handleResult reports
				// success.
				if(!SgpUtility.isNetworkConnected(context)){
					// skip the server call and report success with no data
					return new UserDataSync(statusCode, jsonData, params[1]);
				}
				
				NetworkHelper helper = new NetworkHelper(context);
				
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add( new BasicNameValuePair( "identifier", params[0] ));
				nameValuePairs.add( new BasicNameValuePair( "authCode", params[1] ));
				
				// The first-start flag wins over the download flag.
				if(isFirstStart){
					// send only the user profile on first start
					Map<String, JSONObject> userObj = new HashMap<String, JSONObject>();
					
					// Same three fields as UserDataJsonBuilder's user section, but with no other
					// sections.
					JSONObject user = new JSONObject();
					user.put(UserDataJsonBuilder.FIRST_NAME, SkipSettings.getInstance().getFirstName());
					user.put(UserDataJsonBuilder.LAST_NAME, SkipSettings.getInstance().getLastName());
					user.put(UserDataJsonBuilder.PROLOGUE_COMP_FLG, StringHelper.intToString(LoadDataManager.getInstance().getCommonPrologue()));
					
					userObj.put(UserDataJsonBuilder.USER, user);
					
					JSONObject finalObj = new JSONObject(userObj);
					jsonString = finalObj.toString();
					nameValuePairs.add( new BasicNameValuePair( "user_data", jsonString ));
				}else{
					if(hasDownloadData){
						// send user-records if loading data is already downloaded
						UserDataJsonBuilder userDataBuilder = new UserDataJsonBuilder(params[1]);
						nameValuePairs.add( new BasicNameValuePair( "user_data", userDataBuilder.getRoot().toString() ));
					}else{
						// send an empty object if loading data has not been downloaded yet
						nameValuePairs.add( new BasicNameValuePair( "user_data", new JSONObject().toString() ));
					}
				}
				
				String content = helper.postForm("r2/user_data/sync/", nameValuePairs);
				// The response body is parsed only when the status is 200 and the body is
				// non-empty.
				statusCode = helper.getStatusCode();
				
				if (statusCode == HttpStatus.SC_OK) {
					if (StringUtils.isNotEmpty(content)) {
						// A body that is not a JSON object throws here and turns the result into
						// 424.
						jsonData = new JSONObject(content);
					}
				}
				
			} catch (JSONException e) {
				config.logError("UserDataSyncApi", e.getMessage());
				statusCode = HttpStatus.SC_FAILED_DEPENDENCY;
			} catch (Exception e) {
				config.logError("UserDataSyncApi", e.getMessage());
				// unexpected failure
				statusCode = 900;
			}
			
			// Every path, including the offline one, carries the auth code through.
			return new UserDataSync(statusCode, jsonData, params[1]);
		}
		
		protected void handleResult(UserDataSync userInfo) {
			super.onPostExecute(userInfo);
			// Dismissed before the callback, and nulled so the next onPreExecute can create a new
			// dialog.
			DialogHelper.dismissProgress(progressDialog);
			progressDialog = null;
			
			// The HTTP-style result code stored in UserDataSync is compared with 200 to pick
			// success or error.
			int statusCode = userInfo.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				if(listener != null) listener.onSuccess();
			} else {
				if(listener != null) listener.onError(statusCode);
			}
		}
		
		protected void reportProgress(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Cast works because sync always executes with a String[].
			return runSync((String[])params);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();			
		}

		@Override
		protected void onPostExecute(Object result) {
			// Safe to cast because doInBackground always returns a UserDataSync.
			handleResult((UserDataSync)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created for each sync that asks for it and cleared once dismissed.
			if (progressDialog == null && context!=null && showProgress) {
				progressDialog = DialogHelper.createProgressDialog(context, null, config.getResourceString("dialog_msg_userdata_sync"), false);
				progressDialog.show();
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			reportProgress((Integer[])values);
		}

	}
	
}
