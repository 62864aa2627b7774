/*
 * Keeps home and office places in a SQLite table stored under the user data folder, and moves
 * favourite rows between that table, POIData and FavItemN3 objects and a JSON array for upload or
 * restore. The home/office methods open and close the shared db field themselves. The lower-level
 * insert, edit, query and delete methods use db as it stands, so the caller must have opened it. A
 * home or office row is marked by a label string in the home_or_office column, and later lookups
 * match on that label. Listing and export read at most the two newest rows by _id, and restore
 * inserts in reverse so that order survives a round trip.
 */
package com.tortafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;
import android.util.Log;

import com.tortafen.model.FavItemN3;
import com.tortafen.model.KwPosition;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.model.POIData;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext and db are inherited from KWBaseDBAdapter, and every query below goes through that
 * single shared db handle.
 */
public class HomeOrOfficeDBAdapter extends KWBaseDBAdapter {

	/** Tag for Log */
	private static final String TAG = "HomeOrOfficeDBAdapter";

	/** Each column's index in cursor table */
	public static final int POI_NAME_COLUMN = 1;
	/**
	 * Indices count from _id at position 0 and follow the column order of DATABASE_CREATE, so a
	 * new column must go at the end or every later index shifts; getPOIData and
	 * getDBItemN3ByCurosr read rows by these positions.
	 */
	public static final int POI_IMAGE_ID_COLUMN = 2;
	public static final int POI_IMAGE_NAME_COLUMN = 3;
	public static final int POI_PHOTO_PATH_COLUMN = 4;
	public static final int CATEGORY_NAME_COLUMN = 5;
	public static final int PHONE_NUMBER_COLUMN = 6;
	public static final int LOCATION_COLUMN = 7;
	public static final int LAT_COLUMN = 8;
	public static final int LON_COLUMN = 9;
	public static final int BUFFER_STRING_COLUMN = 10;
	public static final int BUFFER_INDEX_COLUMN = 11;
	public static final int BASIC_OPTION_COLUMN = 12;
	public static final int EXTRA_OPTION_COLUMN = 13;
	public static final int REGION_COLUMN = 14;
	public static final int TIME_COLUMN = 15;
	public static final int FREQUENCY_COLUMN = 16;
	public static final int ROAD_ID_COLUMN = 17;
	public static final int HOME_OR_OFFICE_COLUMN = 18;

	/**
	 * insertHomeOrOffice compares its type argument against the literal 0, so 0 selects the home
	 * label and any other value selects the office label.
	 */
	public static final int TYPE_HOME = 0;
	public static final int TYPE_OFFICE = 1;

	/** Database name */
	private static final String DATABASE_NAME = "homeAndOffice.db";

	/** Database version */
	private static final int DATABASE_VERSION = 1;

	/** Database table's name */
	private static final String DATABASE_TABLE = "homeAndOffice";

	/** Total column numbers of the table */
	public static final int TABLE_COLUMN_NUMBER = 18;

	/** Each column's name */
	public static final String KEY_POI_NAME = "poi_name";
	public static final String KEY_POI_IMAGE_ID = "poi_image_id";
	public static final String KEY_POI_IMAGE_NAME = "poi_image_name";
	public static final String KEY_POI_PHOTO_PATH = "poi_photo_path";
	public static final String KEY_CATEGORY_NAME = "category_name";
	public static final String KEY_PHONE_NUMBER = "phone_number";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LON = "lon";
	public static final String KEY_BUFFER_STRING = "buffer_string";
	public static final String KEY_BUFFER_INDEX = "buffer_index";
	public static final String KEY_BASIC_OPTION = "basic_option";
	public static final String KEY_EXTRA_OPTION = "extra_option";
	public static final String KEY_REGION = "region";
	public static final String KEY_TIME = "create_time";
	public static final String KEY_FREQUENCY = "use_frequency";
	public static final String KEY_ROAD_ID = "CRoad";
	public static final String KEY_HOME_OR_OFFICE = "home_or_office";

	/** String for creating database table */
	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_POI_NAME + " TEXT,"
			+ KEY_POI_IMAGE_ID + " INTEGER," + KEY_POI_IMAGE_NAME + " TEXT," + KEY_POI_PHOTO_PATH + " TEXT," + KEY_CATEGORY_NAME + " TEXT," + KEY_PHONE_NUMBER
			+ " TEXT," +  KEY_LOCATION + " TEXT," + KEY_LAT + " REAL," + KEY_LON + " REAL," + KEY_BUFFER_STRING + " TEXT,"
			+ KEY_BUFFER_INDEX + " INTEGER," + KEY_BASIC_OPTION + " INTEGER," + KEY_EXTRA_OPTION + " INTEGER," + KEY_REGION + " TEXT," + KEY_TIME + " LONG,"
			+ KEY_FREQUENCY + " INTEGER," + KEY_ROAD_ID + " INTEGER," + KEY_HOME_OR_OFFICE + " TEXT" + ");";
	
	/**
	 * Passed as the LIMIT of getAllEntries and getCount, so both see at most the two rows with the
	 * highest _id.
	 */
	private static final int FAV_MAX_COUNT = 2 ;
	
	/**
	 * Built once per adapter; opening the database and running onCreate or onUpgrade happen
	 * through this helper.
	 */
	private HomeOrOfficeDBOpenHelper mDbHelper;
	
	public HomeOrOfficeDBAdapter(Context _context) {
		mContext = _context;
		mDbHelper = new HomeOrOfficeDBOpenHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private static class HomeOrOfficeDBOpenHelper extends SQLiteOpenHelper {
		public HomeOrOfficeDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			// The name argument is ignored, and the file path is the user data folder followed by
			// DATABASE_NAME.
			super(context, DataDirectoryHelper.getUserDataFolderPath(context) +DATABASE_NAME, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
			// Any version change drops the table and recreates it empty, so stored home and office
			// rows are lost on upgrade.
			Log.w("FavListDBAdapter", "Upgrading from version " + _oldVersion + " to " + _newVersion + ", which will destroy all old data");
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(_db);
		}
	}
	

	/**
	 * Hands out the helper built in the constructor, which points at homeAndOffice.db in the user
	 * data folder.
	 */
	@Override
	public <T> SQLiteOpenHelper getSQLiteHelper() {
		return mDbHelper;
	}
	
	/**
	 * Opens db, reads every row returned by getAllEntries (at most two, newest _id first) into
	 * FavItemN3 objects, then closes db again.
	 */
	public ArrayList<FavItemN3> getAllFavItemN3()
	{
		open();
		Cursor cursor = getAllEntries();
		
		ArrayList<FavItemN3> dbItemList = new ArrayList<FavItemN3>();

		// The first moveToNext lands on row 0, and the inner loop then reads every row and leaves
		// the cursor past the end, so this while body runs once; with an empty cursor it never
		// runs and the list comes back empty.
		while(cursor.moveToNext())
		{			
			int count = cursor.getCount();
			
			if (count > 0)
			{
				for(int i=0;i<count;i++)
				{
					FavItemN3 dbItem = getDBItemN3ByCurosr(cursor);
					
					dbItemList.add(dbItem);
					
					// Steps to the next row after each read; after the last row this moves past
					// the end, which ends the outer while as well.
					cursor.moveToNext();
				}
			}			
		}
		cursor.close();
		close();
		
		return dbItemList;
	}

	/** Expected number of fields in each uploaded favorite JSON object */
	private final static int UPLOADFAVJSONITEM=22;
	/**
	 * Builds a JSON array string from the rows in getAllEntries, newest first. It does not open db
	 * itself, so db must already be open.
	 */
	public String getUploadFavJson()
	{

		JSONArray jsonArrayUpload=new JSONArray();			
		Cursor cursor = getAllEntries();
		
		if (cursor.moveToFirst())
		{				
			do
			{
				POIData poiData=getPOIData(cursor);
				JSONObject jsonOBJTemp=transferFavDate(poiData);
				int checkJsonItem = jsonOBJTemp.length();
				// Any row whose JSON object does not have exactly 22 keys is logged and skipped.
				// Under org.json, putting a null value removes the key, so a row with a null name,
				// photo path, category, location, region or buffer string yields 21 keys and is
				// dropped.
				if (checkJsonItem == UPLOADFAVJSONITEM)
					jsonArrayUpload.put(jsonOBJTemp);
				else 
					Log.e("Naviking","JSON formal form FAIL! checkSize:"+checkJsonItem);
				

			} while (cursor.moveToNext());

		}
		cursor.close();
		Log.d(TAG,""+jsonArrayUpload.toString());

		return jsonArrayUpload.toString();
	}
	
	/**
	 * Copies columns 1 to 17 of the current cursor row into a new POIData; _id and home_or_office
	 * are not read, so the cursor must already be on a valid row.
	 */
	public POIData getPOIData(Cursor cursor) throws SQLException {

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
		result.createTime = cursor.getLong(TIME_COLUMN);
		result.useFrequency = cursor.getInt(FREQUENCY_COLUMN);
		result.road_id = cursor.getInt(ROAD_ID_COLUMN);

		return result;
	}

	/**
	 * Maps one POIData to the 22-key upload object: three fixed sharing fields, the stored fields
	 * under their upload names, constant 0 for Distance, an empty UploadTime, and createTime
	 * formatted as text. A JSONException is only printed, so a partly filled object can still be
	 * returned.
	 */
	public JSONObject transferFavDate(POIData poiData)
	{
		int fID=1;
		int ShareType=0;
		String  ShareFrom="";
		int DayID=0;  
		      
		JSONObject jsonOBJTemp = new JSONObject();
		try 
		{
			jsonOBJTemp.put("fID", fID);
			jsonOBJTemp.put("ShareType",ShareType);
			jsonOBJTemp.put("ShareFrom",ShareFrom);			
			jsonOBJTemp.put("POIName", poiData.poiName);
			jsonOBJTemp.put("POIImageID",poiData.poiImageId);
			// A five-character image name gets a leading zero, for example "12345" becomes
			// "012345"; any other length, or null, is passed through unchanged.
			if (poiData.poiImageName!=null&&poiData.poiImageName.length()==5)
				jsonOBJTemp.put("POIImageName", "0"+poiData.poiImageName);
			else 
				jsonOBJTemp.put("POIImageName", poiData.poiImageName);
			jsonOBJTemp.put("PhotoPath",poiData.poiPhotoPath);
			jsonOBJTemp.put("CategoryName", poiData.categoryName);				
			jsonOBJTemp.put("Location",poiData.location);
			jsonOBJTemp.put("Lat",poiData.lat);
			jsonOBJTemp.put("Lon",poiData.lon);
			jsonOBJTemp.put("BufferIndex",poiData.bufferIndex);				
			jsonOBJTemp.put("BasicOption",poiData.basicOption);
			jsonOBJTemp.put("ExtraOption",poiData.extraOption);
			jsonOBJTemp.put("Region",poiData.region);
			jsonOBJTemp.put("ClickCount",poiData.useFrequency);				
			jsonOBJTemp.put("Distance",DayID);
			jsonOBJTemp.put("CRoad",poiData.road_id);
			// A null phone number is written as an empty string so that the key survives and the
			// object still counts 22 keys.
			if (poiData.phoneNumber==null)
				jsonOBJTemp.put("PhoneNumber","");
			else 
				jsonOBJTemp.put("PhoneNumber",poiData.phoneNumber);	
			jsonOBJTemp.put("BufferString", poiData.bufferString);
			jsonOBJTemp.put("UploadTime","");
			
			SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// SimpleDateFormat.format accepts the long as epoch milliseconds and renders it in the
			// device's default time zone, for example 0 becomes 1970-01-01 at that zone's offset.
			String createtime2str = sdf.format(poiData.createTime);
			jsonOBJTemp.put("CreatedTime",createtime2str);
			
		
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return jsonOBJTemp;
	}
	
	/**
	 * Replaces local rows with the entries of the given array. It does not open db, so the caller
	 * must have opened it.
	 */
	public void recoveryFavDB(JSONArray JsonArrayFav)
	{
		//before recovery, remove all local entry first;
		Cursor cursor = getAllEntries();
		// Clearing only when getAllEntries returns at least one row is enough to know the table is
		// non-empty, even though that query is limited to two rows.
		if(cursor.getCount()>0)
			removeAllEntries();
		cursor.close();
		//Start to recovery DB
		//in order to make DB sequence remain, reverse insert db again;
		for(int i=JsonArrayFav.length()-1;i>=0;i--)
		{
			// Walking the array from its last element means element 0 is inserted last and gets
			// the highest _id; with [A, B], B is inserted first, and getAllEntries (ordered by _id
			// descending) then returns A before B, matching the uploaded order.
			POIData poiDataItem=new POIData();
			try {
				// A missing or mistyped key throws JSONException, which skips only this element
				// and lets the loop carry on with the others.
				poiDataItem.poiName=JsonArrayFav.getJSONObject(i).getString("POIName");
				poiDataItem.poiImageId=JsonArrayFav.getJSONObject(i).getInt("POIImageID");
				poiDataItem.poiImageName=JsonArrayFav.getJSONObject(i).getString("POIImageName");
				poiDataItem.poiPhotoPath=JsonArrayFav.getJSONObject(i).getString("PhotoPath");
				poiDataItem.categoryName=JsonArrayFav.getJSONObject(i).getString("CategoryName");
				poiDataItem.phoneNumber=JsonArrayFav.getJSONObject(i).getString("PhoneNumber");
				poiDataItem.location=JsonArrayFav.getJSONObject(i).getString("Location");									
				poiDataItem.lat=JsonArrayFav.getJSONObject(i).getDouble("Lat");
				poiDataItem.lon=JsonArrayFav.getJSONObject(i).getDouble("Lon");				
				poiDataItem.bufferString=JsonArrayFav.getJSONObject(i).getString("BufferString");
				poiDataItem.bufferIndex=JsonArrayFav.getJSONObject(i).getInt("BufferIndex");
				poiDataItem.basicOption=JsonArrayFav.getJSONObject(i).getInt("BasicOption");
				poiDataItem.extraOption=JsonArrayFav.getJSONObject(i).getInt("ExtraOption");
				poiDataItem.region=JsonArrayFav.getJSONObject(i).getString("Region");
				poiDataItem.road_id=JsonArrayFav.getJSONObject(i).getInt("CRoad");
				
				//time format
				String StrTime=JsonArrayFav.getJSONObject(i).getString("CreatedTime");
				SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// If CreatedTime cannot be parsed with the same pattern used by transferFavDate,
				// createTime stays 0, the epoch.
				long str2createtime = 0;
				try
				{
					 str2createtime = sdf.parse(StrTime).getTime();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				poiDataItem.createTime=str2createtime;
				poiDataItem.useFrequency=JsonArrayFav.getJSONObject(i).getInt("ClickCount");
				// The duplicate check replaces any existing row with the same name. insertEntry
				// writes no home_or_office value, so restored rows are not found by
				// getHomeOrOffice.
				insertEntry(poiDataItem,true,true);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG,""+JsonArrayFav.toString());
		
	}
	
	/**
	 * Get FavItemN3 entry
	 * 
	 * @param cursor
	 *            cursor positioned on the row to read
	 * @return instance of the specified table, or null if the cursor is empty
	 */
	FavItemN3 getDBItemN3ByCurosr(Cursor cursor) {
		// Returns null when the cursor is null or has no rows; otherwise it reads the current row,
		// so the caller must have positioned it.
		FavItemN3 dbItem = null;
		if (cursor != null && cursor.getCount() > 0) {
			dbItem = new FavItemN3();
			
			// Column 0 is _id, read as text and parsed; updateEntryFrequency later uses this
			// spareInt as the row key.
			dbItem.spareInt = Integer.valueOf(cursor.getString(0));
			dbItem.poiName = cursor.getString(POI_NAME_COLUMN);
			dbItem.location = cursor.getString(LOCATION_COLUMN);
			dbItem.phoneNumber = cursor.getString(PHONE_NUMBER_COLUMN);
			dbItem.poiImageId = cursor.getInt(POI_IMAGE_ID_COLUMN);
			dbItem.useFrequency = cursor.getInt(FREQUENCY_COLUMN);
			// Lat and lon are read as float, so stored REAL values lose precision beyond float
			// range.
			dbItem.lat = cursor.getFloat(LAT_COLUMN);
			dbItem.lon = cursor.getFloat(LON_COLUMN);
			dbItem.region = cursor.getString(REGION_COLUMN);
			dbItem.lon = cursor.getFloat(LON_COLUMN);
			dbItem.createTime = cursor.getLong(TIME_COLUMN);
			//add for nav
			dbItem.basicOption = cursor.getInt(BASIC_OPTION_COLUMN);
			dbItem.bufferString = cursor.getString(BUFFER_STRING_COLUMN);
			dbItem.road_id = cursor.getInt(ROAD_ID_COLUMN);
			if(DebugHelper.checkOpen())Log.d(TAG, "dbItem.name" + dbItem.poiName+", count:"+dbItem.useFrequency );
		}
		return dbItem;
	}
	
	/**
	 * Opens db, inserts one row built from a search result tagged with the given home or office
	 * label, and closes db. It returns 0 without inserting when _data is null; otherwise it
	 * returns the new row id, or -1 if the insert fails.
	 */
	public long insertEntryFromNdbMixResult(NDB_RESULT_MIX _data,String typeHomeOrOffice){
		long result = 0;
		open();
		if (_data != null)
		{
			ContentValues poiData = new ContentValues();
			
			Time tm=new Time();
			tm.setToNow();
			
			poiData.put(KEY_POI_NAME, _data.name);
			poiData.put(KEY_POI_IMAGE_ID, -1);
			poiData.put(KEY_POI_IMAGE_NAME, "");
			poiData.put(KEY_POI_PHOTO_PATH, "");
			poiData.put(KEY_CATEGORY_NAME, "");
			poiData.put(KEY_PHONE_NUMBER, _data.telephone);
			poiData.put(KEY_LOCATION, _data.address);
			
			// The result's x/y pair goes through CitusApi.PROJ_MaptoWGS84, and the returned
			// position supplies the lat and lon columns.
			KwPosition kwPosition=CitusApi.PROJ_MaptoWGS84(_data.dbResult.x, _data.dbResult.y);
			poiData.put(KEY_LAT, kwPosition.getLat());
			poiData.put(KEY_LON, kwPosition.getLon());
			
			boolean bPOIBodyInfoEmpty = _data.mPOIBodyInfo == null || _data.mPOIBodyInfo.ubcode == null;
			if ( bPOIBodyInfoEmpty)
				poiData.put(KEY_BUFFER_STRING,"");
			else
				poiData.put(KEY_BUFFER_STRING, _data.mPOIBodyInfo.ubcode);
			
			poiData.put(KEY_BUFFER_INDEX, -1);
			// Basic option is fixed to 4 and extra option to 0 for every row created from a search
			// result; the creation time is the current time in milliseconds.
			poiData.put(KEY_BASIC_OPTION, (byte) 4);
			poiData.put(KEY_EXTRA_OPTION, 0);
			
			if (_data.admin_name == null )
				poiData.put(KEY_REGION, "");
			else
				poiData.put(KEY_REGION, _data.admin_name);
			
			poiData.put(KEY_TIME, tm.toMillis(true));
			poiData.put(KEY_FREQUENCY, 0);
			poiData.put(KEY_ROAD_ID, _data.dbResult.roadid_and_se);
			poiData.put(KEY_HOME_OR_OFFICE, typeHomeOrOffice);
			result = db.insert(DATABASE_TABLE, null, poiData);
		}
		// Runs whether or not _data was null, so db is closed on both paths.
		close();
		return result;
	}

	/**
	 * Create new entry using the provided parameters and push to DB
	 * 
	 * @return row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long insertEntryFromFavItemN3(FavItemN3 _data) {
		// Uses db as already opened and does not close it. It returns 0 when _data is null, stamps
		// the current time rather than _data.createTime, and sets no home_or_office label.
		long result = 0;
		if (_data != null) {
			ContentValues poiData = new ContentValues();
			
			Time tm=new Time();
			tm.setToNow();
			
			poiData.put(KEY_POI_NAME, _data.poiName);
			poiData.put(KEY_POI_IMAGE_ID, -1);
			poiData.put(KEY_POI_IMAGE_NAME, "");
			poiData.put(KEY_POI_PHOTO_PATH, _data.poiPhotoPath);
			if (_data.categoryName == null )
				poiData.put(KEY_CATEGORY_NAME, "");
			else
				poiData.put(KEY_CATEGORY_NAME, _data.categoryName);
			poiData.put(KEY_PHONE_NUMBER, _data.phoneNumber);
			poiData.put(KEY_LOCATION, _data.location);
			poiData.put(KEY_LAT, _data.lat);
			poiData.put(KEY_LON, _data.lon);
			if (_data.bufferString == null )
				poiData.put(KEY_BUFFER_STRING,"");
			else
				poiData.put(KEY_BUFFER_STRING, _data.bufferString);
			
			poiData.put(KEY_BUFFER_INDEX, -1);
			poiData.put(KEY_BASIC_OPTION, _data.basicOption);
			poiData.put(KEY_EXTRA_OPTION, 0);
			
			if (_data.region == null )
				poiData.put(KEY_REGION, "");
			else
				poiData.put(KEY_REGION, _data.region);
			
			poiData.put(KEY_TIME, tm.toMillis(true));
			poiData.put(KEY_FREQUENCY, _data.useFrequency);
			poiData.put(KEY_ROAD_ID, _data.road_id);
			
			result = db.insert(DATABASE_TABLE, null, poiData);
		}	
		
		return result;
		
	}


	/**
	 * Create new entry using the provided parameters and push to DB
	 * 
	 * @param checkDuplicatedItem
	 *            indicates whether checking if any duplicated item before insert
	 * @return row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long insertEntry(POIData _data, boolean bSetDirty,
			boolean checkDuplicatedItem) {
		// Uses db as already opened. A null item or a null name returns -1 without touching the
		// table.
		long result;

		if (_data == null || _data.poiName == null) {
			result = -1;
		} else {
			Cursor cursor = null;
			// The duplicate lookup matches the name exactly; with checkDuplicatedItem false the
			// cursor stays null and the code goes straight to the insert branch.
			if (checkDuplicatedItem) {
				cursor = db.query(DATABASE_TABLE, new String[] { "_id" },
						KEY_POI_NAME + "=?", new String[] { _data.poiName }, null,
						null, null);
			}

			if ((cursor != null) && (cursor.moveToFirst())) {
				// If old entry has the same name, delete it so we can insert a
				// new one.
				int i = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

				// Only the first row with that name is deleted. The recursive call passes false,
				// so it recurses at most one level and always inserts.
				removeEntry(i);

				// Recursive call with the same data type.
				// Shouldn't check old entry now because we just replace it.
				result = insertEntry(_data, bSetDirty, false);
			} else {
				// Create new entry

				ContentValues poiData = new ContentValues();

				poiData.put(KEY_POI_NAME, _data.poiName);
				poiData.put(KEY_POI_IMAGE_ID, _data.poiImageId);
				poiData.put(KEY_POI_IMAGE_NAME, _data.poiImageName);
				poiData.put(KEY_POI_PHOTO_PATH, _data.poiPhotoPath);
				poiData.put(KEY_CATEGORY_NAME, _data.categoryName);
				poiData.put(KEY_PHONE_NUMBER, _data.phoneNumber);
				poiData.put(KEY_LOCATION, _data.location);
				poiData.put(KEY_LAT, _data.lat);
				poiData.put(KEY_LON, _data.lon);
				poiData.put(KEY_BUFFER_STRING, _data.bufferString);
				poiData.put(KEY_BUFFER_INDEX, _data.bufferIndex);
				poiData.put(KEY_BASIC_OPTION, _data.basicOption);
				poiData.put(KEY_EXTRA_OPTION, _data.extraOption);
				poiData.put(KEY_REGION, _data.region);
				poiData.put(KEY_TIME, _data.createTime);
				poiData.put(KEY_FREQUENCY, _data.useFrequency);
				poiData.put(KEY_ROAD_ID, _data.road_id);

				// Every POIData field is stored as given, including createTime and any null
				// strings; home_or_office is left null.
				result = db.insert(DATABASE_TABLE, null, poiData);
			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Renames the row whose _id equals id and whose location matches addr under LIKE, so % or _ in
	 * addr act as wildcards. It returns true only if the update changed a row.
	 */
	public boolean editEntryNameByRawIdAndAddr(String nameBefore, String addr, String nameNew, int id) {
		boolean result = false;

			String condition = KEY_LOCATION + " LIKE ? AND "
					+ "_id" + "=" + id;

			Cursor cur = db.query(true, DATABASE_TABLE, null, condition, new String[] { addr },
					null, null, null, null);

			if (cur.moveToNext()) {
				// With a null projection the first column is _id, so key is the row id used to
				// target the update.
				String key = cur.getString(0);

				ContentValues args = new ContentValues();

				args.put(KEY_POI_NAME, nameNew);

				result = db
						.update(DATABASE_TABLE, args, "_id" + "=" + key,
								null) > 0;
			}
			cur.close();

		return result;
	}

	/**
	 * Same rename as above, but it finds the row by location and old name, both matched with LIKE;
	 * only the first matching row is renamed.
	 */
	public boolean editEntryNameByNameAndAddr(String nameBefore, String addr, String nameNew) {
		boolean result = false;

			String condition = KEY_LOCATION + " LIKE ? AND "
					+ KEY_POI_NAME + " LIKE ?";

			Cursor cur = db.query(true, DATABASE_TABLE, null, condition, new String[] { addr, nameBefore },
					null, null, null, null);

			if (cur.moveToNext()) {
				String key = cur.getString(0);

				ContentValues args = new ContentValues();

				args.put(KEY_POI_NAME, nameNew);

				result = db
						.update(DATABASE_TABLE, args, "_id" + "=" + key,
								null) > 0;
			}
			cur.close();

		return result;
	}

	/**
	 * Writes item.useFrequency to the row whose _id is item.spareInt, which getDBItemN3ByCurosr
	 * filled in, and whose location matches item.location under LIKE.
	 */
	public boolean updateEntryFrequency(FavItemN3 item) {
		boolean result = false;
			String condition = KEY_LOCATION + " LIKE ? AND "
					+ "_id" + "=" + item.spareInt;

			Cursor cur = db.query(true, DATABASE_TABLE, null, condition, new String[] { item.location },
					null, null, null, null);

			if (cur.moveToNext()) {
				String key = cur.getString(0);

				ContentValues args = new ContentValues();

				args.put(KEY_FREQUENCY, item.useFrequency);

				result = db
						.update(DATABASE_TABLE, args, "_id" + "=" + key,
								null) > 0;
			}
			cur.close();

		return result;
	}

	/**
	 * Returns the row tagged with the label that insertHomeOrOffice writes for a non-zero type. It
	 * returns null unless exactly one row carries that label.
	 */
	public FavItemN3 getOfficeFavItemN3(){
		FavItemN3 dbItem = null;
		open();
		Cursor cursor = getHomeOrOffice("我的公司");
		while(cursor.moveToNext())
		{
			int count =  cursor.getCount();
			// With zero rows the loop never runs, and with two or more rows the count check fails
			// on every pass, so null is returned in both cases.
			if(count == 1){
				dbItem = this.getDBItemN3ByCurosr(cursor);
			}
		}
		cursor.close();
		close();
		return dbItem;
	}
	
	/**
	 * Same lookup for the label that insertHomeOrOffice writes for type 0.
	 */
	public FavItemN3 getHomeFavItemN3(){
		FavItemN3 dbItem = null;
		open();
		Cursor cursor = getHomeOrOffice("我的家");
		while(cursor.moveToNext())
		{
			int count =  cursor.getCount();
			if(count == 1){
				dbItem = this.getDBItemN3ByCurosr(cursor);
			}
		}
		cursor.close();
		close();
		return dbItem;
	}
	/**
	 * Returns a cursor the caller must close. It uses db as opened, and matching with LIKE makes
	 * the comparison case-insensitive for ASCII.
	 */
	public Cursor getHomeOrOffice(String name){
		String condition = KEY_HOME_OR_OFFICE + " LIKE ?";

		return db.query(true, DATABASE_TABLE, null, condition, new String[] { name }, null, null, null,null);
	}
	
	/**
	 * Keeps one row per label by removing the existing one before inserting. isHomeOrOfficeExist
	 * and removeEntryByTitle each open and close db, and the insert reopens it, so the three calls
	 * run in sequence on separate open/close cycles.
	 */
	public long insertHomeOrOffice(NDB_RESULT_MIX _data,int  typeHomeOrOffice){
		long reslut = 0;

		// Any type other than 0, not only 1, maps to the office label.
		String s = typeHomeOrOffice==0?"我的家":"我的公司";
		boolean bExist = this.isHomeOrOfficeExist(s);
		if(bExist){
			removeEntryByTitle(s);
		}
		reslut = insertEntryFromNdbMixResult(_data,s);
		return reslut;
	}
	
	/**
	 * Opens db, deletes the first row whose home_or_office matches title, and closes db on both
	 * branches. It returns true only when a row was deleted.
	 */
	public boolean removeEntryByTitle(String title) {
		boolean bResult = false;
		open();

		String condition = KEY_HOME_OR_OFFICE + " LIKE ?";
		Cursor cur = db.query(true, DATABASE_TABLE, null, condition, new String[] { title },null, null, null, null);
		if (cur.moveToNext()) {
			String key = cur.getString(0);
			cur.close();
			if(db.delete(DATABASE_TABLE, "_id" + "=" + key, null) > 0){
				bResult = true;
			}			
			close();
		}else{
			cur.close();
			close();
		}
		return bResult;
	}
	
	/**
	 * Opens db, checks whether any row carries the label, closes db, and returns that result.
	 */
	public  boolean isHomeOrOfficeExist(String _name){

		boolean result = true;
		open();
			String condition = KEY_HOME_OR_OFFICE + " LIKE ?";
	
			Cursor cur = db.query(true, DATABASE_TABLE, null, condition, new String[] { _name },
					null, null, null, null);
				boolean found = cur.getCount() > 0;
				cur.close();
				if(found){
					result = true;
					close();
				}else{
					close();
					result = false;
				}
		return result;
	}
	
	/**
	 * delete specific entry in Database
	 * 
	 * @param _rowIndex
	 *            row ID of the entry to delete
	 * @return true if deleted, false if failed
	 */
	@Override
	public boolean removeEntry(long _rowIndex) {
		// Uses db as opened; a row id that does not exist deletes nothing and returns false.
		return db.delete(DATABASE_TABLE, "_id" + "=" + _rowIndex, null) > 0;
	}

	/**
	 * delete all entry in Database
	 */
	@Override
	public void removeAllEntries() {
		// Clears every row, including home, office and restored rows.
		db.delete(DATABASE_TABLE, null, null);
		// Removing this table's sqlite_sequence entry makes AUTOINCREMENT restart, so the next
		// insert gets _id 1.
		db.execSQL("delete from sqlite_sequence where name = 'homeAndOffice'");
	}

	/**
	 * Name and location are both matched with LIKE; db must already be open.
	 */
	public boolean isFavItemExist(String _name, String _location) {

		String condition = KEY_LOCATION + " LIKE ? AND "
				+ KEY_POI_NAME + " LIKE ?";

		Cursor cur = db.query(true, DATABASE_TABLE, null, condition, new String[] { _location, _name },
				null, null, null, null);
		boolean exist = cur.getCount() > 0;
		cur.close();
		return exist;
	}
	
	

	/************************************/
	/*** Custom Cursor Adapter Methods ***/
	/************************************/
	/** Get all data with descending order by _id */
	@Override
	public Cursor getAllEntries() {

		// The newest rows come first and at most FAV_MAX_COUNT are returned; the caller must close
		// the cursor.
		return db.query(DATABASE_TABLE, null, null, null, null, null,"_id" + " DESC",String.valueOf(FAV_MAX_COUNT));
	}

	@Override
	public int getCount() {
		int count=0;
		// Counts with the same ordering and limit as getAllEntries, so the result is 0, 1 or 2
		// even when the table holds more rows.
		Cursor cursor=db.query(DATABASE_TABLE, null, "_id" + "!=" + "0", null, null, null, "_id" + " DESC",String.valueOf(FAV_MAX_COUNT));
		if(null!=cursor) {
			count=cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Get specific data using the table entry ID (_id)
	 * 
	 * @see com.tortafen.db.KWBaseDBAdapter#getEntry(long)
	 */
	@Override
	Cursor getEntry(long _rowIndex) {
		Cursor cursor;
		String CMD_WHERE = "_id" + "=" + _rowIndex;
		String[] COLUMNS = null;
		// Returns a cursor on the single row with that _id, or an empty cursor; the caller closes
		// it.
		cursor = db.query(true, DATABASE_TABLE, COLUMNS, CMD_WHERE, null, null, null, null, null);
		return cursor;
	}

	/**
	 * The generic entry point writes nothing and returns 0; rows are stored through the typed
	 * insert methods above.
	 */
	@Override
	public long insertEntry(Object data) {
		return 0;
	}
}
