/*
 * Stores downloaded trip plans in an SQLite table, one row per plan_id, and keeps at most 400
 * rows. The database handle is a static field shared by all instances: open() assigns it, so
 * instance methods need some instance opened first, and close() on one instance closes it for all.
 * insertEntry replaces an existing row with the same plan id and, when the table is full, drops
 * the row with the lowest _id. getAllEntries and getAllList list rows newest first by _id. The
 * static deleteTrip and updateTripDetail open, change and close the database in one call.
 */
package com.tortafen.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class TripListDBAdapter {
	private static final String TAG = "TripListDBAdapter";
	
		private static final String DATABASE_NAME	= "triplist.db";
	    private static final String DATABASE_TABLE	= "triplist";
	    /**
	     * Caps both the row limit of getAllEntries and the eviction check in insertEntry.
	     */
	    private static final int MAX_COUNT		= 400;
	    
	    private static final int DATABASE_VERSION	= 1;
	 
	    public static final String KEY_ID			= "_id";
	    public static final String KEY_PLAN_ID		= "plan_id";
	    public static final String KEY_FB_ID		= "fb_id";
	    public static final String KEY_PLAN_NAME	= "plan_name";
	    public static final String KEY_UPDATE_TIME	= "update_time";
	    public static final String KEY_DOWNLOAD_TIME= "download_time";
	    public static final String KEY_PLAN_DETAIL	= "plan_detail";
	 
	    /**
	     * Cursor positions for the projection used by getTripData, where _id is column 0.
	     */
	    public static final int TRIP_PLAN_ID_COLUMN	= 1;
	    public static final int TRIP_FB_ID_COLUMN	= 2;
	    public static final int TRIP_PLAN_NAME_COLUMN= 3;
	    public static final int TRIP_UPDATE_COLUMN	= 4;
	    public static final int TRIP_DOWNLOAD_COLUMN= 5;
	    public static final int TRIP_DETAIL_COLUMN	= 6;
	    
	    // SQL Statement to create a new database.
	    private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " ("
	      + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	      + KEY_PLAN_ID + " TEXT,"
	      + KEY_FB_ID + " TEXT,"
	      + KEY_PLAN_NAME + " TEXT,"
	      + KEY_UPDATE_TIME + " TEXT,"
	      + KEY_DOWNLOAD_TIME + " TEXT,"
	      + KEY_PLAN_DETAIL + " TEXT"
	      + ");";

	 
	    // Variable to hold the database instance
	    private static SQLiteDatabase db;
	    // Context of the application using the database.
	    private final Context context;
	 
	    // Database open/upgrade helper
	    private TripListDBOpenHelper dbHelper;
	    /**
	     * Only creates the open helper; no database is opened until open().
	     */
	    public TripListDBAdapter(Context _context) 
	    {
	        this.context = _context;
	        dbHelper = new TripListDBOpenHelper(context, DATABASE_NAME, 
	                                        null, DATABASE_VERSION);
	    }
		
	    /**
	     * Falls back to a read-only handle when a writable one cannot be had, so later writes on
	     * that handle fail.
	     */
	    public TripListDBAdapter open() throws SQLException 
	    {
	        try {
		        db = dbHelper.getWritableDatabase();
	        } catch (SQLiteException ex) {
	        	db = dbHelper.getReadableDatabase();
	        }
	        return this;
	    }
	    
	    public void close() 
	    {
	        if (db != null && db.isOpen())
	        	db.close();
	    }
	    
	    /**
	     * At version 1, any upgrade drops the table and recreates it empty.
	     */
	    private static class TripListDBOpenHelper extends SQLiteOpenHelper 
	    {
	        public TripListDBOpenHelper(Context context, String name,
					SQLiteDatabase.CursorFactory factory, int version) {
				super(context, name, factory, version);
			}
	     // Called when no database exists in disk and the helper class needs
	        // to create a new one.
	        @Override
	        public void onCreate(SQLiteDatabase _db) 
	        {
	            _db.execSQL(DATABASE_CREATE);
	        }
	     // Called when there is a database version mismatch meaning that
	        // the version of the database on disk needs to be upgraded to
	        // the current version.
	        @Override
	        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) 
	        {
	                // Log the version upgrade.
	                Log.w("TripListDBOpenHelper", "Upgrading from version " + 
	                                _oldVersion + " to " +
	                                _newVersion + ", which will destroy all old data");
	        	
		        // The simplest case is to drop the old table and create a new one.
	            _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		        // Create a new one.
	            onCreate(_db);
	        }

	    }
	    /**
	     * Returns the new row id, or -1 for null data or a null planId. If a row with the same
	     * plan id exists, it is deleted and the method calls itself once; that call finds no match
	     * and inserts. The plan therefore gets a new, higher _id and moves to the top of the
	     * listing. For example, plan "P" at _id 5 is re-inserted as _id 401.
	     */
	    public long insertEntry(TripManager.TripData _data) 
	    {
	    	if(_data == null || _data.planId == null)
	    		return -1;
	    	
	    	long ret;
	    	String planId = _data.planId;
	    	Cursor cursor;
	        cursor = db.query(DATABASE_TABLE, 
                    new String[] {KEY_ID}, 
                    KEY_PLAN_ID + "=?", 
                    new String[] {planId}, null, null, null);
	        
	        if(cursor.moveToFirst()) {
	       		int rowIndex = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
	       		removeEntry(rowIndex);
	       		
	       		ret = insertEntry(_data);
	        } 
	        else 
	        {
	        	Cursor allCursor = this.open().getAllEntries();
		        // The count can equal MAX_COUNT only at the cap because the query is limited to
		        // 400 rows.
		        if (allCursor.getCount() == MAX_COUNT) {
		        	// Rows are sorted by _id descending, so the last row is the oldest. For
		        	// example, with ids 1 to 400, row 1 is removed and the new row gets 401.
		        	boolean bCanMoveToPos = allCursor.moveToLast();
					if(bCanMoveToPos) {
						Long rowIndex = allCursor.getLong(allCursor.getColumnIndexOrThrow(KEY_ID));
						// remove last index
						removeEntry(rowIndex);
					}
		        }
		        // Close the cursor
		        allCursor.close();
		        
		        // Create row's data:
		        ContentValues tripData = new ContentValues();
		        tripData.put(KEY_PLAN_ID, _data.planId);
		        tripData.put(KEY_FB_ID, _data.userId);
		        tripData.put(KEY_PLAN_NAME, _data.planName);
		        tripData.put(KEY_UPDATE_TIME, _data.updateTime);
		        tripData.put(KEY_DOWNLOAD_TIME, _data.downloadTime);
		        tripData.put(KEY_PLAN_DETAIL, _data.tripDetail);		        
		        
		        // Insert it into the database.
		        ret = db.insert(DATABASE_TABLE, null, tripData);
	                
	        } 
	        
            // Close the cursor
            cursor.close();
	        return ret;
	    }

	    public static void deleteTrip(Context context, String mTripId) {
	    	
	    	TripListDBAdapter dbAdapter = new TripListDBAdapter(context);
	    	dbAdapter = dbAdapter.open();
       		// Deletes every row with that plan id through the static handle just opened.
       		db.delete(DATABASE_TABLE, KEY_PLAN_ID + "=?", new String[] {String.valueOf(mTripId)});
	    	dbAdapter.close();
	    }
	    
	    public boolean removeEntry(long _rowIndex) 
	    {
	        // Returns true when at least one row was deleted.
	        return db.delete(DATABASE_TABLE, KEY_ID + "=" + _rowIndex, null) > 0;
	    }
	    public void removeAllEntries()
	    {
	        db.delete(DATABASE_TABLE, null, null);
	        // Clearing the AUTOINCREMENT counter makes new ids start again at 1.
	        db.execSQL("delete from sqlite_sequence where name = '"+DATABASE_TABLE+"'"); 
	    }
	    public Cursor getAllEntries () 
	    {
	        // The newest 400 rows, highest _id first.
	        return db.query(DATABASE_TABLE, new String[] {
	                        KEY_ID, KEY_PLAN_ID,KEY_FB_ID,
	                	KEY_PLAN_NAME, KEY_UPDATE_TIME, KEY_DOWNLOAD_TIME, KEY_PLAN_DETAIL }, 
	                        null, null, null, null, KEY_ID + " DESC", String.valueOf(MAX_COUNT));
	    }
	    
		public ArrayList<TripManager.TripData> getAllList()
				throws SQLException {
			ArrayList<TripManager.TripData> aList = new ArrayList<TripManager.TripData>();
			Cursor mCursor = getAllEntries();

			// With no rows, the count is 0 and an empty list is returned. CreateByCursor reads the
			// row at the cursor's current position.
			mCursor.moveToFirst();
			int dataCount = mCursor.getCount();

			for (int i = 0; i < dataCount; i++) {
				aList.add(TripManager.TripData.CreateByCursor(mCursor));
				mCursor.moveToNext();
			}
			mCursor.close();
			return aList;
		}
	    
	    /**
	     * Returns the cursor already on the row, and the caller must close it. Throws SQLException
	     * when no row has that _id.
	     */
	    public Cursor setCursorToTripData(long _rowIndex) throws SQLException 
	    {
	        Cursor result = db.query(true, DATABASE_TABLE, 
	                		new String[] {
	                    		KEY_ID, KEY_PLAN_ID,KEY_FB_ID,
	                    		KEY_PLAN_NAME,KEY_UPDATE_TIME, KEY_DOWNLOAD_TIME, KEY_PLAN_DETAIL }, 
	                    KEY_ID + "=" + _rowIndex, 
	                    null, null, null, null, null);
	        if ((result.getCount() == 0) || !result.moveToFirst()) {
	            result.close();
	            throw new SQLException("No Trip data found for row: " + _rowIndex);
	        }
	        return result;
	    }
	    
	    public TripManager.TripData getTripData(long _rowIndex) throws SQLException 
	    {
	    	Cursor cursor;
	    	cursor = db.query(true, DATABASE_TABLE, 
                    new String[] {
                		KEY_ID, KEY_PLAN_ID,KEY_FB_ID,
                		KEY_PLAN_NAME,KEY_UPDATE_TIME, KEY_DOWNLOAD_TIME, KEY_PLAN_DETAIL }, 
                KEY_ID + "=" + _rowIndex, 
                null, null, null, null, null);
	    	
	        // The cursor is closed before throwing, so a missing row leaks nothing.
	        if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
	            cursor.close();
	            throw new SQLException("No Trip data found for row: " + _rowIndex);
	        }
	        
	        TripManager.TripData result = new TripManager.TripData();
	        result.planId =	cursor.getString(TRIP_PLAN_ID_COLUMN);
	        result.userId =cursor.getString(TRIP_FB_ID_COLUMN);
	        result.planName =cursor.getString(TRIP_PLAN_NAME_COLUMN);
	        result.updateTime =cursor.getString(TRIP_UPDATE_COLUMN);
	        result.downloadTime = cursor.getString(TRIP_DOWNLOAD_COLUMN);
	        result.tripDetail =cursor.getString(TRIP_DETAIL_COLUMN);
	        
	        cursor.close();
	        return result;
	    }
	    // Return an empty TripData instance
	    public TripManager.TripData getEntry(long _rowIndex) 
	    {
	        return new TripManager.TripData();
	    }
	    
	    
	    // Update a row of data using these data source.
	    public int updateEntry(long _rowIndex, TripManager.TripData _data) 
	    {
	        // Returns the number of rows changed, 0 when no row has that _id. All six columns are
	        // overwritten, including with any null fields of _data.
	        String where = KEY_ID + "=" + _rowIndex;
	     
	        // Create row's data.
	        ContentValues tripData = new ContentValues();
	        tripData.put(KEY_PLAN_ID, _data.planId);
	        tripData.put(KEY_FB_ID, _data.userId);
	        tripData.put(KEY_PLAN_NAME, _data.planName);
	        tripData.put(KEY_UPDATE_TIME, _data.updateTime);
	        tripData.put(KEY_DOWNLOAD_TIME, _data.downloadTime);
	        tripData.put(KEY_PLAN_DETAIL, _data.tripDetail);
	     
	        // Update the row in the database.
	        return db.update(DATABASE_TABLE, tripData, where, null);
	    }
	    
		/**
		 * Changes only plan_detail, for every row with that plan id.
		 */
		public static void updateTripDetail(Context context, String mTripId, String mTripDetail) {

			TripListDBAdapter dbAdapter = new TripListDBAdapter(context);
			dbAdapter = dbAdapter.open();
			ContentValues args = new ContentValues();
			args.put(KEY_PLAN_DETAIL, mTripDetail);
			db.update(DATABASE_TABLE, args, KEY_PLAN_ID + "=?", new String[] {String.valueOf(mTripId)});
			dbAdapter.close();
		}

}
