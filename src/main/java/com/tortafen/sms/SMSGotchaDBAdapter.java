/*
 * Stores the history of SMS requests in a single SQLite table: one row per friend with name,
 * phone, request and response times, status and a latitude/longitude pair. Callers can insert,
 * delete, query and update rows, and rows read back become SmsHistory objects. The constructor
 * only builds the nested open helper, and every other method uses the db field that open()
 * assigns, so open() must come first and close() last. The helper creates the table on first use
 * and drops and recreates it when the version changes. Rows are read back by column position, so
 * each projection must keep the order _id, name, phone, request, response, status, lat, lon.
 */
package com.tortafen.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tortafen.model.SmsHistory;

public class SMSGotchaDBAdapter 
{
	//Keys for the database
	public static final String KEY_ID = "_id";
	public static final String KEY_FRIEND_NAME = "friend_name";
	public static final String KEY_FRIEND_PHONE = "friend_phone";
	public static final String KEY_REQUEST_TIME = "request_time";
	public static final String KEY_RESPONSE_TIME = "response_time";
	public static final String KEY_STATUS = "status";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LON = "lon";
	
	//Indexes for each column
	public static final int FRIEND_NAME_COLUMN = 1;
	public static final int FRIEND_PHONE_COLUMN = 2;
	public static final int REQUEST_TIME_COLUMN = 3;
	public static final int RESPONSE_TIME_COLUMN = 4;
	public static final int STATUS_COLUMN = 5;
	public static final int LAT_COLUMN = 6;
	public static final int	LON_COLUMN = 7;
	
	private static final String DATABASE_NAME = "smshistory.db";
	/**
	 * Raising this value makes SMSDBOpenHelper.onUpgrade run, which drops the table and every
	 * stored row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_TABLE = "smsHistory";
	
	//Sql for creating the database
	private static final String DATABASE_CREATE = "CREATE TABLE " + 
													DATABASE_TABLE + " (" + 
													KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
													KEY_FRIEND_NAME + " TEXT," +
													KEY_FRIEND_PHONE + " TEXT," + 
													KEY_REQUEST_TIME + " LONG," + 
													KEY_RESPONSE_TIME + " LONG," + 
													KEY_STATUS + " INTEGER," + 
													KEY_LAT + " REAL," +
													KEY_LON + " REAL);";

	private final Context context; 
	
	private SMSDBOpenHelper dbHelper;
	/**
	 * Null until open() runs, so any query or close() called before open() fails with a
	 * NullPointerException.
	 */
	private SQLiteDatabase db;
	
	public SMSGotchaDBAdapter(Context _context) 
	{
		this.context = _context;
		// Building the helper does not touch the file; SQLiteOpenHelper creates or opens it only
		// on the first getWritableDatabase or getReadableDatabase call.
		dbHelper = new SMSDBOpenHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public SMSGotchaDBAdapter open() throws SQLException 
	{
		try 
		{
			db = dbHelper.getWritableDatabase();
		} 
		catch (SQLiteException ex) 
		{
			// A writable open can fail, for example when storage is full; the read-only fallback
			// lets the queries work, but insert, update and delete cannot write through it.
			db = dbHelper.getReadableDatabase();
		}
		return this;
	}
		
	public void close() 
	{
		db.close();
	}
	
	/**
	 * Inserts the entry. An existing entry with the same phone number is removed
	 * first, so each phone number is stored only once.
	 * @param entry
	 * @return the row ID of the new entry, or -1 on error
	 */
	public long insertEntry(SmsHistory entry)
	{
		// Keeps each phone unique by deleting a matching row and calling itself again, which then
		// finds no match and inserts. Example: phone "555" stored at _id 5 is deleted, then
		// reinserted under a new, higher _id because of AUTOINCREMENT, so the replaced entry moves
		// to the top of getAllEntries.
		long result = 0;
		String tel = entry.getPhone();
		String querySQL = KEY_FRIEND_PHONE + "=?";

		Cursor cursor = db.query(DATABASE_TABLE, null, querySQL, new String[] {String.valueOf(tel)}, null, null, null);
		if (cursor.moveToFirst())
		{
			int id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
			removeEntry(id);
			result = insertEntry(entry);
			// The outer cursor stays open during the recursive call and is closed only after it
			// returns.
			cursor.close();
			return result;
		}
		
		ContentValues newEntry = new ContentValues();
		newEntry.put(KEY_FRIEND_NAME, entry.getName());
		newEntry.put(KEY_FRIEND_PHONE, entry.getPhone());
		newEntry.put(KEY_REQUEST_TIME, entry.getRequestTime());
		newEntry.put(KEY_RESPONSE_TIME, entry.getResponseTime());
		newEntry.put(KEY_STATUS, entry.getStatus());
		// getPosition() must not return null, or this throws before anything is written.
		newEntry.put(KEY_LAT, entry.getPosition().Lat);
		newEntry.put(KEY_LON, entry.getPosition().Lon);
		// SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails.
		result = db.insert(DATABASE_TABLE, null, newEntry);
		cursor.close();
		return result;
	}
	
	public boolean removeEntry(long _rowIndex) 
	{
		// The row ID is a long, so placing it directly in the WHERE text cannot inject SQL; the
		// method returns true only when at least one row was deleted.
		return db.delete(DATABASE_TABLE, KEY_ID + "=" + _rowIndex, null) > 0;
	}
	
	public Cursor getAllEntries() 
	{
		String[] cols = new String[] {	KEY_ID, 
				KEY_FRIEND_NAME, 
				KEY_FRIEND_PHONE, 
				KEY_REQUEST_TIME, 
				KEY_RESPONSE_TIME, 
				KEY_STATUS, KEY_LAT, KEY_LON};
		// Newest first by ID. Because insertEntry replaces a row by reinserting it, the most
		// recently stored entry comes first.
		String orderBy = KEY_ID + " DESC";
		return db.query(DATABASE_TABLE, cols, null, null, null, null, orderBy);
	}
	
	public Cursor getAllConfirmed()
	{
		String select = KEY_STATUS + "=1";
		// Rows with status 1, ordered by latest response time first.
		String orderBy = KEY_RESPONSE_TIME + " DESC";
		return db.query(DATABASE_TABLE, null, select, null, null, null, orderBy);
	}
	
	public Cursor getAllNoResponse()
	{
		String select = KEY_STATUS + "=0";
		// Rows with status 0, ordered by name and then by phone.
		String orderBy = KEY_FRIEND_NAME + ", " + KEY_FRIEND_PHONE;
		return db.query(DATABASE_TABLE, null, select, null, null, null, orderBy);
	}
	
	/**
	 * Returns a cursor already moved to the matching row, or null when there is none; the caller
	 * must close a non-null cursor.
	 */
	public Cursor setCursorToSmsHistory(long _rowIndex) throws SQLException 
	{
		Cursor result = db.query(true,
								DATABASE_TABLE,
								new String[] {	KEY_ID, 
												KEY_FRIEND_NAME, 
												KEY_FRIEND_PHONE, 
												KEY_REQUEST_TIME, 
												KEY_RESPONSE_TIME, 
												KEY_STATUS,
												KEY_LAT,
												KEY_LON }, 
								KEY_ID + "=" + _rowIndex, 
								null,
								null, 
								null, 
								null, 
								null);
		if ((result.getCount() == 0) || !result.moveToFirst()) 
		{
			Log.d("SMSGotchaDBAdapter", "No SMS history found for row: " + _rowIndex);
			result.close();
			return null;
		}
		return result;
	}
	
	public SmsHistory getEntryByIndex(long _rowIndex) throws SQLException
	{
		String[] result_columns = new String[] {KEY_ID,  KEY_FRIEND_NAME, KEY_FRIEND_PHONE, 
												KEY_REQUEST_TIME, KEY_RESPONSE_TIME, KEY_STATUS, KEY_LAT, KEY_LON};
		String where = KEY_ID + "=" + _rowIndex;
		
		Cursor cursor = db.query(true, DATABASE_TABLE, result_columns, where, null, null, null, null, null);
		if (cursor.getCount() == 0 || !cursor.moveToFirst())
		{
			Log.d("SMSGotchaDBAdapter", "No SMS history found for row: " + _rowIndex);
			cursor.close();
			return null;
		}
		// Columns are read by position in result_columns. getFloat narrows the REAL lat/lon values
		// from double to float.
		SmsHistory result = new SmsHistory(
				cursor.getInt(0),
				cursor.getString(1), 
				cursor.getString(2), 
				cursor.getLong(3), 
				cursor.getLong(4),  
				cursor.getInt(5), 
				cursor.getFloat(6), 
				cursor.getFloat(7));
		cursor.close();
		return result;
	}
	
	/**
	 * Returns the first row with this exact phone, or null. insertEntry keeps one row per phone,
	 * but updateEntry can change a phone without that check.
	 */
	public SmsHistory getEntryByPhone(String _phone)
	{
		SmsHistory result = null;
		
		String[] result_columns = new String[] {KEY_ID,  KEY_FRIEND_NAME, KEY_FRIEND_PHONE, 
												KEY_REQUEST_TIME, KEY_RESPONSE_TIME, KEY_STATUS, KEY_LAT, KEY_LON};
		String where = KEY_FRIEND_PHONE + "=?";
		
		Cursor cursor = db.query(true, 
								 DATABASE_TABLE, 
								 result_columns, 
								 where, 
								 new String[] {String.valueOf(_phone)}, 
								 null, 
								 null, 
								 null, 
								 null);
		if (cursor.moveToFirst())
		{
			result = new SmsHistory(
					cursor.getInt(0),
					cursor.getString(1), 
					cursor.getString(2), 
					cursor.getLong(3), 
					cursor.getLong(4), 
					cursor.getInt(5),
					cursor.getFloat(6), 
					cursor.getFloat(7));
		}
		else
		{
			Log.d("SMSGotchaDBAdapter", "No SMS history found for phone: " + _phone);
		}
		cursor.close();
		return result;
	}
		
	/**
	 * Overwrites all seven data columns of the row with this ID and returns the number of rows
	 * changed, which is 0 when the ID does not exist.
	 */
	public int updateEntry(long _rowIndex, SmsHistory newEntry) 
	{
		String where = KEY_ID + "=" + _rowIndex;
		ContentValues newContent = new ContentValues();
		
		newContent.put(KEY_FRIEND_NAME, newEntry.getName());
		newContent.put(KEY_FRIEND_PHONE, newEntry.getPhone());
		newContent.put(KEY_REQUEST_TIME, newEntry.getRequestTime());
		newContent.put(KEY_RESPONSE_TIME, newEntry.getResponseTime());
		newContent.put(KEY_STATUS, newEntry.getStatus());
		newContent.put(KEY_LAT, newEntry.getPosition().Lat);
		newContent.put(KEY_LON, newEntry.getPosition().Lon);		
		
		return db.update(DATABASE_TABLE, newContent, where, null);
	}
	
	/**
	 * onCreate runs only when the database file has no schema yet; onUpgrade runs when
	 * DATABASE_VERSION is higher than the version stored in the file.
	 */
	private static class SMSDBOpenHelper extends SQLiteOpenHelper 
	{
		public SMSDBOpenHelper(	Context context, 
								String name,
								SQLiteDatabase.CursorFactory factory, 
								int version) 
		{
			super(context, name, factory, version);
		}
		
		//Called when no database exists. To create the tables.
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(DATABASE_CREATE);
		}
		
		//Called when the database needs to be upgraded. 
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w("SMSFileDBAdapter", 
					"Upgrading from version " + 
					oldVersion + " to " + 
					newVersion + 
					", which will destroy all old data");
			// The upgrade does not migrate rows: it drops the table and rebuilds it empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
