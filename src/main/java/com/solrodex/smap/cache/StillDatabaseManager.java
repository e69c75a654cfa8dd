/*
 * Holds one process-wide handle on a read-only still-image database and copies its image blobs
 * into the app's cache directory. init must run before getInstance returns anything. close drops
 * the singleton, so a later init starts afresh. Each list method reads rows, saves column 1 as a
 * file named after column 0 under stillCache, registers the file with ImageLoader, and returns the
 * names.
 */
package com.solrodex.smap.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.smap.debug.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StillDatabaseManager {
	private SgpAppBean appBean = null;
	private Context context = null;
	private static StillDatabaseManager instance = null;
	private SQLiteDatabase database;
	private StillDatabaseHelper helper;
	
	private StillDatabaseManager() {
	}

	/**
	 * instance is assigned before open runs. If open throws, getInstance still returns this
	 * manager, but with no database.
	 */
	public static void init(Context context, String filename) {
		instance = new StillDatabaseManager();
		instance.open(context, filename);
	}

	public static StillDatabaseManager getInstance() {
		return instance;
	}

	/**
	 * データベースを閉じる。
	 */
	public void close() {
		instance = null;
		if (database != null) {
			database.close();
		}
	}
	
	public void open(Context context, String filename) {
		try {
			this.context = context;
	    	appBean = SgpAppBean.getInstance(this.context);
			helper = new StillDatabaseHelper(context, filename);
			database = helper.openDatabase(filename);
			
			// A null database means StillDatabaseHelper already swallowed the open error. Throwing
			// here makes init fail instead of leaving a null handle for later queries.
			if (database == null) {
				throw new SQLException();
			}

		} catch (SQLException e) {
			throw e;
		} 
	}

	public List<String> listEventFiles() {
		Cursor cursor = null;
		List<String> keys = null;
		String key = null;
		String sql = null;
		
		try {
			// SQLite's LIKE ignores ASCII case, so names starting with "EV" or "Cv" also match.
			// Columns are read by position: column 0 must be the name and column 1 the image
			// bytes.
			sql = "select * from file where name like 'ev%' or name like 'cv%'" ;
			cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			keys = new ArrayList<String>();

			while ( ! cursor.isAfterLast() ) {
				key = cursor.getString( 0 );
				// The name is added even when saving its blob fails, so the result can list files
				// that never reached the cache.
				keys.add(key);
				if (ImageLoader.saveToCache(cursor.getBlob(1) , key, this.context.getCacheDir().getAbsolutePath() + "/stillCache/", context)) {
					ImageLoader.registerCache(context, key);
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
	    	appBean.getConfig().logDebug("DatabaseStillManager", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Returns null if the query fails before the list exists, a partial list if a later row
		// fails, and an empty list when no rows match.
		return keys;
	}
	
	public List<String> listAlbumFiles() {
		Cursor cursor = null;
		List<String> keys = null;
		String key = null;
		String sql = null;
		
		try {
			sql = "select * from album"	;
			cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			keys = new ArrayList<String>();

			while ( ! cursor.isAfterLast() ) {
				key = cursor.getString( 0 );
				keys.add(key);
				if (ImageLoader.saveToCache(cursor.getBlob(1), key, this.context.getCacheDir().getAbsolutePath() + "/stillCache/", context)) {
					ImageLoader.registerCache(context, key);
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
	    	appBean.getConfig().logDebug("DatabaseStillManager", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return keys;
	}
}
