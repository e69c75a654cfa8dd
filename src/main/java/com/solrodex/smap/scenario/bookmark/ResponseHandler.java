/*
 * Reconciles the bookmarks held locally by a BookmarkScene with the set returned by the bookmark
 * API. Each side is reduced to present or absent, which sorts the response into one of four cases.
 * When neither side has bookmarks, nothing happens. When only the server has them, they are stored
 * in PrologueSettings and adopted by the scene. When only local ones exist and the call returned
 * 200, they are saved through the scene. When both exist, a server set with a different term id or
 * a newer date is kept in the scene's backupData, and a three-line title summary is posted to the
 * main thread.
 */
package com.solrodex.smap.scenario.bookmark;

import com.solrodex.smap.api.Bookmark;
import com.solrodex.smap.api.BookmarkApi;
import com.solrodex.smap.debug.BookmarkTagHelper;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.scenario.core.view.PrologueSettings;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandler implements BookmarkApi.BookmarkCallback {

	/**
	 * The scene whose bookmarkData, backupData, isAllNull(), saveBookmarks() and self this handler
	 * reads and writes.
	 */
	final BookmarkScene manager;
	
	ResponseHandler(BookmarkScene manager){
		this.manager = manager;
	}
	
   
    @Override
    public void onResult(final Bookmark bookmarkResponse) {
    	// A side counts as present only when it is non-null, non-empty and not judged empty by
    	// isAllNull. This flag is true when either side has bookmarks.
    	final boolean isBackupOngoing = (manager.bookmarkData != null && manager.bookmarkData.length() != 0  && !manager.isAllNull(manager.bookmarkData)) || 
    										    (bookmarkResponse.getBookmarks() != null && bookmarkResponse.getBookmarks().length() != 0  && !manager.isAllNull(bookmarkResponse.getBookmarks())); 
    	// With L for local and S for server presence, these three flags are !L and S, L and !S,
    	// and L and S, so at most one of the branches below runs.
    	final boolean isLoadFromServerOngoing = (manager.bookmarkData == null || manager.bookmarkData.length() == 0  || manager.isAllNull(manager.bookmarkData)) && 
    										    (bookmarkResponse.getBookmarks() != null && bookmarkResponse.getBookmarks().length() != 0  && !manager.isAllNull(bookmarkResponse.getBookmarks())); 
    	final boolean isLoadFromLocalOngoing = (manager.bookmarkData != null && manager.bookmarkData.length() != 0  && !manager.isAllNull(manager.bookmarkData)) && 
										    	 (bookmarkResponse.getBookmarks() == null || bookmarkResponse.getBookmarks().length() == 0  || manager.isAllNull(bookmarkResponse.getBookmarks())); 
    	final boolean isUploadOngoing = (manager.bookmarkData != null && manager.bookmarkData.length() != 0  && !manager.isAllNull(manager.bookmarkData)) && 
    								      (bookmarkResponse.getBookmarks() != null && bookmarkResponse.getBookmarks().length() != 0  && !manager.isAllNull(bookmarkResponse.getBookmarks())); 

    	// nothing to do when neither local nor server bookmarks exist
    	if(!isBackupOngoing){
    		return;
    	}
    	// The server id and date are stored together with the array, and the later upload case
    	// compares against them.
    	if(isLoadFromServerOngoing){
    		PrologueSettings.getInstance().setBookmarkArray(bookmarkResponse.getBookmarks());
    		PrologueSettings.getInstance().setBookmarkTermId(bookmarkResponse.getTermId());
    		PrologueSettings.getInstance().setBookmarkDate(String.valueOf(bookmarkResponse.getBookmarkDate()));
    		manager.bookmarkData = bookmarkResponse.getBookmarks(); 
			
   	    	return;
    	}
    	// With no server data, the local bookmarks are applied as they are; after a failed fetch
    	// they are left as saved.
    	if(isLoadFromLocalOngoing && bookmarkResponse.getStatusCode() == 200){
    		manager.saveBookmarks(manager.bookmarkData);
    		return;
    	}
    	if(isUploadOngoing){
			
    		// The server set is offered when it belongs to another term id or is newer than the
    		// stored date, e.g. stored "100" and server 150. Equal ids with a stored date of 150
    		// or more do nothing.
    		if(!PrologueSettings.getInstance().getBookmarkTermId().equals(bookmarkResponse.getTermId())
    				|| Long.parseLong(PrologueSettings.getInstance().getBookmarkDate()) < bookmarkResponse.getBookmarkDate()) {
				// Assigned before the titles are built, so it stays set even when the parsing
				// below returns early.
				manager.backupData = bookmarkResponse.getBookmarks();
				String tmpString = null;
				
				try {
					// isNull() is true for null entries and for missing indexes, so arrays shorter
					// than three yield null objects that are passed on with their slot labels "1"
					// to "3".
					JSONObject jsonObjA = (bookmarkResponse.getBookmarks().isNull(0)) ? null : bookmarkResponse.getBookmarks().getJSONObject(0);
					JSONObject jsonObjB = bookmarkResponse.getBookmarks().isNull(1) ? null : bookmarkResponse.getBookmarks().getJSONObject(1);
					JSONObject jsonObjC = bookmarkResponse.getBookmarks().isNull(2) ? null : bookmarkResponse.getBookmarks().getJSONObject(2);
					tmpString = BookmarkTagHelper.getBookmarkTitle(jsonObjA, "1");
					tmpString = tmpString+"\n";
					tmpString = tmpString+BookmarkTagHelper.getBookmarkTitle(jsonObjB, "2");
					tmpString = tmpString+"\n";
					tmpString = tmpString+BookmarkTagHelper.getBookmarkTitle(jsonObjC, "3");
					tmpString = tmpString+"\n";
					
				} catch (JSONException e) {
					// A slot that is not a bookmark leaves no labels to offer, so nothing is posted.
					e.printStackTrace();
					return;
				}
				((StartActivity)StartActivity.getCurrentActivity()).postToMainThread(manager.self, tmpString);
    		}
		}
    }
    
}
