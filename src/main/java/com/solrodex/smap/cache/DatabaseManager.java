package com.solrodex.smap.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solrodex.smap.entity.HttpCacheItem;
import com.solrodex.smap.entity.MailItem;
import com.solrodex.smap.entity.SendIncentive;
import com.solrodex.smap.entity.SendScenarios;
import com.solrodex.smap.entity.SendStills;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the app's cache database (schema in {@link CacheDatabaseHelper}): the cached metadata
 * and user data, the scenario mailbox, the download times of albums, the incentive events still to
 * send and the legacy send_* tables read by the data migration.
 * <p>
 * {@link #getInstance()} returns null until {@link #init(Context)} has run.
 */
public final class DatabaseManager {

	/** Table of the cached metadata responses. */
	private static final String TABLE_METADATA = "metadata_cache";
	/** Table of the saved user data. */
	private static final String TABLE_USERDATA = "userdata_sync";
	/** Table of the mails received in scenarios. */
	private static final String TABLE_MAILBOX = "scenario_mailbox";
	/** Table of the last modified times of downloaded albums. */
	private static final String TABLE_DOWNLOAD_MODIFIED = "download_modified";
	/** Table of the incentive events not yet sent. */
	private static final String TABLE_SEND_INCENTIVE = "send_incentive";

	/**
	 * Set only by init; getInstance returns null until then.
	 */
	private static DatabaseManager instance = null;

	private final CacheDatabaseHelper helper;

	private DatabaseManager(Context context) {
		// SQLiteOpenHelper opens the database only on the first db() call, not here.
		this.helper = new CacheDatabaseHelper(context);
	}

	/**
	 * Opens the cache database once for the whole app.
	 *
	 * @param context any context; its application context is kept
	 */
	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context.getApplicationContext());
		}
	}

	/**
	 * Returns the instance.
	 *
	 * @return the instance, or null before {@link #init(Context)}
	 */
	public static synchronized DatabaseManager getInstance() {
		return instance;
	}

	private SQLiteDatabase db() {
		// After the first open, the helper returns the same database, so calling this for every
		// query does not reopen it.
		return this.helper.getWritableDatabase();
	}

	/** Returns the first column of the first row of the query, or null. */
	private String queryString(String sql, String[] args) {
		Cursor cursor = db().rawQuery(sql, args);
		try {
			// getString also converts an integer column to text, which getDownloadModified relies
			// on.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// Closed in finally so the cursor is released even when reading throws.
			cursor.close();
		}
	}

	/** Returns whether the query finds a row. */
	private boolean exists(String sql, String[] args) {
		Cursor cursor = db().rawQuery(sql, args);
		try {
			// Only whether a row exists counts; the selected column is never read.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** Inserts or replaces a key/value row of metadata_cache or userdata_sync. */
	private boolean saveKeyValue(String table, HttpCacheItem item) {
		ContentValues values = new ContentValues();
		values.put("auth_code", item.getAuthCode());
		values.put("key", item.getKey());
		values.put("value", item.getValue());
		// updated_time is this device's save time, not a server time.
		values.put("updated_time", System.currentTimeMillis());
		// A clash on a unique key replaces the earlier row. insertWithOnConflict returns -1 on
		// failure, which gives false.
		return db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	//////////////////////////////////////////////
	// metadata / user data
	//////////////////////////////////////////////

	/**
	 * Returns the cached metadata response.
	 *
	 * @param authCode the user's auth code
	 * @param key the API path the response came from
	 * @return the response, or null when none is cached
	 */
	public String getMetadataValue(String authCode, String key) {
		// Both values are bound as arguments, so a key is matched exactly as given.
		return queryString("select value from " + TABLE_METADATA + " where auth_code = ? and key = ?",
				new String[] {authCode, key});
	}

	/**
	 * Saves a metadata response, replacing the earlier one of the same auth code and key.
	 *
	 * @param item auth code, key and value
	 * @return true when saved
	 */
	public boolean saveMetadata(HttpCacheItem item) {
		return saveKeyValue(TABLE_METADATA, item);
	}

	/**
	 * Returns the saved user data.
	 *
	 * @param authCode the user's auth code
	 * @param key the API path of the user data
	 * @return the user data JSON, or null when none is saved
	 */
	public String getUserdataValue(String authCode, String key) {
		return queryString("select value from " + TABLE_USERDATA + " where auth_code = ? and key = ?",
				new String[] {authCode, key});
	}

	/**
	 * Saves the user data, replacing the earlier one of the same auth code and key.
	 *
	 * @param item auth code, key and value
	 * @return true when saved
	 */
	public boolean saveUserdataSync(HttpCacheItem item) {
		return saveKeyValue(TABLE_USERDATA, item);
	}

	//////////////////////////////////////////////
	// mailbox
	//////////////////////////////////////////////

	/** Builds a mail from the current row of a scenario_mailbox cursor. */
	private static MailItem toMail(Cursor cursor) {
		MailItem mail = new MailItem();
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, rather
		// than reading the wrong one.
		mail.setAuthCode(cursor.getString(cursor.getColumnIndexOrThrow("auth_code")));
		mail.setMailId(cursor.getString(cursor.getColumnIndexOrThrow("mail_id")));
		mail.setCharacterId(cursor.getString(cursor.getColumnIndexOrThrow("character_id")));
		mail.setScenarioId(cursor.getString(cursor.getColumnIndexOrThrow("scenario_id")));
		mail.setAdvName(cursor.getString(cursor.getColumnIndexOrThrow("adv_name")));
		mail.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("mail_title")));
		mail.setReceiveTime(cursor.getLong(cursor.getColumnIndexOrThrow("receiver_time")));
		mail.setSenderName(cursor.getString(cursor.getColumnIndexOrThrow("send_name")));
		mail.setReadState(cursor.getInt(cursor.getColumnIndexOrThrow("read_flg")));
		mail.setDeleteFlg(cursor.getInt(cursor.getColumnIndexOrThrow("delete_flg")));
		return mail;
	}

	/** Runs a scenario_mailbox query and returns its mails in the given order (never null). */
	private ArrayList<MailItem> queryMails(String selection, String[] args, String orderBy) {
		ArrayList<MailItem> mails = new ArrayList<MailItem>();
		// null columns select every column, which toMail needs.
		Cursor cursor = db().query(TABLE_MAILBOX, null, selection, args, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				mails.add(toMail(cursor));
			}
		} finally {
			cursor.close();
		}
		return mails;
	}

	/**
	 * Returns the received, not deleted mails of a character, newest first.
	 *
	 * @param authCode the user's auth code
	 * @param characterId the character
	 * @return the mails (empty when none)
	 */
	public ArrayList<MailItem> getMails(String authCode, String characterId) {
		// Only mails that are received (acquisition_flg 1) and not deleted, newest first.
		return queryMails("auth_code = ? and character_id = ? and acquisition_flg = 1 and delete_flg = 0",
				new String[] {authCode, characterId}, "receiver_time desc");
	}

	/**
	 * Returns one mail.
	 *
	 * @param authCode the user's auth code
	 * @param mailId the mail
	 * @return the mail, or null when it is not stored
	 */
	public MailItem getMail(String authCode, String mailId) {
		List<MailItem> mails = queryMails("auth_code = ? and mail_id = ?", new String[] {authCode, mailId}, null);
		// When several rows match, the first one returned is used.
		return mails.isEmpty() ? null : mails.get(0);
	}

	/**
	 * Returns every received mail of the user (deleted ones too), the mails of one character next
	 * to each other: the user data sync builds one group per run of the same character.
	 *
	 * @param authCode the user's auth code
	 * @param characterId null: the only caller asks for all characters
	 * @return the mails (empty when none)
	 */
	public ArrayList<MailItem> getAcquisitionMailsByUser(String authCode, String characterId) {
		// Sorted by character first, so each character's mails are contiguous. Deleted mails are
		// included for the sync.
		return queryMails("auth_code = ? and acquisition_flg = 1", new String[] {authCode},
				"character_id, receiver_time desc");
	}

	/**
	 * Returns whether the character has a received mail that is neither read nor deleted.
	 *
	 * @param authCode the user's auth code
	 * @param characterId the character
	 * @return true when there is such a mail
	 */
	public boolean hasAcquirableMail(String authCode, String characterId) {
		// Unread means read_flg 0 on a received, undeleted mail.
		return exists("select id from " + TABLE_MAILBOX + " where auth_code = ? and character_id = ?"
				+ " and acquisition_flg = 1 and read_flg = 0 and delete_flg = 0", new String[] {authCode, characterId});
	}

	/**
	 * Returns whether the user has a received mail that is neither read nor deleted.
	 *
	 * @param authCode the user's auth code
	 * @return true when there is such a mail
	 */
	public boolean hasUnreadMail(String authCode) {
		return exists("select id from " + TABLE_MAILBOX + " where auth_code = ?"
				+ " and acquisition_flg = 1 and read_flg = 0 and delete_flg = 0", new String[] {authCode});
	}

	/**
	 * Marks a mail read.
	 *
	 * @param mailId the mail
	 * @param characterId its character
	 */
	public void markRead(String mailId, String characterId) {
		ContentValues values = new ContentValues();
		values.put("read_flg", 1);
		values.put("updated_time", System.currentTimeMillis());
		db().update(TABLE_MAILBOX, values, "mail_id = ? and character_id = ?", new String[] {mailId, characterId});
	}

	/**
	 * Marks a mail deleted.
	 *
	 * @param mail the mail
	 */
	public void markDeleted(MailItem mail) {
		ContentValues values = new ContentValues();
		values.put("delete_flg", 1);
		values.put("updated_time", System.currentTimeMillis());
		// Only the flag changes and the row stays, so getAcquisitionMailsByUser still returns it
		// for the sync.
		db().update(TABLE_MAILBOX, values, "auth_code = ? and mail_id = ?",
				new String[] {mail.getAuthCode(), mail.getMailId()});
	}

	/**
	 * Marks a mail saved by the scenario as received.
	 *
	 * @param mail the mail
	 */
	public void acquireMail(MailItem mail) {
		ContentValues values = new ContentValues();
		values.put("acquisition_flg", 1);
		values.put("updated_time", System.currentTimeMillis());
		// Receiving makes the mail visible to getMails and the unread checks.
		db().update(TABLE_MAILBOX, values, "auth_code = ? and mail_id = ?",
				new String[] {mail.getAuthCode(), mail.getMailId()});
	}

	/**
	 * Stores a mail met in a scenario, not yet received; a mail already stored is kept as it is.
	 *
	 * @param mail the mail
	 */
	public void saveScenarioMail(MailItem mail) {
		ContentValues values = new ContentValues();
		values.put("auth_code", mail.getAuthCode());
		values.put("mail_id", mail.getMailId());
		values.put("character_id", mail.getCharacterId());
		values.put("scenario_id", mail.getScenarioId());
		values.put("adv_name", mail.getAdvName());
		values.put("mail_title", mail.getTitle());
		values.put("receiver_time", mail.getReceiveTime());
		values.put("send_name", mail.getSenderName());
		values.put("updated_time", System.currentTimeMillis());
		// CONFLICT_IGNORE leaves a row that clashes on a unique key untouched, so the flags of a
		// stored mail are not reset.
		db().insertWithOnConflict(TABLE_MAILBOX, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Stores the mails of the server's user data: a stored mail is updated (its delete flag kept),
	 * a new one inserted.
	 *
	 * @param rows the scenario_mailbox rows, with auth_code and mail_id
	 */
	public void insertMails(List<ContentValues> rows) {
		SQLiteDatabase db = db();
		// One transaction for all rows: an exception rolls back every row, and the batch is
		// written at once.
		db.beginTransaction();
		try {
			for (ContentValues row : rows) {
				String[] key = new String[] {row.getAsString("auth_code"), row.getAsString("mail_id")};
				// update returns the number of rows changed, and 0 means a new mail that gets
				// inserted. Columns the row leaves out, such as delete_flg, keep their stored
				// values.
				if (db.update(TABLE_MAILBOX, row, "auth_code = ? and mail_id = ?", key) == 0) {
					db.insert(TABLE_MAILBOX, null, row);
				}
			}
			// Must come before endTransaction; without it, endTransaction rolls everything back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	//////////////////////////////////////////////
	// downloads
	//////////////////////////////////////////////

	/**
	 * Stores the last modified time of a downloaded album.
	 *
	 * @param productId the album
	 * @param lastModified its server time
	 */
	public void saveDownloadModified(String productId, long lastModified) {
		ContentValues values = new ContentValues();
		values.put("productId", productId);
		values.put("lastModified", lastModified);
		values.put("updated_time", System.currentTimeMillis());
		// A clash on a unique key replaces the earlier time.
		db().insertWithOnConflict(TABLE_DOWNLOAD_MODIFIED, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns the stored last modified time of a downloaded album.
	 *
	 * @param productId the album
	 * @return the time, or -1 when the album was never downloaded
	 */
	public long getDownloadModified(String productId) {
		String value = queryString("select lastModified from " + TABLE_DOWNLOAD_MODIFIED + " where productId = ?",
				new String[] {productId});
		// -1 stands for never downloaded and cannot be mistaken for a stored time of 0.
		return value == null ? -1 : Long.parseLong(value);
	}

	//////////////////////////////////////////////
	// incentives
	//////////////////////////////////////////////

	/**
	 * Stores an incentive event to send later.
	 *
	 * @param authCode the user's auth code
	 * @param termId the terminal id
	 * @param eventType the event
	 * @param checkDate the time of the event
	 */
	public void saveIncentive(String authCode, String termId, String eventType, long checkDate) {
		ContentValues values = new ContentValues();
		values.put("auth_code", authCode);
		values.put("term_id", termId);
		values.put("event_type", eventType);
		values.put("check_date", checkDate);
		// A clash on a unique key replaces the earlier event, so a duplicate event is stored once.
		db().insertWithOnConflict(TABLE_SEND_INCENTIVE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Removes a sent incentive event.
	 *
	 * @param authCode the user's auth code
	 * @param termId the terminal id
	 * @param eventType the event
	 */
	public void deleteIncentive(String authCode, String termId, String eventType) {
		db().delete(TABLE_SEND_INCENTIVE, "auth_code = ? and term_id = ? and event_type = ?",
				new String[] {authCode, termId, eventType});
	}

	/**
	 * Returns the incentive events still to send.
	 *
	 * @return the events (empty when none)
	 */
	public List<SendIncentive> getSendIncentives() {
		List<SendIncentive> list = new ArrayList<SendIncentive>();
		// Events are returned ordered by id.
		Cursor cursor = db().query(TABLE_SEND_INCENTIVE, null, null, null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				SendIncentive item = new SendIncentive();
				item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
				item.setAuthCode(cursor.getString(cursor.getColumnIndexOrThrow("auth_code")));
				item.setTermId(cursor.getString(cursor.getColumnIndexOrThrow("term_id")));
				item.setEventType(cursor.getString(cursor.getColumnIndexOrThrow("event_type")));
				item.setCheckDate(cursor.getLong(cursor.getColumnIndexOrThrow("check_date")));
				list.add(item);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	//////////////////////////////////////////////
	// legacy send_* tables (data migration)
	//////////////////////////////////////////////

	/**
	 * Returns whether a table exists.
	 *
	 * @param name the table
	 * @return true when it exists
	 */
	public boolean hasTable(String name) {
		// sqlite_master lists every table of the database, so its name column tells whether one
		// exists.
		return exists("select name from sqlite_master where type = 'table' and name = ?", new String[] {name});
	}

	/**
	 * Drops a table if it exists.
	 *
	 * @param name the table (a name given by the code)
	 */
	public void dropTable(String name) {
		// A table name cannot be a bound argument, so it is concatenated; only names written in
		// the code may be passed.
		db().execSQL("drop table if exists " + name);
	}

	/**
	 * Returns the scenario read-ends not yet sent.
	 *
	 * @return the rows (empty when none or when the table is gone)
	 */
	public List<SendScenarios> getSendScenarios() {
		List<SendScenarios> list = new ArrayList<SendScenarios>();
		// Querying a dropped table throws SQLiteException, and an empty list is then returned.
		try {
			Cursor cursor = db().query("send_scenarios", null, null, null, null, null, "id");
			try {
				while (cursor.moveToNext()) {
					SendScenarios item = new SendScenarios();
					item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
					item.setAuthCode(cursor.getString(cursor.getColumnIndexOrThrow("auth_code")));
					item.setScenarioId(cursor.getString(cursor.getColumnIndexOrThrow("scenario_id")));
					list.add(item);
				}
			} finally {
				cursor.close();
			}
		} catch (SQLiteException e) {
			// the table has been dropped by the migration
		}
		return list;
	}

	/**
	 * Returns the still unlocks not yet sent.
	 *
	 * @return the rows (empty when none or when the table is gone)
	 */
	public List<SendStills> getSendStills() {
		List<SendStills> list = new ArrayList<SendStills>();
		try {
			Cursor cursor = db().query("send_stills", null, null, null, null, null, "id");
			try {
				while (cursor.moveToNext()) {
					SendStills item = new SendStills();
					item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
					item.setAuthCode(cursor.getString(cursor.getColumnIndexOrThrow("auth_code")));
					item.setPhotoId(cursor.getString(cursor.getColumnIndexOrThrow("photo_id")));
					list.add(item);
				}
			} finally {
				cursor.close();
			}
		} catch (SQLiteException e) {
			// the table has been dropped by the migration
		}
		return list;
	}

	/**
	 * Returns the auth codes of the users whose common prologue end was not yet sent.
	 *
	 * @return the auth codes (empty when none or when the table is gone)
	 */
	public List<String> getSendPrologues() {
		List<String> list = new ArrayList<String>();
		try {
			// Only auth_code is selected, so column 0 is that column.
			Cursor cursor = db().query("send_prologue", new String[] {"auth_code"}, null, null, null, null, "id");
			try {
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
		} catch (SQLiteException e) {
			// the table has been dropped by the migration
		}
		return list;
	}

	/**
	 * Removes a sent scenario read-end (nothing when the table is gone).
	 *
	 * @param authCode the user's auth code
	 * @param scenarioId the scenario
	 */
	public void deleteSendScenario(String authCode, String scenarioId) {
		try {
			// Deleting from a dropped table throws, and the exception is ignored.
			db().delete("send_scenarios", "auth_code = ? and scenario_id = ?", new String[] {authCode, scenarioId});
		} catch (SQLiteException e) {
			// the table has been dropped by the migration
		}
	}

	/**
	 * Removes a sent still unlock (nothing when the table is gone).
	 *
	 * @param authCode the user's auth code
	 * @param photoId the still
	 */
	public void deleteSendStill(String authCode, String photoId) {
		try {
			db().delete("send_stills", "auth_code = ? and photo_id = ?", new String[] {authCode, photoId});
		} catch (SQLiteException e) {
			// the table has been dropped by the migration
		}
	}
}
