/*
 * Reconciles locally saved bookmarks with the copy fetched from the server once the fetch reports
 * back. A side counts as having bookmarks when its array is non-null, non-empty and not judged
 * empty by isBookmarkArrayEmpty. When both sides have bookmarks, the local copy is kept silently
 * if the stored terminal id matches and the stored date is not older. Otherwise a dialog lists the
 * server slots and passes the choice to BookMarkLocalDataListener or BookMarkServerDataListener,
 * which reach the activity through this callback. Local-only data is uploaded when the status is
 * 200; server-only data is adopted.
 */
package com.solrodex.smap;

import android.app.AlertDialog;

import com.solrodex.smap.api.Bookmark;
import com.solrodex.smap.api.BookmarkApi;
import com.solrodex.smap.api.BookmarkRegistApi;
import com.solrodex.smap.debug.BookmarkTagHelper;
import com.solrodex.smap.scenario.core.view.PrologueSettings;

import org.json.JSONException;
import org.json.JSONObject;

final class BookMarkSyncCallback implements BookmarkApi.BookmarkCallback {

	final LoadBookMarkActivity activity;

	BookMarkSyncCallback(final LoadBookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Bookmark bookmarkData) {

		String storedInfo = null;

		// The loading dialog is closed first on every result, and the field is cleared so that no
		// later path touches a dismissed dialog.
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
			activity.loadingDialog = null;
		}
		
		PrologueSettings settings = PrologueSettings.getInstance();
		
		// Case analysis: local and server both non-empty, only local, or only server; if both are
		// empty nothing happens and the labels are not refreshed.
		if (activity.bookmarkArray != null && activity.bookmarkArray.length() != 0 && !activity.isBookmarkArrayEmpty(activity.bookmarkArray)) {
			
			if (bookmarkData != null && bookmarkData.getBookmarks() != null && bookmarkData.getBookmarks().length() != 0 && !activity.isBookmarkArrayEmpty(bookmarkData.getBookmarks())) {
				
				// Example: same terminal id, stored date 1700 and server date 1600 gives 1700 >=
				// 1600, so the local copy stays and only the labels are redrawn. A different
				// terminal id or a later server date opens the choice dialog.
				if (settings.getBookmarkTermId().equals(bookmarkData.getTermId()) 
					&& Long.parseLong(settings.getBookmarkDate()) >= bookmarkData.getBookmarkDate()) {
					
					activity.refreshBookmarkLabels();
				}
				else {

					try {
						// JSONArray.isNull also returns true for an index past the end, so a
						// server array shorter than three entries yields null slots rather than an
						// exception.
						JSONObject bookmarkSlot0 = bookmarkData.getBookmarks().isNull(0) ? null : bookmarkData.getBookmarks().getJSONObject(0);
						JSONObject bookmarkSlot1 = bookmarkData.getBookmarks().isNull(1) ? null : bookmarkData.getBookmarks().getJSONObject(1);
						JSONObject bookmarkSlot2 = bookmarkData.getBookmarks().isNull(2) ? null : bookmarkData.getBookmarks().getJSONObject(2);
		
						// Builds one line per server slot, labelled 1 to 3, each ending in a
						// newline.
						storedInfo = BookmarkTagHelper.getBookmarkTitle(bookmarkSlot0, "1");
						storedInfo += "\n";
						storedInfo += BookmarkTagHelper.getBookmarkTitle(bookmarkSlot1, "2");
						storedInfo += "\n";
						storedInfo += BookmarkTagHelper.getBookmarkTitle(bookmarkSlot2, "3");
						storedInfo += "\n";
					} catch (JSONException jsone) {
						jsone.printStackTrace();
					}				
					
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		
					alert.setTitle("Another Device's Save Detected");
					
					alert.setMessage("Server Saved Bookmarks are Following.\n\n");
					
					alert.setMessage(storedInfo);
		
					// The positive button re-uploads and keeps the local array; the negative
					// button adopts the server copy passed in here.
					alert.setPositiveButton("LOCAL DATA",	new BookMarkLocalDataListener(this));
		
					alert.setNegativeButton("SERVER DATA", new BookMarkServerDataListener(this, bookmarkData));
		
					alert.show();
		
					// The labels are refreshed by whichever dialog button the user picks.
					return;
				}

			}
			else if (bookmarkData != null && bookmarkData.getStatusCode() == 200) {

				// Local data with no server copy is uploaded, timestamped with the current time; after
				// a failed fetch it is left as saved.
				long bookmarkDate = System.currentTimeMillis();

				BookmarkRegistApi registApi = new BookmarkRegistApi(activity);
				registApi.registerBookmarks(null, activity.bookmarkArray, String.valueOf(bookmarkDate));

				settings.setBookmarkTermId(activity.getAppBean().getTerminalId());
				settings.setBookmarkArray(activity.bookmarkArray);
				settings.setBookmarkDate(String.valueOf(bookmarkDate));

				activity.refreshBookmarkLabels();
			}
		}
		else if (bookmarkData != null && bookmarkData.getBookmarks() != null && bookmarkData.getBookmarks().length() != 0 && !activity.isBookmarkArrayEmpty(bookmarkData.getBookmarks())) {
			
			// Server values go into both the settings and the activity's array, so the two agree
			// before the labels are redrawn.
			settings.setBookmarkArray(bookmarkData.getBookmarks());
			settings.setBookmarkTermId(bookmarkData.getTermId());
			settings.setBookmarkDate(String.valueOf(bookmarkData.getBookmarkDate()));
			
			activity.bookmarkArray = bookmarkData.getBookmarks();

			activity.refreshBookmarkLabels();
		}		
	}
	
}
