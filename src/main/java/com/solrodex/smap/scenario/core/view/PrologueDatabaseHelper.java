/*
 * Opens a SQLite file read-only, either at the path given as is or under a "prologue" folder in
 * the app's files directory, and returns it to the caller. A failed open is caught, logged through
 * the app bean's config and turned into a null return. The SQLiteOpenHelper base only carries the
 * name and version 1 here; both open methods call SQLiteDatabase.openDatabase directly, and its
 * create and upgrade callbacks do nothing.
 */
package com.solrodex.smap.scenario.core.view;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrodex.sgp.SgpAppBean;

public class PrologueDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Shared by both open methods, so each call overwrites the reference left by the previous one.
     */
    private SQLiteDatabase database;
    private Context context = null;
    private SgpAppBean appBean = null;
    public PrologueDatabaseHelper (Context context, String name)
    {
      super(context, name, null, 1);
      this.context = context;
      appBean = SgpAppBean.getInstance(context);
    }
    
    public SQLiteDatabase openDatabase(String dbPath) throws SQLException{
  	  try {
  		  // On failure the database opened before is closed and null is returned; callers treat
  		  // null as failure.
  		  database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
  	  }catch(SQLiteException sqlEx){
  		  if(database != null)database.close();
  		  database = null;
	  		appBean.getConfig().logDebug("DatabaseScenarioHelper", sqlEx.getMessage());
  	  }
  	  return database;
    }
    
    public SQLiteDatabase openPrologueDatabase(String dbPath) throws SQLException{
  	  try {
  		  // For a dbPath of "a.db" this opens <filesDir>/prologue/a.db, so callers pass a bare
  		  // file name, not a full path.
  		  String fullProloguePath = new StringBuilder(String.valueOf(context.getFilesDir().getAbsolutePath())).append("/prologue/").append(dbPath).toString();
  		  database = SQLiteDatabase.openDatabase(fullProloguePath, null, SQLiteDatabase.OPEN_READONLY);
  	  }catch(SQLiteException sqlEx){
  		  if(database != null)database.close();
  		  database = null;
	  		appBean.getConfig().logDebug("DatabaseScenarioHelper", sqlEx.getMessage());
  	  }
  	  return database;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   
    }
 


}
