/*
 * Keeps a history of up to 70 POIs in a SQLite table, newest first by AUTOINCREMENT _id. Callers
 * must call open() before any other method, since db is null until then, and close() when done.
 * insertEntry moves an existing name to the top by deleting and re-adding it. When the list is
 * full, it drops the oldest row before adding a new one. insertEntry and both remove methods first
 * call VRUtils.NeedRefreshHistory(). Rows are read back by fixed column positions, so the
 * projections and the *_COLUMN constants must list columns in the same order.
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

import com.tortafen.model.POIData;
import com.tortafen.utility.vr.VRUtils;

public class HistoryListDBAdapter {
	private static final String DATABASE_NAME = "historylist.db";
	private static final String DATABASE_TABLE = "historyList";
	private static final int DATABASE_VERSION = 2;
	/**
	 * Serves both as the LIMIT in getAllEntries and as the row count that triggers eviction in
	 * insertEntry.
	 */
	private static final int HISTORY_MAX_COUNT = 70;
	
	// column index
	public static final int POI_NAME_COLUMN = 1;
	/**
	 * Positions in the projection used by getAllEntries, setCursorToPOIData and getPOIData, where
	 * _id is 0; the constants are declared out of order, but their values follow that projection.
	 */
	public static final int BUFFER_STRING_COLUMN = 10;
	public static final int BUFFER_INDEX_COLUMN = 11;
	public static final int BASIC_OPTION_COLUMN = 12;
	public static final int EXTRA_OPTION_COLUMN = 13;	

	public static final int POI_IMAGE_ID_COLUMN = 2;
	public static final int POI_IMAGE_NAME_COLUMN = 3;
	public static final int POI_PHOTO_PATH_COLUMN = 4;
	public static final int CATEGORY_NAME_COLUMN = 5;
	public static final int PHONE_NUMBER_COLUMN = 6;
	public static final int LOCATION_COLUMN = 7;
	public static final int LAT_COLUMN = 8;
	public static final int LON_COLUMN = 9;
	public static final int REGION_COLUMN = 14;
	public static final int ROAD_ID_COLUMN = 15;

	
	// key
	public static final String KEY_ID = "_id";
	public static final String KEY_POI_NAME = "poi_name";
	public static final String KEY_POI_IMAGE_ID = "poi_image_id"; 			// 資訊圖示編號
	public static final String KEY_POI_IMAGE_NAME = "poi_image_name"; 		// 資訊圖示名稱
	public static final String KEY_POI_PHOTO_PATH = "poi_photo_path"; 		// Poi照片路徑+名稱
	public static final String KEY_CATEGORY_NAME = "category_name"; 		// 分類名
	public static final String KEY_PHONE_NUMBER = "phone_number"; 			// 電話號碼
	public static final String KEY_LOCATION = "location"; 					// 路名門牌
	public static final String KEY_LAT = "lat";
	public static final String KEY_LON = "lon";
	public static final String KEY_BUFFER_STRING = "buffer_string";
	public static final String KEY_BUFFER_INDEX = "buffer_index";
	public static final String KEY_BASIC_OPTION = "basic_option";
	public static final String KEY_EXTRA_OPTION = "extra_option";
	public static final String KEY_REGION = "region";
	public static final String KEY_ROAD_ID = "road_id";

	private final Context context;
	private HistoryListDBOpenHelper dbHelper;
	/**
	 * Null until open() succeeds; every query and write goes through it.
	 */
	private SQLiteDatabase db;
	
	// Database creation sql statement
	private static final String DATABASE_CREATE =
		"CREATE TABLE historyList (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"poi_name TEXT," +
				"poi_image_id INTEGER," +
				"poi_image_name TEXT," +
				"poi_photo_path TEXT," +
				"category_name TEXT,"+
				"phone_number TEXT," +
				"location TEXT," +
				"lat REAL," +
				"lon REAL," +
				"buffer_string TEXT," +
				"buffer_index INTEGER," +
				"basic_option INTEGER," +
				"extra_option INTEGER," +
				"region TEXT,"+
				"road_id INTEGER"+				
				");";
	
	/**
	 * Only builds the helper; the database file is not opened or created until open().
	 */
	public HistoryListDBAdapter(Context _context) {
		context = _context; 
		dbHelper = new HistoryListDBOpenHelper(context, DATABASE_NAME,
				null, DATABASE_VERSION);
	}
	
	public HistoryListDBAdapter open() throws SQLException {
		try {
			// If a writable handle can't be obtained, falls back to a read-only one, so later
			// writes can fail while reads still work.
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
		// Returning this allows chaining such as open().getAllEntries().
		return this;
	}
	
	public void close() {
		if(db != null && db.isOpen())
			db.close();
	}

	public long insertEntry(POIData _data) {
		VRUtils.NeedRefreshHistory();
		long result = -1;
				
		// Null data or a null name inserts nothing and returns -1; db.insert also returns -1 on
		// failure.
		if(_data != null && _data.poiName != null)
		{
			// 處理Single quote for SQL
			String poiName = _data.poiName.replace("'", "''");
			
			// Matching is by exact name; quotes were doubled above because the name is built into
			// the WHERE text.
			Cursor cursor = db.query(DATABASE_TABLE,
				new String[] {KEY_ID}, KEY_POI_NAME+"='"+poiName+"'", null, null, null, null);

			// 先確定在此時有沒有資料可擷取很重要
			// 不然在擷取資料時會發生錯誤
			if(cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
				
				// Deleting and re-inserting gives the POI a fresh, higher _id, so it sorts first.
				// The recursive call finds no match this time and takes the insert branch.
				removeEntry(id);
				result = insertEntry(_data);
			} // if
			else {
				// Because getAllEntries applies LIMIT 70, the count tops out at 70, so the
				// eviction check fires whenever 70 or more rows exist.
				Cursor newCursor = open().getAllEntries();
	
				// 達到70筆的話刪除最舊的一筆
				if(newCursor.getCount() == HISTORY_MAX_COUNT) {
					// The cursor is ordered by _id descending, so the last row is the oldest kept
					// entry. With ids 1 to 70 it holds 1; that row is removed and the new row gets
					// 71.
					boolean bCanMoveToPos = newCursor.moveToLast();
	
					// 確保在刪除時真的有抓到資料
					// 另外此行是要印出刪除時的內容
					if(bCanMoveToPos == true) {
						long rowIndexToRemove = newCursor.getLong(newCursor.getColumnIndexOrThrow(KEY_ID));
						
						// 撈出拿來刪除的資料
						POIData tempData = getPOIData(rowIndexToRemove);
						Log.v("History", tempData.print());
						
						removeEntry(rowIndexToRemove);
					}
				}
				newCursor.close();
				
				// Every POI column except _id is written; _id comes from AUTOINCREMENT.
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_POI_NAME, _data.poiName);
				initialValues.put(KEY_POI_IMAGE_ID, _data.poiImageId);
				initialValues.put(KEY_POI_IMAGE_NAME, _data.poiImageName);
				initialValues.put(KEY_POI_PHOTO_PATH, _data.poiPhotoPath);
				initialValues.put(KEY_CATEGORY_NAME, _data.categoryName);
				initialValues.put(KEY_PHONE_NUMBER, _data.phoneNumber);
				initialValues.put(KEY_LOCATION, _data.location);
				initialValues.put(KEY_LAT, _data.lat);
				initialValues.put(KEY_LON, _data.lon);
				initialValues.put(KEY_BUFFER_STRING, _data.bufferString);
				initialValues.put(KEY_BUFFER_INDEX, _data.bufferIndex);
				initialValues.put(KEY_BASIC_OPTION, _data.basicOption);
				initialValues.put(KEY_EXTRA_OPTION, _data.extraOption);
				
				initialValues.put(KEY_REGION, _data.region);
				initialValues.put(KEY_ROAD_ID, _data.road_id);				
				
				result = db.insert(DATABASE_TABLE, null, initialValues);		
			}
			
			// Closed after either branch, including after the recursive insert returns.
			cursor.close();
		}
		return result;
	}

	public boolean removeEntry(long _rowIndex) {
		VRUtils.NeedRefreshHistory();
		// True only if some row with that _id was deleted.
		return db.delete(DATABASE_TABLE, KEY_ID + "=" + _rowIndex, null) > 0;
	}
	
	/**
	 * Clearing sqlite_sequence resets the AUTOINCREMENT counter, so the next inserted row gets _id
	 * 1 again.
	 */
	public void removeAllEntries() {
		VRUtils.NeedRefreshHistory();
		// 清空資料表
		db.delete(DATABASE_TABLE, null, null);
		// 清空自動累增的KEY
		db.execSQL("delete from sqlite_sequence where name = '"+DATABASE_TABLE+"'"); 
	}

	// 依_id遞減排序，最新的資料在最前面
	public Cursor getAllEntries() {
		// The caller owns and must close the returned cursor; at most HISTORY_MAX_COUNT rows come
		// back even if more exist.
		return db.query(DATABASE_TABLE, new String[]{
			KEY_ID, KEY_POI_NAME, KEY_POI_IMAGE_ID, KEY_POI_IMAGE_NAME,
			KEY_POI_PHOTO_PATH, KEY_CATEGORY_NAME, KEY_PHONE_NUMBER, 
			KEY_LOCATION, KEY_LAT, KEY_LON, KEY_BUFFER_STRING, KEY_BUFFER_INDEX, 
			KEY_BASIC_OPTION, KEY_EXTRA_OPTION,
			KEY_REGION, KEY_ROAD_ID			
		}, null, null, null, null,
		KEY_ID + " DESC",
		String.valueOf(HISTORY_MAX_COUNT));
	}

	public Cursor setCursorToPOIData(long _rowIndex) throws SQLException {
		// Distinct lookup of a single row by _id, using the same column order as getAllEntries.
		Cursor cursor = db.query(true, DATABASE_TABLE, 
			new String[]{
				KEY_ID, KEY_POI_NAME, KEY_POI_IMAGE_ID, KEY_POI_IMAGE_NAME, 
				KEY_POI_PHOTO_PATH,	KEY_CATEGORY_NAME, KEY_PHONE_NUMBER,
				KEY_LOCATION, KEY_LAT, KEY_LON, KEY_BUFFER_STRING, 
				KEY_BUFFER_INDEX, KEY_BASIC_OPTION, KEY_EXTRA_OPTION, 
				KEY_REGION, KEY_ROAD_ID				
			},
			KEY_ID + "=" + _rowIndex, null, null, null, null, null);

		// On success the returned cursor already sits on its row and the caller must close it;
		// with no row, the cursor is closed here and SQLException is thrown.
		if( (cursor.getCount() != 0) && cursor.moveToFirst() ) {
			return cursor;
		}
		cursor.close();
		throw new SQLException("No POI data found for row: " + _rowIndex);
	}
	
	public POIData getPOIData(long _rowIndex) throws SQLException {
		Cursor cursor = db.query(true, DATABASE_TABLE, 
			new String[]{
				KEY_ID, KEY_POI_NAME, KEY_POI_IMAGE_ID, KEY_POI_IMAGE_NAME,
				KEY_POI_PHOTO_PATH,	KEY_CATEGORY_NAME, KEY_PHONE_NUMBER,
				KEY_LOCATION, KEY_LAT, KEY_LON, KEY_BUFFER_STRING, 
				KEY_BUFFER_INDEX, KEY_BASIC_OPTION, KEY_EXTRA_OPTION,	
				KEY_REGION, KEY_ROAD_ID				
			},		
			KEY_ID + "=" + _rowIndex, null, null, null, null, null);

		// Fields are read by the *_COLUMN positions, which depend on the projection order above;
		// reordering either list mixes up columns without an error when their types match.
		if( (cursor.getCount() != 0) && cursor.moveToFirst() ) {
			POIData result = new POIData();

			result.poiName = cursor.getString(POI_NAME_COLUMN);
			result.poiImageId = cursor.getInt(POI_IMAGE_ID_COLUMN);
			result.poiImageName = cursor.getString(POI_IMAGE_NAME_COLUMN);
			result.poiPhotoPath = cursor.getString(POI_PHOTO_PATH_COLUMN);
			result.categoryName = cursor.getString(CATEGORY_NAME_COLUMN);
			result.phoneNumber = cursor.getString(PHONE_NUMBER_COLUMN);
			result.location = cursor.getString(LOCATION_COLUMN);
			result.lat = cursor.getDouble(LAT_COLUMN);
			result.lon = cursor.getDouble(LON_COLUMN);
			result.bufferString = cursor.getString(BUFFER_STRING_COLUMN);
			result.bufferIndex = cursor.getInt(BUFFER_INDEX_COLUMN);
			result.basicOption = cursor.getInt(BASIC_OPTION_COLUMN);
			result.extraOption = cursor.getInt(EXTRA_OPTION_COLUMN);
			
			result.region = cursor.getString(REGION_COLUMN);
			result.road_id = cursor.getInt(ROAD_ID_COLUMN);			
			
			cursor.close();
			return result;
		}

		cursor.close();
		throw new SQLException("No POI data found for row: " + _rowIndex);
	}

	public POIData getEntry(long _rowIndex) {
		return new POIData();
	}
	
	public int updateEntry(
			long _rowIndex,
			POIData _data)
	{
		// Overwrites every column of the row with _data's values, so _data must be non-null and
		// fully filled; returns the number of rows updated, 0 if the _id is absent.
		String where = KEY_ID + "=" + _rowIndex;
		ContentValues newValues = new ContentValues();
		
		newValues.put(KEY_POI_NAME, _data.poiName);
		newValues.put(KEY_POI_IMAGE_ID, _data.poiImageId);
		newValues.put(KEY_POI_IMAGE_NAME, _data.poiImageName);
		newValues.put(KEY_POI_PHOTO_PATH, _data.poiPhotoPath);
		newValues.put(KEY_CATEGORY_NAME, _data.categoryName);
		newValues.put(KEY_PHONE_NUMBER, _data.phoneNumber);
		newValues.put(KEY_LOCATION, _data.location);
		newValues.put(KEY_LAT, _data.lat);
		newValues.put(KEY_LON, _data.lon);
		newValues.put(KEY_BUFFER_STRING, _data.bufferString);
		newValues.put(KEY_BUFFER_INDEX, _data.bufferIndex);
		newValues.put(KEY_BASIC_OPTION, _data.basicOption);
		newValues.put(KEY_EXTRA_OPTION, _data.extraOption);
		
		newValues.put(KEY_REGION, _data.region);
		newValues.put(KEY_ROAD_ID, _data.road_id);		
		
		return db.update(DATABASE_TABLE, newValues, where, null);
	}
	
	private static class HistoryListDBOpenHelper extends SQLiteOpenHelper {
		public HistoryListDBOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase _db) {		
			// Runs only when the database file is first created and builds the current schema,
			// which already includes road_id.
			_db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			Log.w("HistoryListDBAdapter", "Upgrading from version "
				+ _oldVersion + " to " + _newVersion + ", which will destroy all old data");
			
			// All upgrade work is done by UpgradeV2, which only adds a column, so existing rows
			// are kept.
			UpgradeV2(_db, _oldVersion, _newVersion);
		}
		
		/**
		 * Add road_id Column
		 * 
		 * @param _db
		 * @param _oldVersion
		 * @param _newVersion
		 */
		public void UpgradeV2(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			Log.w("HistoryListDBAdapter", "add COLUMN [road_id]");
			int oldVersion = _oldVersion;
			int newVersion = _newVersion;
			
			// Any other version pair does nothing. For 1 to 2, existing rows get road_id -1 from
			// the column default. An ALTER failure is only logged, leaving the table without
			// road_id.
			if(oldVersion == 1 && newVersion == 2) {
				String sql = "";
				try {
					sql = "ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN road_id integer DEFAULT -1";
					_db.execSQL(sql);
					oldVersion++;
				}
				catch(Exception e) {
					Log.e("HistoryListDBAdapter", e.toString());
				}
			}
		}		
	}
}
