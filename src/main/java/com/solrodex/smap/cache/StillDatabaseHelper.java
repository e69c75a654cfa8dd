/*
 * Opens a prebuilt SQLite file read-only by its path, bypassing the helper's own
 * create-and-upgrade route. StillDatabaseManager builds one with the file name and treats a null
 * return from openDatabase as a failed open.
 */
package com.solrodex.smap.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrodex.sgp.SgpAppBean;

public class StillDatabaseHelper extends SQLiteOpenHelper {
	private SgpAppBean appBean = null;
	private Context context = null;
    private SQLiteDatabase database;
	
	public StillDatabaseHelper(Context context, String name) {
	    super(context, name, null, 1);
		this.context = context;
    	appBean = SgpAppBean.getInstance(this.context);
	}

    /**
     * Open errors are logged rather than thrown, so the caller learns of a failure only from the
     * return value, which is null if the first call fails.
     */
    public SQLiteDatabase openDatabase(String filename) throws SQLException {
       try {
       	   this.database = SQLiteDatabase.openDatabase(filename, null, SQLiteDatabase.OPEN_READONLY);
       	   
       } catch(SQLiteException sqle) {
			if (this.database != null) {
				this.database.close();
			}

			appBean.getConfig().logDebug("DatabaseStillHelper", sqle.getMessage());
 		}
      
       return this.database;
    }
	
	/**
	 * Empty because openDatabase never goes through getWritableDatabase or getReadableDatabase, so
	 * that path never triggers these callbacks.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
