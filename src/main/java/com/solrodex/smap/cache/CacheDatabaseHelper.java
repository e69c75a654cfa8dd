/*
 * Creates the app's local SQLite cache and builds five tables in one transaction the first time
 * the database is opened. The file name comes from the config resource "db_name" and the schema
 * version is fixed at 1. As a result onCreate runs once per install, and onUpgrade has no work
 * unless that number is raised.
 */
package com.solrodex.smap.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrodex.sgp.SgpConfig;

public class CacheDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Kept because the framework calls onCreate later, on first open rather than in the
	 * constructor, and onCreate needs the context to reach the config for logging.
	 */
	private Context context = null;

	public CacheDatabaseHelper(Context context) {
		super(context, SgpConfig.getInstance(context).getResourceString("db_name"), null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		SgpConfig config = SgpConfig.getInstance(this.context);
		// All five creates share one transaction. endTransaction in the finally block commits them
		// only if setTransactionSuccessful was reached, so a failure in any statement rolls back
		// the tables created before it.
		db.beginTransaction();
		try{
			StringBuilder sql_buf = null;
			sql_buf = new StringBuilder();
			// One row per (auth_code, key) pair. updated_time is not null, so every insert must
			// supply it.
			sql_buf.append("create table metadata_cache( ");
			sql_buf.append("id integer primary key autoincrement, ");
			sql_buf.append("auth_code text not null, ");
			sql_buf.append("key text not null, ");
			sql_buf.append("value text, ");
			sql_buf.append("updated_time integer not null, ");
			sql_buf.append(" UNIQUE(auth_code, key) )");

			config.logDebug("DatabaseOpenHelper", "SQL_metadata_cache [ " + sql_buf.toString() + " ]");
			db.execSQL(sql_buf.toString());

			sql_buf = new StringBuilder();
			// Same layout as metadata_cache but a separate table. Because of the unique pair, a
			// second row for the same account and key conflicts with the existing one instead of
			// adding a duplicate.
			sql_buf.append("create table userdata_sync( ");
			sql_buf.append("id integer primary key autoincrement, ");
			sql_buf.append("auth_code text not null, ");
			sql_buf.append("key text not null, ");
			sql_buf.append("value text, ");
			sql_buf.append("updated_time integer not null, ");
			sql_buf.append(" UNIQUE(auth_code, key) )");

			config.logDebug("DatabaseOpenHelper", "SQL_userdata_sync [ " + sql_buf.toString() + " ]");
			db.execSQL(sql_buf.toString());

			sql_buf = new StringBuilder();
			// Mailbox rows are unique per account and mail_id. The three flag columns start at 0
			// when an insert leaves them out.
			sql_buf.append("create table scenario_mailbox( ");
			sql_buf.append("id integer primary key autoincrement, ");
			sql_buf.append("auth_code text not null, ");
			sql_buf.append("mail_id text not null, ");
			sql_buf.append("character_id text not null, ");
			sql_buf.append("scenario_id text not null, ");
			sql_buf.append("adv_name text not null, ");
			sql_buf.append("mail_title text, ");
			sql_buf.append("receiver_time integer, ");
			sql_buf.append("send_name text, ");
			sql_buf.append("read_flg integer DEFAULT 0, ");
			sql_buf.append("delete_flg integer DEFAULT  0, ");
			sql_buf.append("acquisition_flg integer DEFAULT  0, ");
			sql_buf.append("updated_time integer not null, ");
			sql_buf.append(" UNIQUE(auth_code, mail_id) )");

			config.logDebug("DatabaseOpenHelper", "SQL_scenario_mailbox [ " + sql_buf.toString() + " ]");
			db.execSQL(sql_buf.toString());

			sql_buf = new StringBuilder();
			// This table has no auth_code column, so a productId's lastModified value is shared by
			// every account on the device.
			sql_buf.append("create table download_modified( ");
			sql_buf.append("id integer primary key autoincrement, ");
			sql_buf.append("productId text not null, ");
			sql_buf.append("lastModified integer not null, ");
			sql_buf.append("updated_time integer not null, ");
			sql_buf.append(" UNIQUE(productId) )");

			db.execSQL(sql_buf.toString());


	        StringBuffer sql_buffer = new StringBuffer();
	        // At most one row per combination of account, term_id and event_type, and check_date
	        // is required.
	        sql_buffer.append("create table send_incentive( ");
	        sql_buffer.append("id integer primary key autoincrement, ");
	        sql_buffer.append("auth_code text not null, ");
	        sql_buffer.append("term_id text not null, ");
	        sql_buffer.append("event_type text not null, ");
	        sql_buffer.append("check_date integer not null, ");
	        sql_buffer.append(" UNIQUE(auth_code, term_id, event_type) )");

	        config.logDebug("DatabaseOpenHelper", "SQL_send_incentive [ " + sql_buffer.toString() + " ]");
	        db.execSQL(sql_buffer.toString());

	        db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
			config.logDebug("DatabaseOpenHelper",e.getMessage());
		}finally{
		    db.endTransaction();
		    config.logDebug("DatabaseOpenHelper","metadata_cache , userdata_sync , scenario_mailbox , download_modified , send_incentive , を作成");
		}
	}

	/**
	 * With the version fixed at 1 this is never called. A schema change needs both a higher
	 * version in the constructor and migration code here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
