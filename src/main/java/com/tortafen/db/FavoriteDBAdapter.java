/*
 * Stores the user's favourite places in one SQLite table and keeps a separate table of sync
 * timestamps used when favourites are exchanged with a server as JSON. Inserts go through
 * insertEntry, which can replace an existing row with the same name and calls
 * removeFirstInsertIfOverLimitCount before each real insert. getUploadFavJson turns every row into
 * a 22-key JSON object with transferFavDate, and recoveryFavDB empties the table and rebuilds it
 * from such an array. The timestamp methods all address the sync row whose _id is 1, which
 * initSyncData creates when the sync table is empty. All queries run on the inherited db handle,
 * and the nested open helper creates both tables and adds the sync table when upgrading from a
 * lower version.
 */
package com.tortafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tortafen.model.FavItemN3;
import com.tortafen.model.POIData;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.vr.VRUtils;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds name-based replacement, a home row with _id 0, JSON export and import, and sync-time
 * bookkeeping on top of BaseCompatibleDBAdapter.
 */
public class FavoriteDBAdapter extends BaseCompatibleDBAdapter {

    /** The name of the database. */
	public static final String DATABASE_NAME = "favorites.db";
    
    /**
     * Equal to ADD_SYNC_TIME_TABLE_VERSION, so a database stored at any lower version only gets
     * the sync table added on upgrade, and its favourites are kept.
     */
    private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_TABLE = "favListV0";
    /**
     * Column order matters: _id is column 0, and the edit methods read it back with getString(0)
     * from cursors that select all columns.
     */
    private final static String DATABASE_CREATE = 
    	"CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
    		+ "poi_name" + " TEXT," 
    		+ "poi_image_id" + " INTEGER," 
    		+ "poi_image_name" + " TEXT," 
    		+ "poi_photo_path" + " TEXT," 
    		+ "category_name" + " TEXT," 
    		+ "phone_number" + " TEXT," 
    		+ "location" + " TEXT," 
    		+ "lat" + " REAL," 
    		+ "lon" + " REAL," 
    		+ "buffer_string" + " TEXT," 
    		+ "buffer_index" + " INTEGER," 
    		+ "basic_option" + " INTEGER," 
    		+ "extra_option" + " INTEGER," 
    		+ "region" + " TEXT," 
    		+ "create_time" + " LONG," 
    		+ "use_frequency" + " INTEGER,"
    		+ "CRoad" + " INTEGER"
    		+ ");";
    
    private static final int ADD_SYNC_TIME_TABLE_VERSION = 5;
    private final static String DATABASE_SYNC_TABLE = "syncTimeStamp";
    /**
     * Columns are _id, server_update_time and client_update_time in that order; the getters below
     * read indexes 1 and 2 by position.
     */
    private final static String DATABASE_CREATE_SYNC_TABLE = 
    	"CREATE TABLE " + DATABASE_SYNC_TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
    		+ "server_update_time" + " LONG," 
    		+ "client_update_time" + " LONG" 
    		+ ");";
    
    /**
     * Returned by getMaxLimitCount, which also caps the row count getTimeStampCount can report.
     */
    public static final int FAV_MAX_COUNT = 500;
    
    /**
     * Added to epoch seconds when client time is stamped, shifting it by 28800 seconds (eight
     * hours); server times written by updateLastSyncServerTime get no shift.
     */
    private static final int TW_TIME_ZONE_DIFF = 28800;
    
	private static final String TAG = "FavListDBAdapter";
    /**
     * Gates every DebugLog.logD call in this class.
     */
    public static final boolean DEBUG = DebugLog.FAVORITE;

    public FavoriteDBAdapter(Context _context) {
        mContext = _context;
        // The helper ignores the name passed here and builds the full file path itself.
        mDbHelper = new FavroiteDBOpenHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
    }        
    
    public final static int TYPE_DEFAULT = 1;    
    public final static int TYPE_POI = 2;    
    public final static int TYPE_CONTACT = 3;    
    public final static int TYPE_PHOTO = 4;
    
// --------- OERTING FAV_LIST DATABASE HELPER ----------
    
    public boolean editEntryNameByRawId(String _poiName, int _poiID) {

    	// Starts true and is cleared when no row has the given _id, or when the update changes no
    	// row.
    	boolean bEdited = true;
    	String CMD_WHERE = KEY_ID + "=" + _poiID;
    	Cursor c = db.query(true, getDataBaseTableName(), null,
    			CMD_WHERE, null, null, null, null, null);
    	
    	if (c.moveToNext()) {
    		ContentValues args = new ContentValues();
    		args.put("poi_name", _poiName);
    		// The update targets the _id read back from column 0 of the matching row, not the
    		// argument itself.
    		if (db.update(getDataBaseTableName(), args, KEY_ID + "=" + c.getString(0), null) <= 0)
    			bEdited = false;
    	} 
    	else {
    		bEdited = false;
    	}
    	c.close();
    	
    	return bEdited;
    }
    
     public boolean editEntryNameByNameAndAddr(String _poiName, String _poiAddress, String _poiNewName) {
    	 
    	boolean bEdited = false;
    	
    	// In SQLite, LIKE compares ASCII letters case-insensitively, and any % or _ inside the
    	// given name or address acts as a wildcard; only the first matching row is renamed.
    	String CMD_WHERE = "location" + " LIKE ? AND " + "poi_name" + " LIKE ?";
    	String[] whereArgs = {String.valueOf(_poiAddress), String.valueOf(_poiName)};
    	Cursor c = db.query(true, getDataBaseTableName(), null,
    			CMD_WHERE, whereArgs, null, null, null, null);
    	
    	if (c.moveToNext()) {
    		ContentValues args = new ContentValues();
    		args.put("poi_name", _poiNewName);
    		if (db.update(getDataBaseTableName(), args, KEY_ID + "=" + c.getString(0), null) > 0)
    			bEdited = true;
    	} 
    	c.close();
    	
    	return bEdited;
    }
    
    public boolean updateEntryFrequency(FavItemN3 favItem) {

    	boolean bEdited = true;
    	// A row must match both the stored location and the _id carried in spareInt; if spareInt
    	// is not an existing row id, nothing is updated and false is returned.
    	String CMD_WHERE = "location" + " LIKE ?" + " AND " + KEY_ID + "=" + favItem.spareInt;
    	String[] whereArgs = {String.valueOf(favItem.location)};
    	Cursor c = db.query(true, getDataBaseTableName(), null,
    			CMD_WHERE, whereArgs, null, null, null, null);
    	
    	if (c.moveToNext()) {
    		ContentValues args = new ContentValues();
    		args.put("use_frequency", favItem.useFrequency);
    		if (db.update(getDataBaseTableName(), args, KEY_ID + "=" + c.getString(0), null) <= 0)
    			bEdited = false;
    	} 
    	else {
    		bEdited = false;
    	}
    	c.close();
    	
    	return bEdited;
    }
    
   public long insertEntry(POIData _data, boolean bSetDirty, boolean checkDuplicatedItem) {   
    	
    	// Stays -1 when _data or its name is null, or when db.insert fails.
    	long rowIndex = -1;    	
    	
    	if (_data != null && _data.poiName != null) {
    		
    		String name = _data.poiName;
    		// Single quotes are doubled because the name is spliced into a SQL string literal; for
    		// example, Joe's becomes 'Joe''s'. The unescaped name is still what gets stored.
    		name = name.replace("'", "''");    		
    		
    		Cursor cursor = null;
    		if(checkDuplicatedItem){
    			String CMD_WHERE = "poi_name" + "=" + "'" + name + "'";
    			String[] COLUMS = {KEY_ID};
    			// Only the _id column is fetched, and only the first matching row is acted on.
    			cursor = db.query(getDataBaseTableName(), COLUMS, CMD_WHERE, null, null, null, null);
    		}    	
    		
    		if(cursor != null && cursor.moveToFirst()){    			
    			
    			int rawId = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
    			
    			// A duplicate is replaced, not updated: the old row is deleted and the recursive
    			// call inserts a new one. It therefore gets a fresh, higher _id, and all its
    			// columns come from _data.
    			removeEntry(rawId);
    			
    			// Passing false for the duplicate check stops the recursion after one level.
    			rowIndex = insertEntry(_data, bSetDirty, false);    			
    		}
    		else{
    			
    			// Runs before every real insert, including the one reached through the duplicate
    			// branch, so the limit check happens once per added row.
    			removeFirstInsertIfOverLimitCount();

				ContentValues newEntryValues = entryValues(_data);
				rowIndex = db.insert(getDataBaseTableName(), null, newEntryValues);	
    		}
    		
    		if(cursor != null){
    			cursor.close();
    		}
    	}
    	
    	return rowIndex;
    }
    
    @Override
    public long insertEntry(Object data) {      
   
     	return 0;
     }
    
    /**
     * Number of keys transferFavDate writes; getUploadFavJson drops any object whose key count
     * differs.
     */
    private static final int UPLOADFAVJSONITEM = 22;
    
    public JSONObject transferFavDate(POIData poiData) {
    	
    	// org.json's put removes a key when its value is null. A null name, image name, photo
    	// path, category, location, buffer string or region therefore leaves fewer than 22 keys. A
    	// JSONException, such as one raised by a non-finite Lat, stops the filling early with the
    	// same effect.
    	JSONObject jsonOBJTemp = new JSONObject();
    	
    	try {
    		jsonOBJTemp.put("fID", 1);
    		
    		jsonOBJTemp.put("ShareType", 0);    		
    	    jsonOBJTemp.put("ShareFrom", "");
    	    jsonOBJTemp.put("POIName", poiData.poiName);
			jsonOBJTemp.put("POIImageID", poiData.poiImageId);
    	    
    	    // Five-character image names are padded to six with a leading zero, so "12345" becomes
    	    // "012345"; names of other lengths are sent as stored.
    	    if(poiData.poiImageName != null && poiData.poiImageName.length() == 5) {
    	    	jsonOBJTemp.put("POIImageName", "0" + poiData.poiImageName);
    	    } else {
    	    	jsonOBJTemp.put("POIImageName", poiData.poiImageName);
    	    }
    	    
    	    jsonOBJTemp.put("PhotoPath", poiData.poiPhotoPath);
    	    jsonOBJTemp.put("CategoryName", poiData.categoryName);
    	    jsonOBJTemp.put("Location", poiData.location);
    	    jsonOBJTemp.put("Lat", poiData.lat);
    	    jsonOBJTemp.put("Lon", poiData.lon);
    	    jsonOBJTemp.put("BufferIndex", poiData.bufferIndex);
    	    jsonOBJTemp.put("BasicOption", poiData.basicOption);
    	    jsonOBJTemp.put("ExtraOption", poiData.extraOption);
    	    jsonOBJTemp.put("Region", poiData.region);
    	    jsonOBJTemp.put("ClickCount", poiData.useFrequency);
    	    jsonOBJTemp.put("Distance", 0);
    	    jsonOBJTemp.put("CRoad", poiData.road_id);
    	    
    	    // An empty string replaces a null phone number so that the key is kept and the count
    	    // stays at 22.
    	    if (poiData.phoneNumber == null) { 
    	    	jsonOBJTemp.put("PhoneNumber", "");
            }
    	    else {
    	    	jsonOBJTemp.put("PhoneNumber", poiData.phoneNumber);
            }
    	    jsonOBJTemp.put("BufferString", poiData.bufferString);
    	    jsonOBJTemp.put("UploadTime", "");
    	    /***
    		 * 日期格式轉換, long時間轉成String
    		 * */
    	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	    String createtime2str = sdf.format(poiData.createTime); 
    	    jsonOBJTemp.put("CreatedTime", createtime2str);

    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	  
    	return jsonOBJTemp;
    }
    
    public void recoveryFavDB(JSONArray JsonArrayFav) {
    	
    	// Existing favourites are wiped before the restore, even when the incoming array is empty.
    	Cursor cursor = getAllEntries();
    	if(cursor.getCount() > 0) { 
    		removeAllEntries();
    	}
    	cursor.close();    	
    	
    	// Walking from the last element to the first makes index 0 the last one inserted, so it
    	// receives the highest _id. Because the duplicate check is on, an item with a repeated
    	// name replaces the earlier-inserted one, and the entry nearer the start of the array
    	// survives.
    	for(int i=JsonArrayFav.length()-1; i >= 0; i--){
    		
    		POIData poiData = new POIData();    		
    		
    		try {
    			poiData.poiName = JsonArrayFav.getJSONObject(i).getString("POIName");

    			poiData.poiImageId = JsonArrayFav.getJSONObject(i).getInt("POIImageID");
            	poiData.poiImageName = JsonArrayFav.getJSONObject(i).getString("POIImageName");
            	poiData.poiPhotoPath = JsonArrayFav.getJSONObject(i).getString("PhotoPath");            	
            	poiData.categoryName = JsonArrayFav.getJSONObject(i).getString("CategoryName");
            	poiData.phoneNumber = JsonArrayFav.getJSONObject(i).getString("PhoneNumber");
            	poiData.location = JsonArrayFav.getJSONObject(i).getString("Location");
            	poiData.lat = JsonArrayFav.getJSONObject(i).getDouble("Lat");
            	poiData.lon = JsonArrayFav.getJSONObject(i).getDouble("Lon");
            	poiData.bufferString = JsonArrayFav.getJSONObject(i).getString("BufferString");
            	poiData.bufferIndex = JsonArrayFav.getJSONObject(i).getInt("BufferIndex");
            	poiData.basicOption = JsonArrayFav.getJSONObject(i).getInt("BasicOption");
            	poiData.extraOption = JsonArrayFav.getJSONObject(i).getInt("ExtraOption");
            	poiData.region = JsonArrayFav.getJSONObject(i).getString("Region");
            	poiData.road_id = JsonArrayFav.getJSONObject(i).getInt("CRoad");    

            	String strTime =  JsonArrayFav.getJSONObject(i).getString("CreatedTime");
            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	long str2createtime = 0;
            	try {
            	// An unparseable CreatedTime leaves createTime at 0 instead of dropping the item.
            	str2createtime = sdf.parse(strTime).getTime();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            	poiData.createTime = str2createtime;
            	poiData.useFrequency = JsonArrayFav.getJSONObject(i).getInt("ClickCount");
            	
            	insertEntry(poiData, true, true);
                            
        	} catch (JSONException e) {
        		// A missing or mistyped key skips only this element, and the loop continues with
        		// the next one.
        		e.printStackTrace();
        	}     		
    	}

		DebugLog.logD(DEBUG, TAG, "" + JsonArrayFav.toString());
    }
    
    /**
	 * Inserts the initial sync time row if the sync table is empty.
	 */
    public void initSyncData() {
    	
    	// Used only as an emptiness test; any count above zero means a sync row already exists.
    	int count = getTimeStampCount();
 		if (count <= 0) {
 			long serverTime = 0;
    		long clientTime = (System.currentTimeMillis()/1000) + TW_TIME_ZONE_DIFF;
 			// On a fresh AUTOINCREMENT table this first row gets _id 1, the rawId that every
 			// update call in this class targets.
 			insertTimeStampEntry(serverTime, clientTime);
 		}
    }
    
    public long getLastSyncServerTime() {
    	
    	long time = 0;
    	Cursor cursor = getTimeStampAllEntries();
    	
    	if (cursor != null && cursor.moveToFirst()) {
    		// Index 1 is server_update_time; 0 is returned when the sync table has no row.
    		time = cursor.getLong(1);
    	}
    	if (cursor != null) {
    		cursor.close();
    	}
    	
    	DebugLog.logD(DEBUG, TAG, "get Last Sync ServerTime()" + time);

    	return time;    	    	
    }
    
    /***
	 * Sets both the server and the client sync time to the given server time.
	 */
    public boolean updateLastSyncServerTime(long time) {
    	
		DebugLog.logD(DEBUG, TAG, "update Sync ServerTime()" + time);
    	
    	// Makes sure the sync row exists; without it the update below would find no row and return
    	// false.
    	initSyncData(); 

    	// The client time is overwritten with the same server value, without the 28800-second
    	// shift applied in updateLastEditClientTime.
    	return updateTimeStampServerAndClientTimeByRawId(time, time, "1");
    }
    
    public boolean updateLastEditClientTime() {
    	
    	long time = (System.currentTimeMillis()/1000) + TW_TIME_ZONE_DIFF;
		DebugLog.logD(DEBUG, TAG, "update Last Edit Client Time()" + time);

		
		initSyncData();
    	// Touches only client_update_time and leaves the last server time unchanged.
    	return updateTimeStampClientTimeByRawId(time, "1");
    }
    
    
    public long getLastUpdateClientTime() {
	
		  long time = 0;
		
		  Cursor cursor = getTimeStampAllEntries();
		  if (cursor != null && cursor.moveToFirst()) {
			// Index 2 is client_update_time; 0 is returned when the sync table has no row.
			time = cursor.getLong(2);
		  }
		  if (cursor != null) {
			cursor.close();
		  }
		
		DebugLog.logD(DEBUG, TAG, "get Last Update ClientTime()" + time);
		 
		return time;
    }
    
    public long insertTimeStampEntry(long serverTime, long clientTime) {
    	ContentValues newEntryValues = new ContentValues();
		newEntryValues.put("server_update_time", serverTime);
		newEntryValues.put("client_update_time", clientTime);
		// Returns the new _id, or -1 if SQLiteDatabase.insert fails.
		return db.insert(getUpdateTimeTableName(), null, newEntryValues);
    }
    
    public boolean updateTimeStampServerTimeByRawId(long serverTime, String rawId) {
    		
    	boolean success = false;
    	// rawId is spliced into the SQL unquoted, so it must be a numeric string such as "1". The
    	// row is looked up first, and false is returned when it is missing.
    	String CMD_WHERE = KEY_ID + "=" + rawId;
    	Cursor c = db.query(true, getUpdateTimeTableName(), null,
    			CMD_WHERE, null, null, null, null, null);
    	
    	if (c.moveToNext()) {
    		ContentValues args = new ContentValues();
    		args.put("server_update_time", serverTime);
    		if (db.update(getUpdateTimeTableName(), args, KEY_ID + "=" + c.getString(0), null) > 0){
    			success = true;
    		}
    			
    	} else {
    		success = false;
    	}
    	c.close();
    	return success;	
    }
    
    public boolean updateTimeStampClientTimeByRawId(long clientTime, String rawId) {
		
		boolean success = false;
		// Same lookup-then-update pattern as the server-time variant, but it writes only
		// client_update_time.
		String CMD_WHERE = KEY_ID + "=" + rawId;
		Cursor c = db.query(true, getUpdateTimeTableName(), null,
				CMD_WHERE, null, null, null, null, null);
		
		if (c.moveToNext()) {
			ContentValues args = new ContentValues();
			args.put("client_update_time", clientTime);
			if (db.update(getUpdateTimeTableName(), args, KEY_ID + "=" + c.getString(0), null) > 0){
				success = true;
			}
				
		} else {
    		success = false;
    	}
		c.close();
		
		return success;	
    }
    
    public boolean updateTimeStampServerAndClientTimeByRawId(long serverTime, long clientTime, String rawId) {
		
		boolean success = false;
		// Writes both time columns in one update, so they cannot end up half-changed by this call.
		String CMD_WHERE = KEY_ID + "=" + rawId;
		Cursor c = db.query(true, getUpdateTimeTableName(), null,
				CMD_WHERE, null, null, null, null, null);
		
		if (c.moveToNext()) {
			ContentValues args = new ContentValues();
			args.put("server_update_time", serverTime);
			args.put("client_update_time", clientTime);
			if (db.update(getUpdateTimeTableName(), args, KEY_ID + "=" + c.getString(0), null) > 0){
				success = true;
			}
				
		} else {
    		success = false;
    	}
		c.close();
		
		return success;	
    }

    public boolean removeTimeStampEntry(long _rowIndex) {
    	String CMD_WHERE = KEY_ID + "=" + _rowIndex;
    	// True when at least one row was deleted.
    	return db.delete(getUpdateTimeTableName(), CMD_WHERE, null) > 0;
    }

    public Cursor getTimeStampAllEntries() {    	
    	return db.query(true, getUpdateTimeTableName(), null,
				null, null, null, null, null, null);
    }
    
    public int getTimeStampCount(){
    	int count = 0;
    	// Rows are ordered newest _id first and limited to getMaxLimitCount, so the result never
    	// exceeds 500.
    	Cursor cursor = db.query(getUpdateTimeTableName(), null, null, null,
				null, null, KEY_ID + " DESC", String.valueOf(getMaxLimitCount()));
    	if(cursor != null){
    		count = cursor.getCount();
    		cursor.close();
    	}
    	return count;
    }
    
    /**
	 * Return a Cursor pointing to the sync time entry for the row specified by _rowIndex.
	 * 
	 * @param _rowIndex Row index of the entry to retrieve
	 * @return A Cursor pointing to the entry
	 */
    public Cursor getTimeStampEntry(long _rowIndex) {
    	String CMD_WHERE = KEY_ID + "=" + _rowIndex;
    	String[] COLUMNS = null;
    	return db.query(true, getUpdateTimeTableName(), COLUMNS,
				CMD_WHERE, null, null, null, null, null);
    }
    
    // 取得要更新至Server端的json格式
    public  String getUploadFavJson() {
    	
		JSONArray jsonArrayUpload = new JSONArray();
		
		Cursor cursor = getAllEntries();
		// An empty table skips the loop and yields "[]".
		if(cursor.moveToFirst()) {
			
			do {
				
				POIData poiData = getPOIData(cursor);
				
				JSONObject jsonOBJTemp = transferFavDate(poiData);             
		    	 
            	int checkJsonItem = jsonOBJTemp.length();
            	// Rows that lost keys to null values or a JSONException are logged and left out of
            	// the upload.
            	if (checkJsonItem == UPLOADFAVJSONITEM) {
            		jsonArrayUpload.put(jsonOBJTemp);
            	}
            	else {
            		Log.e("Naviking", "JSON formal form FAIL! checkSize:" + checkJsonItem);
            	}
			} 
			while (cursor.moveToNext());
		}		
		
		cursor.close();

		DebugLog.logD(DEBUG, TAG, "" + jsonArrayUpload.toString());
		return jsonArrayUpload.toString();
    }
    
    @Override
    public synchronized FavoriteDBAdapter open() throws SQLException {
    	// Overridden to narrow the return type, so callers can chain FavoriteDBAdapter methods
    	// directly after open().
    	super.open();
    	return this;
    }

    private static ContentValues entryValues(POIData _data) {
    	// _id is left out so the database assigns it; setHome adds it explicitly.
    	ContentValues newEntryValues = new ContentValues();
    	newEntryValues.put("poi_name", _data.poiName);
    	newEntryValues.put("poi_image_id", _data.poiImageId);
    	newEntryValues.put("poi_image_name", _data.poiImageName);
    	newEntryValues.put("poi_photo_path", _data.poiPhotoPath);
    	newEntryValues.put("category_name", _data.categoryName);
    	newEntryValues.put("phone_number", _data.phoneNumber);
    	newEntryValues.put("location", _data.location);
    	newEntryValues.put("lat", _data.lat);
    	newEntryValues.put("lon", _data.lon);
    	newEntryValues.put("buffer_string", _data.bufferString);
    	newEntryValues.put("buffer_index", _data.bufferIndex);
    	newEntryValues.put("basic_option", _data.basicOption);
    	newEntryValues.put("extra_option", _data.extraOption);
    	newEntryValues.put("region", _data.region);
    	newEntryValues.put("create_time", _data.createTime);
    	newEntryValues.put("use_frequency", _data.useFrequency);
    	newEntryValues.put("CRoad", _data.road_id);
    	return newEntryValues;
    }

    /** The home entry is kept as the row whose _id is 0. */
    public Cursor getHome() {
    	// Returns an empty cursor when no home has been set.
    	return db.query(getDataBaseTableName(), null, KEY_ID + "=0", null, null, null, null);
    }

    public long setHome(POIData _data) {
    	// The old home row is deleted first, because the insert below uses the fixed _id 0 and
    	// would otherwise collide with it.
    	db.delete(getDataBaseTableName(), KEY_ID + "=0", null);
    	ContentValues values = entryValues(_data);
    	values.put(KEY_ID, 0);
    	// VRUtils.NeedRefreshFav is called before the insert, whether or not the insert then
    	// succeeds.
    	VRUtils.NeedRefreshFav();
    	return db.insert(getDataBaseTableName(), null, values);
    }

    public int updateEntry(long _rowIndex, POIData _data) {
    	// Binds the id as an argument and returns the number of rows changed, which is 0 when no
    	// row has that _id.
    	return db.update(getDataBaseTableName(), entryValues(_data), KEY_ID + "=?", new String[]{String.valueOf(_rowIndex)});
    }

    @Override
    public int getMaxLimitCount() {
    	return FAV_MAX_COUNT;
    }
    
    @Override
	public String getDataBaseTableName(){
		return DATABASE_TABLE;
	}
	
	public String getUpdateTimeTableName() {
		return DATABASE_SYNC_TABLE;
	}
	
	@Override
	public <T> SQLiteOpenHelper getSQLiteHelper() {
		return mDbHelper;
	}

    private FavroiteDBOpenHelper mDbHelper;
    private static class FavroiteDBOpenHelper extends SQLiteOpenHelper {        
        public FavroiteDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The database file lives in the folder DataDirectoryHelper returns for this context,
            // with DATABASE_NAME appended.
            super(context, DataDirectoryHelper.getUserDataFolderPath(context) + DATABASE_NAME, factory, version );        
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(DATABASE_CREATE);
            // A fresh install creates both tables at once, so the upgrade path is never needed for
            // it.
            _db.execSQL(DATABASE_CREATE_SYNC_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
            Log.w(TAG, "Upgrading from version " + _oldVersion + " to " + _newVersion
                    + ", which will destroy all old data");
            // With DATABASE_VERSION at 5, onUpgrade only runs for stored versions below 5, which
            // take the else branch. For example, old 4 and new 5 creates syncTimeStamp and leaves
            // favListV0 with its rows. The drop-and-recreate branch applies only once the version
            // constant is raised above 5.
            if (_oldVersion >= ADD_SYNC_TIME_TABLE_VERSION) {
            	_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            	_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_SYNC_TABLE);
                onCreate(_db);            	
            }
            else {
                onUpgradeAddSyncTable(_db, _oldVersion, _newVersion);
            }
            
        }  
        
        void onUpgradeAddSyncTable(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
        	// Has no IF NOT EXISTS, so it depends on the lower-version database not already having
        	// the sync table.
        	_db.execSQL(DATABASE_CREATE_SYNC_TABLE);
        }
    }
}
