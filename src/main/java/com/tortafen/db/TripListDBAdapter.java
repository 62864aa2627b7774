/*
 * Stores trip plans as PlanMainData rows in one SQLite table whose file sits in the user data
 * folder, and converts between rows and those objects. insertEntry works as an upsert keyed on
 * plan_id: a stored row lends its detail and client update time to the incoming data, is deleted,
 * and the insert is retried, while brand-new plans first evict the lowest _id once 200 rows exist.
 * The query helpers return cursors, mostly ordered by _id descending, and the list methods walk
 * them through getDataByCursor, which reads columns by fixed position. Updates target rows by
 * plan_id or _id, and beginTransctionMode must be paired with closeTransctionMode.
 */
package com.tortafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tortafen.model.PlanMainData;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;

public class TripListDBAdapter extends KWBaseDBAdapter {
    // database variables
    private static final String DATABASE_NAME = "NaviKing3D_TripData.db";
    private static final String DATABASE_TABLE = "NaviKing3D_TripDat";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, so every stored trip is
     * lost.
     */
    private static final int DATABASE_VERSION = 1;

    // column name variables
    public static final String KEY_ID = "_id";
    public static final String KEY_PLAN_ID = "plan_id";
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_PLAN_NAME = "plan_name";
    public static final String KEY_UPDATE_TIME = "update_time";
    public static final String KEY_DAYS_OF_PLAN = "days_of_plan";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_HAS_COUPON = "has_coupon";
    public static final String KEY_PLAN_TYPE = "plan_type";
    public static final String KEY_PLAN_DETAIL = "plan_detail";
    public static final String KEY_UPDATE_TIME_UTC = "update_time_utc";
    public static final String KEY_COPY_COUNT = "copy_count";
    public static final String KEY_LOCALKING_URL = "localking_url";
    public static final String KEY_REPLACE_PLAN_ID = "replace_plan_id";
    public static final String KEY_CLIENT_UPDATE_TIME = "client_update_time";
    public static final String KEY_RESERVATION_ITEM_A = "reservation_item_a";
    public static final String KEY_RESERVATION_ITEM_B = "reservation_item_b";
    public static final String KEY_RESERVATION_ITEM_C = "reservation_item_c";
    public static final String KEY_RESERVATION_ITEM_D = "reservation_item_d";
    public static final String KEY_RESERVATION_ITEM_E = "reservation_item_e";

    // column array variable with proper indexes
    public static final int TRIP_PLAN_ID_COLUMN = 1;
    /**
     * These positions are indexes into QUERY_ALL_ITEM_LIST (_id is 0), not into the table
     * definition, so reordering that array breaks getDataByCursor.
     */
    public static final int TRIP_MEMBER_ID_COLUMN = 2;
    public static final int TRIP_PLAN_NAME_COLUMN = 3;
    public static final int TRIP_UPDATE_COLUMN = 4;
    public static final int TRIP_DAYS_OF_PLAN_COLUMN = 5;
    public static final int TRIP_IMAGE_URL_COLUMN = 6;
    public static final int TRIP_HAS_COUPON_COLUMN = 7;
    public static final int TRIP_PLAN_TYPE_COLUMN = 8;
    public static final int TRIP_DETAIL_COLUMN = 9;
    public static final int TRIP_UPDATE_TIME_UTC_COLUMN = 10;
    public static final int TRIP_COPY_COUNT_COLUMN = 11;
    public static final int TRIP_LOCALKING_URL_COLUMN = 12;
    public static final int TRIP_REPLACE_PLAN_ID_COLUMN = 13;
    public static final int TRIP_CLIENT_UPDATE_TIME_COLUMN = 14;
    public static final int TRIP_RESERVATION_ITEM_A_COLUMN = 15;
    public static final int TRIP_RESERVATION_ITEM_B_COLUMN = 16;
    public static final int TRIP_RESERVATION_ITEM_C_COLUMN = 17;
    public static final int TRIP_RESERVATION_ITEM_D_COLUMN = 18;
    public static final int TRIP_RESERVATION_ITEM_E_COLUMN = 19;


    /**
     * The five reservation columns are created and selected, but no insert or update here writes
     * them and getDataByCursor never reads them.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE
            + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_PLAN_ID + " TEXT,"
            + KEY_MEMBER_ID + " TEXT,"
            + KEY_PLAN_NAME + " TEXT," 
            + KEY_UPDATE_TIME + " TEXT,"
            + KEY_DAYS_OF_PLAN + " INTEGER,"
            + KEY_IMAGE_URL + " TEXT,"
            + KEY_HAS_COUPON + " INTEGER,"
            + KEY_PLAN_TYPE + " INTEGER,"
            + KEY_PLAN_DETAIL + " TEXT,"
            + KEY_UPDATE_TIME_UTC + " INTEGER,"
            + KEY_COPY_COUNT + " INTEGER,"
            + KEY_LOCALKING_URL + " TEXT,"
            + KEY_REPLACE_PLAN_ID + " TEXT,"
            + KEY_CLIENT_UPDATE_TIME + " DECIMAL,"
            + KEY_RESERVATION_ITEM_A + " TEXT,"
            + KEY_RESERVATION_ITEM_B + " TEXT,"
            + KEY_RESERVATION_ITEM_C + " DECIMAL,"
            + KEY_RESERVATION_ITEM_D + " DECIMAL,"
            + KEY_RESERVATION_ITEM_E + " REAL);";

    private static final String TAG = "TripListDBAdapter";

    /**
     * Serves both as the eviction threshold in insertEntry and as the LIMIT of getAllEntries, so
     * that query never reports more than 200 rows.
     */
    private static final int MAX_COUNT = 200;

    /**
     * Projection shared by every full-row query; its order defines the TRIP_*_COLUMN indexes.
     */
    private final String[] QUERY_ALL_ITEM_LIST = { KEY_ID, KEY_PLAN_ID, KEY_MEMBER_ID, KEY_PLAN_NAME, KEY_UPDATE_TIME, KEY_DAYS_OF_PLAN, KEY_IMAGE_URL, KEY_HAS_COUPON, KEY_PLAN_TYPE, KEY_PLAN_DETAIL,
    		KEY_UPDATE_TIME_UTC, KEY_COPY_COUNT, KEY_LOCALKING_URL, KEY_REPLACE_PLAN_ID, KEY_CLIENT_UPDATE_TIME, KEY_RESERVATION_ITEM_A, KEY_RESERVATION_ITEM_B, KEY_RESERVATION_ITEM_C, KEY_RESERVATION_ITEM_D, KEY_RESERVATION_ITEM_E};

    private final Context context; 

    private TripListDBOpenHelper dbHelper;

    /**
     * Builds the database file path from DataDirectoryHelper's user data folder followed by
     * DATABASE_NAME; the name argument passed in is not used for the path.
     */
    private static class TripListDBOpenHelper extends SQLiteOpenHelper { 
    	public TripListDBOpenHelper(Context context, String name,
    			SQLiteDatabase.CursorFactory factory, int version) { 
    		super(context, DataDirectoryHelper.getUserDataFolderPath(context) + DATABASE_NAME, factory, version);
    	} 

    	@Override
    	public void onCreate(SQLiteDatabase db) { 
    		db.execSQL(DATABASE_CREATE); 
    	} 

    	@Override
    	public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
    		Log.w("TripListDBOpenHelper", "Upgrading from version " 
    				+ _oldVersion + " to "
    				+ _newVersion + ", which will destroy all old data"); 
    		// Upgrades keep no data: the table is dropped and rebuilt empty through onCreate.
    		_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
    		onCreate(_db);
    	} 
    } 

    public TripListDBAdapter(Context _context) {  
        this.context = _context;  
        dbHelper = new TripListDBOpenHelper(this.context, DATABASE_NAME, 
                                    null, DATABASE_VERSION); 
    } 

    //---insert a record to the database---
    public synchronized long insertEntry(PlanMainData _data) {
    	// A null object or null plan id returns -1 without touching the database. The method is
    	// synchronized on this adapter, so the lookup, delete and insert sequence does not
    	// interleave with updateTempPlanToMemberPlan or another insertEntry on the same instance.
    	if (_data != null && _data.mPlanId != null) {
    		long result = -1;

    		String planId = _data.mPlanId;

    		Cursor mCursor = db.query(DATABASE_TABLE, new String[]{
    				KEY_ID,
    				KEY_PLAN_DETAIL,
    				KEY_CLIENT_UPDATE_TIME
    		},
    				KEY_PLAN_ID + "=?",
    				new String[]{planId},
    				null,
    				null,
    				null);
    		// When a row with this plan id exists, its stored detail and client update time
    		// overwrite the incoming values, so the saved detail survives while the other fields
    		// are replaced.
    		if (mCursor.moveToFirst()) {
    			_data.mDetailInfo = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PLAN_DETAIL));
    			_data.mClientUpdateTime = mCursor.getLong(mCursor.getColumnIndexOrThrow(KEY_CLIENT_UPDATE_TIME));
    			// Deleting before recursing means the retry finds no remaining match (one fewer
    			// per level if several rows share the plan id) and falls into the insert branch,
    			// where the plan gets a new, higher _id and moves to the top of the descending
    			// lists.
    			removeEntry(mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_ID)));

    			//重複處理只需要update較完整資料即可，故直接遞迴呼叫insertEntry
    			result = insertEntry(_data);
    		} else {
    			Cursor cursor = getAllEntries();
    			// Eviction example: with 200 rows whose _id runs 501 to 700 in descending order,
    			// moveToLast lands on 501, which is removed before the new row takes the next _id.
    			// On the recursive path the count is at most 199 after the delete, so nothing is
    			// evicted.
    			if (cursor.getCount() == MAX_COUNT) {
    				boolean bCanMoveToPos = cursor.moveToLast();
    				if (bCanMoveToPos) {
    					Long rowIndex = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID));
    					removeEntry(rowIndex);
    				}
    			}
    			cursor.close();

    			ContentValues tripData = new ContentValues();
    			tripData.put(KEY_PLAN_ID, _data.mPlanId);
    			tripData.put(KEY_MEMBER_ID, _data.mMemberId);
    			tripData.put(KEY_PLAN_NAME, _data.mPlanName);
    			tripData.put(KEY_UPDATE_TIME, _data.mUpdateTime);
    			tripData.put(KEY_DAYS_OF_PLAN, _data.mDaysOfPlan);
    			tripData.put(KEY_IMAGE_URL, _data.mImageUrl);
    			tripData.put(KEY_HAS_COUPON, _data.mIsCoupon? 1 : 0);
    			tripData.put(KEY_PLAN_TYPE, _data.mPlanType);
    			tripData.put(KEY_PLAN_DETAIL, _data.mDetailInfo);
    			tripData.put(KEY_UPDATE_TIME_UTC, _data.mUpdateTimeUtc);
    			tripData.put(KEY_COPY_COUNT, _data.mCopyCount);
    			tripData.put(KEY_LOCALKING_URL, _data.mLocalkingUrl);
    			tripData.put(KEY_REPLACE_PLAN_ID, _data.mReplacePlanid);
    			// A client time of 0 counts as unset and is stamped with the current time in
    			// milliseconds; the stamp is also written back into the caller's object.
    			if (_data.mClientUpdateTime == 0) {
    				_data.mClientUpdateTime = System.currentTimeMillis();
    			}
    			tripData.put(KEY_CLIENT_UPDATE_TIME, _data.mClientUpdateTime);

    			// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
    			result =  db.insert(DATABASE_TABLE, null, tripData);
    		}

    		mCursor.close();

    		return result;
    	}

    	return -1;
    }

    //---deletes a particular trip---
    public void deleteTrip(String mTripId) {
    	// Removes every row with this plan id. String.valueOf on a null id yields the text "null",
    	// which is then matched literally.
    	db.delete(DATABASE_TABLE, KEY_PLAN_ID + "=?", new String[]{String.valueOf(mTripId)}); 
    } 

    //---deletes a particular row---
    @Override
    public boolean removeEntry(long _rowIndex) {
        // The row id is a long concatenated into the clause. The result is true when at least one
        // row was deleted.
        return db.delete(DATABASE_TABLE, KEY_ID +
                        "=" + _rowIndex, null) > 0;
    } 

    //---deletes all trips---
    @Override
    public void removeAllEntries() {
    	db.delete(DATABASE_TABLE, null, null);
    	// Clearing this table's sqlite_sequence entry makes AUTOINCREMENT start again from 1 after
    	// the table is emptied.
    	db.execSQL("delete from sqlite_sequence where name = '" + DATABASE_TABLE + "'");
    } 

    //---retrieves all the trips---
    @Override
    public Cursor getAllEntries() {
        // Newest rows come first, and at most MAX_COUNT rows are returned.
        return db.query(DATABASE_TABLE, QUERY_ALL_ITEM_LIST,
                        null, null, null, null, KEY_ID + " DESC", String.valueOf(MAX_COUNT));
    }

    // locally created plan list
    public Cursor getLocalCreatetripEntries(String id){
    	// Prefix match: an id of "abc" selects member ids starting with "abc". Any % or _ inside
    	// the id also acts as a LIKE wildcard, and SQLite's LIKE ignores ASCII case by default.
    	return db.query(true, DATABASE_TABLE, QUERY_ALL_ITEM_LIST, 
    			KEY_MEMBER_ID + " LIKE ?", new String[]{id + "%"}, null,
                null, KEY_ID + " DESC", null);
    }

    // member plan list
    public Cursor getMemberEntries(String id){
    	return db.query(true, DATABASE_TABLE, QUERY_ALL_ITEM_LIST, 
    			KEY_MEMBER_ID + "=?", new String[]{String.valueOf(id)}, null,
                null, KEY_ID + " DESC", null);
    }

    // create temp and member plan list
    public Cursor getMemberAllEntries(String id, String TEMP_CRATE_PLAN_ID){
    	// Selects the member's own rows plus every row whose member id starts with the given
    	// prefix, newest first.
    	return db.query(true, DATABASE_TABLE, QUERY_ALL_ITEM_LIST, 
    			KEY_MEMBER_ID + "=? OR " + KEY_MEMBER_ID + " LIKE ?",
    			new String[]{String.valueOf(id), TEMP_CRATE_PLAN_ID + "%"}, null,
                null, KEY_ID + " DESC", null);
    }

    // create suggest plan list
    public Cursor getSuggestEntries(String id){
    	// No ORDER BY is given, so row order is left to SQLite rather than sorted by _id.
    	return db.query(true, DATABASE_TABLE, QUERY_ALL_ITEM_LIST, 
    			KEY_MEMBER_ID + "=?", new String[]{String.valueOf(id)}, null,
                null, null, null);
    }

    // all trips list
    public ArrayList<PlanMainData> getAllList() throws SQLException{
    	ArrayList<PlanMainData> aList = new ArrayList<PlanMainData>();
    	Cursor mCursor = getAllEntries();
    	// The moveToFirst result is not checked, but an empty cursor gives a count of 0, so the
    	// loop body never runs.
    	mCursor.moveToFirst();
    	int dataCount = mCursor.getCount();
    	for(int i=0; i<dataCount; i++){
    		PlanMainData data = getDataByCursor(mCursor);
    		aList.add(data);
    		mCursor.moveToNext();
    	}
    	mCursor.close();
    	return aList;
    }

    public ArrayList<PlanMainData> getLocalCreateTripList(String userId) throws SQLException {
    	ArrayList<PlanMainData> aList = new ArrayList<PlanMainData>();
    	Cursor mCursor = getLocalCreatetripEntries(userId);

    	if(mCursor.moveToFirst()){
    		int dataCount = mCursor.getCount();
    		for(int i=0; i<dataCount; i++){
    			PlanMainData data = getDataByCursor(mCursor);
    			aList.add(data);
    			mCursor.moveToNext();
    		}
    	}
    	mCursor.close();
    	return aList;
    }

    public ArrayList<PlanMainData> getMemberList(String userId) throws SQLException{
    	ArrayList<PlanMainData> aList = new ArrayList<PlanMainData>();
    	Cursor mCursor = getMemberEntries(userId);

    	if(mCursor.moveToFirst()){
    		int dataCount = mCursor.getCount();
    		for(int i=0; i<dataCount; i++){
    			PlanMainData data = getDataByCursor(mCursor);
    			aList.add(data);
    			mCursor.moveToNext();
    		}
    	}
    	mCursor.close();
    	return aList;
    }

    public ArrayList<PlanMainData> getMemberAllList(String userId) throws SQLException{
    	ArrayList<PlanMainData> aList = new ArrayList<PlanMainData>();
    	// Member rows are combined with rows whose member id begins with the fixed text
    	// "temp_crate_plan_id".
    	Cursor mCursor = getMemberAllEntries(userId, "temp_crate_plan_id");

    	if(mCursor.moveToFirst()){
    		int dataCount = mCursor.getCount();
    		for(int i=0; i<dataCount; i++){
    			PlanMainData data = getDataByCursor(mCursor);
    			aList.add(data);
    			mCursor.moveToNext();
    		}
    	}
    	mCursor.close();
    	return aList;
    }

    public ArrayList<PlanMainData> getSuggestList(String userId) throws SQLException{
    	ArrayList<PlanMainData> aList = new ArrayList<PlanMainData>();
    	Cursor mCursor = getSuggestEntries(userId);
    	mCursor.moveToFirst();
    	int dataCount = mCursor.getCount();
    	for(int i=0; i<dataCount; i++){
    		PlanMainData data = getDataByCursor(mCursor);
    		aList.add(data);
    		mCursor.moveToNext();
    	}
    	mCursor.close();
    	return aList;
    }

    //---retrieves a particular trip by its rowIndex---
    public Cursor setCursorToTripData(long _rowIndex) throws SQLException {
        // On success the cursor is positioned on the row and the caller must close it. When no row
        // matches, the cursor is closed here and SQLException is thrown.
        Cursor result = db.query(true, DATABASE_TABLE, QUERY_ALL_ITEM_LIST, 
                        KEY_ID + "=" + _rowIndex, null, 
                        null, null, null, null);
        if ((result.getCount() == 0) || !result.moveToFirst()) {
            result.close();
            throw new SQLException("No Trip data found for row: " + _rowIndex);
        }
        return result;
    }

    //---retrieves a particular trip by its rowIndex---
    public PlanMainData getTripData(long _rowIndex) throws SQLException {
    	// Like setCursorToTripData, but the row is converted to PlanMainData and the cursor is
    	// closed before returning.
    	Cursor cursor = db.query(true, DATABASE_TABLE, QUERY_ALL_ITEM_LIST, KEY_ID + "="
    			+ _rowIndex, null, null, null, null, null);
    	if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
    		cursor.close();
    		throw new SQLException("No Trip data found for row: " + _rowIndex);
    	}

    	PlanMainData result = getDataByCursor(cursor);
    	cursor.close();
    	return result;
    }

    //---get a trip data by its current cursor;---
    public PlanMainData getDataByCursor(Cursor cursor) {
    	PlanMainData data = new PlanMainData();
    	// Reads the current row by position, so the cursor must come from a QUERY_ALL_ITEM_LIST
    	// projection and already sit on a row.
    	data.mPlanId = cursor.getString(TRIP_PLAN_ID_COLUMN);
    	data.mMemberId = cursor.getString(TRIP_MEMBER_ID_COLUMN);
    	data.mPlanName = cursor.getString(TRIP_PLAN_NAME_COLUMN);
    	data.mUpdateTime = cursor.getString(TRIP_UPDATE_COLUMN);
    	data.mDaysOfPlan = cursor.getInt(TRIP_DAYS_OF_PLAN_COLUMN);
    	data.mImageUrl = cursor.getString(TRIP_IMAGE_URL_COLUMN);
    	data.mIsCoupon = cursor.getInt(TRIP_HAS_COUPON_COLUMN) == 1;
    	data.mPlanType = cursor.getInt(TRIP_PLAN_TYPE_COLUMN);
    	data.mDetailInfo = cursor.getString(TRIP_DETAIL_COLUMN);
    	// update_time_utc holds seconds (see updateTripName), so it is read as an int, while
    	// client_update_time holds milliseconds and is read as a long.
    	data.mUpdateTimeUtc = cursor.getInt(TRIP_UPDATE_TIME_UTC_COLUMN);
    	data.mCopyCount = cursor.getInt(TRIP_COPY_COUNT_COLUMN);
    	data.mLocalkingUrl = cursor.getString(TRIP_LOCALKING_URL_COLUMN);
    	data.mReplacePlanid = cursor.getString(TRIP_REPLACE_PLAN_ID_COLUMN);
    	data.mClientUpdateTime = cursor.getLong(TRIP_CLIENT_UPDATE_TIME_COLUMN);

    	return data;
    }

    //---updates a trip---
    public int updateEntry(long _rowIndex, PlanMainData _data) {
        // The row is chosen by _id, yet plan_id is rewritten too, so this call can also change
        // which plan id the row answers to.
        String where = KEY_ID + "=" + _rowIndex;
        ContentValues tripData = new ContentValues(); 
        tripData.put(KEY_PLAN_ID, _data.mPlanId);
        tripData.put(KEY_MEMBER_ID, _data.mMemberId);
        tripData.put(KEY_PLAN_NAME, _data.mPlanName); 
        tripData.put(KEY_UPDATE_TIME, _data.mUpdateTime);  
        tripData.put(KEY_DAYS_OF_PLAN, _data.mDaysOfPlan);
        tripData.put(KEY_IMAGE_URL, _data.mImageUrl);
        tripData.put(KEY_HAS_COUPON, _data.mIsCoupon? 1 : 0);
        tripData.put(KEY_PLAN_TYPE, _data.mPlanType);
        tripData.put(KEY_PLAN_DETAIL, _data.mDetailInfo);
        tripData.put(KEY_UPDATE_TIME_UTC, _data.mUpdateTimeUtc);
        tripData.put(KEY_COPY_COUNT, _data.mCopyCount);
        tripData.put(KEY_LOCALKING_URL, _data.mLocalkingUrl);
        tripData.put(KEY_REPLACE_PLAN_ID, _data.mReplacePlanid);
        // The client time is always restamped with the current milliseconds, so
        // _data.mClientUpdateTime is not stored here.
        tripData.put(KEY_CLIENT_UPDATE_TIME, System.currentTimeMillis());

    	return db.update(DATABASE_TABLE, tripData, where, null);
    }

    //---for local searching a trip---
    public PlanMainData getTripData(String mTripId) {

        Cursor cursor = db.query(true, DATABASE_TABLE, QUERY_ALL_ITEM_LIST, KEY_PLAN_ID + "=?", 
                new String[]{String.valueOf(mTripId)}, null, null, null, null );

        PlanMainData result = null;
        // Returns the first row with this plan id, or null when none exists.
        if (cursor != null && cursor.moveToFirst()) {
        	result = getDataByCursor(cursor);
        }

        cursor.close();

        return result;
    }

    public PlanMainData getTripDataByReplaceId(String mTripId) {
        // Finds a plan by the temporary id it had before updateTempPlanToMemberPlan gave it a new
        // plan id.
        Cursor cursor = db.query(true, DATABASE_TABLE, QUERY_ALL_ITEM_LIST, KEY_REPLACE_PLAN_ID + "=?", 
                new String[]{String.valueOf(mTripId)}, null, null, null, null );

        PlanMainData result = null;
        if (cursor != null && cursor.moveToFirst()) {
        	result = getDataByCursor(cursor);
        }

        cursor.close();

        return result;
    }

    public int updateTripName(String mTripId, String name, boolean updateLocalUTCtime) {
        ContentValues args = new ContentValues();
        args.put(KEY_PLAN_NAME, name);
        if (updateLocalUTCtime) {
        	// Seconds, not milliseconds: for example, 1,700,000,000,123 ms becomes 1,700,000,000,
        	// matching the unit of update_time_utc.
        	long time = System.currentTimeMillis() / 1000;
        	DebugHelper.debugLog(TAG, "utc time(s):" + time);
        	args.put(KEY_UPDATE_TIME_UTC, time);
        }
    	
        return db.update(DATABASE_TABLE, args, KEY_PLAN_ID + "=?", new String[]{String.valueOf(mTripId)});
    }

    /**
     * Without the flag only the detail changes. With it, the caller's utcTime and the current
     * milliseconds are written as well.
     */
    public int updateTripDetail(String mTripId, String mTripDetail, int utcTime, boolean updateLocalUTCtime) {
    	ContentValues args = new ContentValues();
    	args.put(KEY_PLAN_DETAIL, mTripDetail);
    	if (updateLocalUTCtime) {
            args.put(KEY_UPDATE_TIME_UTC, utcTime);
            args.put(KEY_CLIENT_UPDATE_TIME, System.currentTimeMillis());
    	}

    	return db.update(DATABASE_TABLE, args, KEY_PLAN_ID + "=?", new String[]{String.valueOf(mTripId)});
    }
    
    //臨時行程取得新plan_id 轉換成會員資料
    public synchronized int updateTempPlanToMemberPlan(String mTripId, String newTripId, String memberId, int utcTime) {
    	// Renames the temporary plan to newTripId, assigns it to the member, and keeps the old id
    	// in replace_plan_id so getTripDataByReplaceId(oldId) can still find it. The result is the
    	// number of rows updated; 0 means no row had the old id.
    	ContentValues args = new ContentValues();
    	args.put(KEY_PLAN_ID, newTripId);
    	args.put(KEY_MEMBER_ID, memberId);
    	args.put(KEY_UPDATE_TIME_UTC, utcTime);
    	args.put(KEY_REPLACE_PLAN_ID, mTripId);

    	return db.update(DATABASE_TABLE, args, KEY_PLAN_ID + "=?", new String[]{String.valueOf(mTripId)});
    }

    public void beginTransctionMode() {
    	// Every write between this call and closeTransctionMode becomes part of one transaction on
    	// db.
    	db.beginTransaction();
    }

    public void closeTransctionMode() {
    	// Marks the transaction successful before ending it, so everything since
    	// beginTransctionMode is committed; this pair offers no rollback path.
    	db.setTransactionSuccessful();
    	db.endTransaction();
    }

	@Override
	public <T> SQLiteOpenHelper getSQLiteHelper() {
		// Returns the helper built in the constructor.
		return dbHelper;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	Cursor getEntry(long _rowIndex) {
		return null;
	}

	@Override
	public long insertEntry(Object data) {
		return 0;
	} 
}
