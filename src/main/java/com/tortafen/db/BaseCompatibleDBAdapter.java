/*
 * Keeps lists of places (search results, coupons and saved items) in one SQLite table per
 * subclass, and each subclass supplies the table name and a row cap. The insert methods turn each
 * source type into the same 17-column row shape defined by DATABASE_CREATE_TAILER. They first call
 * removeFirstInsertIfOverLimitCount, which deletes the row with the smallest _id once the capped
 * count reaches the limit. Reads come back newest first from getAllEntries and are decoded by
 * position with the *_COLUMN indexes. getAllFavItemN3 also fills a row-id list that
 * getAllFavItemRowIdKeyList hands out later. The lookup and remove helpers match rows with LIKE on
 * location, buffer string or a lat/lon text prefix, and delete only the first match by its _id.
 */
package com.tortafen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.tortafen.model.CouponInfoPoi;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.KwPosition;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.model.POIData;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.Utility;

import java.util.ArrayList;

/**
 * Subclasses must provide getMaxLimitCount and getDataBaseTableName; every query here is built
 * from those two values and the inherited db handle.
 */
abstract public class BaseCompatibleDBAdapter extends KWBaseDBAdapter
{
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
	public static final String KEY_BUFFER_INDEX= "buffer_index";
	public static final String KEY_BASIC_OPTION = "basic_option";
	public static final String KEY_EXTRA_OPTION = "extra_option";
	
	public static final String KEY_TIME = "create_time";
	public static final String KEY_REGION = "region";
	public static final String KEY_FREQUENCY= "use_frequency";
	
	public static final String KEY_ROAD_ID = "CRoad";
	
	public static final String KEY_SERVER_UPDATE_TIME = "server_update_time";
	public static final String KEY_CLIENT_UPDATE_TIME = "client_update_time";
	
	
	public static final String DATABASE_CREATE_PREFIX="CREATE TABLE ";
	/**
	 * Suffix for DATABASE_CREATE_PREFIX plus a table name; its three columns sit at positions 0, 1
	 * and 2, which are the DB_KEY_COLUMN and *_UPDATE_TIME_COLUMN indexes below.
	 */
	public static final String DATABASE_CREATE_TIME_TAILER=
			" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		   +KEY_SERVER_UPDATE_TIME+" LONG,"
		   +KEY_CLIENT_UPDATE_TIME+" LONG);";
	
	/**
	 * Column order here fixes the positional indexes below, from _id at 0 and poi_name at 1 up to
	 * CRoad at 17. Adding or reordering a column means shifting those constants, because
	 * getPOIData and getDBItemN3ByCurosr read by position from queries that select every column.
	 */
	public static final String DATABASE_CREATE_TAILER=
		   " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		   +KEY_POI_NAME+" TEXT,"
		   +KEY_POI_IMAGE_ID+" INTEGER,"
		   +KEY_POI_IMAGE_NAME+" TEXT,"
		   +KEY_POI_PHOTO_PATH+" TEXT,"
		   +KEY_CATEGORY_NAME+" TEXT,"
		   +KEY_PHONE_NUMBER+" TEXT,"
		   +KEY_LOCATION+" TEXT,"
		   +KEY_LAT+" REAL,"
		   +KEY_LON+" REAL,"
		   +KEY_BUFFER_STRING+" TEXT,"
		   +KEY_BUFFER_INDEX+" INTEGER,"
		   +KEY_BASIC_OPTION+" INTEGER,"
		   +KEY_EXTRA_OPTION+" INTEGER,"
		   +KEY_REGION+" TEXT,"
		   +KEY_TIME+" LONG,"
		   +KEY_FREQUENCY+" INTEGER,"
		   +KEY_ROAD_ID+" INTEGER"+");";
	
	public static final int DB_KEY_COLUMN = 0;
	public static final int KEY_SERVER_UPDATE_TIME_COLUMN = 1;
	public static final int KEY_CLIENT_UPDATE_TIME_COLUMN = 2;
	
	public static final int POI_NAME_COLUMN=1;
	public static final int POI_IMAGE_ID_COLUMN=2;
	public static final int POI_IMAGE_NAME_COLUMN=3;
	public static final int POI_PHOTO_PATH_COLUMN=4;
	public static final int CATEGORY_NAME_COLUMN=5;
	public static final int PHONE_NUMBER_COLUMN=6;
	public static final int LOCATION_COLUMN=7;
	public static final int LAT_COLUMN=8;
	public static final int LON_COLUMN=9;
	public static final int BUFFER_STRING_COLUMN=10;
	public static final int BUFFER_INDEX_COLUMN=11;
	public static final int BASIC_OPTION_COLUMN=12;
	public static final int EXTRA_OPTION_COLUMN=13;
	
	public static final int REGION_COLUMN=14;
	public static final int TIME_COLUMN=15;
	public static final int FREQUENCY_COLUMN=16;
	public static final int ROAD_ID_COLUMN=17;
	
	
	/**
	 * Counts the data columns 1 to 17; with _id the table has 18 columns.
	 */
	public static final int TABLE_COLUMN_NUMBER=17;
	
	private static final String TAG = "BaseCompatibleDBAdapter";
	

	/**
	 * Caps how many rows getAllEntries and getCount see, and sets the count at which inserts evict
	 * the oldest row.
	 */
	abstract public int getMaxLimitCount();
	abstract public String getDataBaseTableName();
	
	@Override
	public boolean removeEntry(long rowIndex)
	{
		// Returns true when at least one row with that _id was deleted; a missing id gives false.
		return db.delete(getDataBaseTableName(), "_id" + "=" + rowIndex, null) > 0;	
	}

	
	@Override
	public void removeAllEntries() {
		db.delete(getDataBaseTableName(), null, null);	
		// Clearing this table's sqlite_sequence entry resets the AUTOINCREMENT counter, so the
		// next insert starts again at _id 1 instead of continuing after the old maximum.
		db.execSQL("delete from sqlite_sequence where name = '" + getDataBaseTableName() + "'");
	}
	
	
	
	@Override
	public Cursor getAllEntries()
	{
		// Returns the newest rows first, at most getMaxLimitCount of them; the row _id 0 (home) is left out, as in getCount.
		return db.query(getDataBaseTableName(), null, "_id!=0", null, null, null, "_id" +" DESC", String.valueOf(getMaxLimitCount()));
	}
	
	@Override
	public int getCount()
	{
		// Uses the same LIMIT as getAllEntries, so the count never goes above getMaxLimitCount.
		// For example, with a limit of 20 and 25 stored rows it returns 20.
		Cursor cursor = db.query(getDataBaseTableName(), null, "_id!=0", null, null, null, "_id" +" DESC", String.valueOf(getMaxLimitCount()));
		
		int cnt = 0;
		if(cursor != null)
		{
			cnt = cursor.getCount();
			cursor.close();
		}
		return cnt;
	}
	
	@Override
	Cursor getEntry(long rowId)
	{	
		final String CMD_WHERE = "_id" + "=" + rowId;
		final String[] COLUMNS = null;
		// A null column list selects every column, so the positional *_COLUMN indexes apply to the
		// returned cursor.
		return db.query(true, getDataBaseTableName(), COLUMNS, CMD_WHERE, null, null, null, null, null);
	}
	
	@Override
	public long insertEntry(Object data)
	{
		// The base version inserts nothing and returns 0; rows are added through the typed insert
		// methods below.
		return 0;
	}

	void removeFirstInsertIfOverLimitCount() {
		int count = getCount();
		
		// Because getCount is capped by the LIMIT, a table at or above the limit reports exactly
		// the limit, and only one row is removed per insert. With a limit of 20 and 20 rows, the
		// smallest _id goes and the following insert brings the count back to 20.
		if(count == getMaxLimitCount())
		{
			// getSmallestKeyId returns MIN(_id). Because AUTOINCREMENT ids only
			// grow, that is the oldest inserted row.
			long firstRowIndex = getSmallestKeyId();
			removeEntry(firstRowIndex);
		}
	}
	
	/**
	 * Returns -1 only when the query gives no readable row. Otherwise it returns the MIN(_id)
	 * value over the rows other than _id 0, from the first row.
	 */
	public int getSmallestKeyId()
	{
		int smallest_id = -1;
		
		// Row _id 0 is excluded here too, so that row is never chosen for eviction.
		final String CMD_WHERE = "SELECT MIN(_id)" + " FROM " + getDataBaseTableName() + " WHERE _id!=0";
		
		// The statement has no ? placeholders, so an empty argument array is passed.
		String[] selectionArgs = new String[0];
										
		Cursor cursor = db.rawQuery(CMD_WHERE, selectionArgs);
	
		if(cursor!=null&&cursor.getCount()>0) 
		{
			boolean bSuccess= cursor.moveToFirst();
			if(bSuccess)
				smallest_id = cursor.getInt(0);
		}
		if(cursor!=null)
			cursor.close();
		
		return smallest_id;
	}
	
	/**
	 * Builds a row from a search result and returns the new row id from db.insert (-1 if the
	 * insert fails), or 0 for null data. The oldest row is evicted before the insert is tried.
	 */
	public long insertEntryFromNdbMixResultAndPoiType(NDB_RESULT_MIX data, int poiType)
	{
		long result=0;
		if(data==null) return result;
		
		//because of the limitation of max count of history item, 
		// we have to remove first inserted item permanently
		removeFirstInsertIfOverLimitCount();
		
		ContentValues poiData = new ContentValues();
		poiData.put(KEY_POI_NAME, data.name);
		poiData.put(KEY_POI_IMAGE_ID, -1);
		poiData.put(KEY_POI_IMAGE_NAME, "");
		poiData.put(KEY_POI_PHOTO_PATH, "");
		poiData.put(KEY_CATEGORY_NAME, "");
		String np=data.telephone;
		if(np==null)
			np="";
		poiData.put(KEY_PHONE_NUMBER,np);
		// dbResult's x and y go through the native projection call to become WGS84 lat/lon, so
		// dbResult must be non-null.
		KwPosition wgsPos=CitusApi.PROJ_MaptoWGS84(data.dbResult.x, data.dbResult.y);
		poiData.put(KEY_LAT, wgsPos.getLat());
		poiData.put(KEY_LON, wgsPos.getLon());
		// Falls back to an empty buffer string when the body info or its ubcode is missing.
		boolean bUbCodeEmpty = data.mPOIBodyInfo==null||data.mPOIBodyInfo.ubcode==null;
		poiData.put(KEY_BUFFER_STRING, bUbCodeEmpty?"":data.mPOIBodyInfo.ubcode);
		// For poiType 15 or 9 the location column is left empty; every other type stores the
		// address, or "" when it is null.
		if ( ( poiType == 15 ) || ( poiType == 9 ) ) {
			poiData.put(KEY_LOCATION, "");
		} else {
			poiData.put(KEY_LOCATION, data.address==null?"":data.address);
		}
		poiData.put(KEY_BUFFER_INDEX, -1);
		// The caller's poiType is stored in basic_option. buffer_index is fixed at -1, and extra
		// option and frequency start at 0.
		poiData.put(KEY_BASIC_OPTION, poiType);
		poiData.put(KEY_EXTRA_OPTION, 0);
		
		poiData.put(KEY_REGION, data.admin_name==null?"":data.admin_name);
		
		// create_time is the wall-clock time of this insert in milliseconds.
		poiData.put(KEY_TIME, System.currentTimeMillis());
		
		poiData.put(KEY_FREQUENCY, 0);
		poiData.put(KEY_ROAD_ID, data.dbResult.roadid_and_se);
		
		result = db.insert(getDataBaseTableName(), null, poiData);
		
		return result;
	}
	
	/**
	 * Same mapping and eviction as insertEntryFromNdbMixResultAndPoiType, except that poi_name
	 * takes favName instead of data.name.
	 */
	public long insertFavEntryFromNdbMixResultAndPoiType(NDB_RESULT_MIX data, int poiType,String favName)
	{
		long result=0;
		if(data==null) return result;
		
		//because of the limitation of max count of history item, 
		// we have to remove first inserted item permanently
		removeFirstInsertIfOverLimitCount();
		
		ContentValues poiData = new ContentValues();
		poiData.put(KEY_POI_NAME, favName);
		poiData.put(KEY_POI_IMAGE_ID, -1);
		poiData.put(KEY_POI_IMAGE_NAME, "");
		poiData.put(KEY_POI_PHOTO_PATH, "");
		poiData.put(KEY_CATEGORY_NAME, "");
		String np=data.telephone;
		if(np==null)
			np="";
		poiData.put(KEY_PHONE_NUMBER,np);
		KwPosition wgsPos=CitusApi.PROJ_MaptoWGS84(data.dbResult.x, data.dbResult.y);
		poiData.put(KEY_LAT, wgsPos.getLat());
		poiData.put(KEY_LON, wgsPos.getLon());
		boolean bUbCodeEmpty = data.mPOIBodyInfo==null||data.mPOIBodyInfo.ubcode==null;
		poiData.put(KEY_BUFFER_STRING, bUbCodeEmpty?"":data.mPOIBodyInfo.ubcode);
		if ( ( poiType == 15 ) || ( poiType == 9 ) ) {
			poiData.put(KEY_LOCATION, "");
		} else {
			poiData.put(KEY_LOCATION, data.address==null?"":data.address);
		}
		poiData.put(KEY_BUFFER_INDEX, -1);
		poiData.put(KEY_BASIC_OPTION, poiType);
		poiData.put(KEY_EXTRA_OPTION, 0);
		
		poiData.put(KEY_REGION, data.admin_name==null?"":data.admin_name);
		
		poiData.put(KEY_TIME, System.currentTimeMillis());
		
		poiData.put(KEY_FREQUENCY, 0);
		poiData.put(KEY_ROAD_ID, data.dbResult.roadid_and_se);
		
		result = db.insert(getDataBaseTableName(), null, poiData);
		
		return result;
	}
	
	
	/**
	 * Unlike the search-result inserts, location always holds the address whatever poiType is. The
	 * region is looked up from the converted lat/lon instead of being copied, and CRoad is stored
	 * as 0.
	 */
	public long insertEntryFromCouponIfo(CouponInfoPoi data, int poiType)
	{
		long result=0;
		if(data==null) return result;
		
		//because of the limitation of max count of history item, 
		// we have to remove first inserted item permanently
		removeFirstInsertIfOverLimitCount();
		
		ContentValues poiData = new ContentValues();
		poiData.put(KEY_POI_NAME, data.name);
		poiData.put(KEY_POI_IMAGE_ID, -1);
		poiData.put(KEY_POI_IMAGE_NAME, "");
		poiData.put(KEY_POI_PHOTO_PATH, "");
		poiData.put(KEY_CATEGORY_NAME, "");
		String np=data.tel;
		if(np==null)
			np="";
		poiData.put(KEY_PHONE_NUMBER,np);
		
		poiData.put(KEY_LOCATION, data.address==null?"":data.address);
		KwPosition wgsPos = data.toWGS84Position();
		poiData.put(KEY_LAT, wgsPos.getLat());
		poiData.put(KEY_LON, wgsPos.getLon());
		poiData.put(KEY_BUFFER_STRING, data.getUbcode());
		poiData.put(KEY_BUFFER_INDEX, -1);
		poiData.put(KEY_BASIC_OPTION, poiType);
		poiData.put(KEY_EXTRA_OPTION, 0);
		
		poiData.put(KEY_REGION, SearchEngine.RegionFilter.getRegionNameByLonLat(wgsPos));
		poiData.put(KEY_TIME, System.currentTimeMillis());
		poiData.put(KEY_FREQUENCY, 0);
		poiData.put(KEY_ROAD_ID, 0);
		
		result = db.insert(getDataBaseTableName(), null, poiData);
		
		return result;
	}
	
	
	/**
	 * Stores the result through the favourite path with basic_option fixed at 4.
	 */
	public long insertEntryFromNdbMixResult(NDB_RESULT_MIX data, String favName)
	{
		long result=0;
		result=insertFavEntryFromNdbMixResultAndPoiType(data, 4,favName);
		
		return result;
	}
	
	/**
	 * Copies a saved item's fields. Null category, buffer string and region become "", and
	 * create_time is reset to now instead of keeping the item's own value. Image id, buffer index
	 * and extra option are overwritten with -1, -1 and 0.
	 */
	public long insertEntryFromFavItemN3(FavItemN3 data)
	{
		long result=0;
		if(data==null) return result;
		
		//because of the limitation of max count of history item, 
		// we have to remove first inserted item permanently
		removeFirstInsertIfOverLimitCount();
		
		ContentValues poiData = new ContentValues();
		poiData.put(KEY_POI_NAME, data.poiName);
		poiData.put(KEY_POI_IMAGE_ID, -1);
		poiData.put(KEY_POI_IMAGE_NAME, "");
		poiData.put(KEY_POI_PHOTO_PATH, data.poiPhotoPath);
		if(data.categoryName==null)
			poiData.put(KEY_CATEGORY_NAME, "");
		else			
			poiData.put(KEY_CATEGORY_NAME, data.categoryName);
		
		poiData.put(KEY_PHONE_NUMBER, data.phoneNumber);
		poiData.put(KEY_LOCATION, data.location);
		poiData.put(KEY_LAT, data.lat);
		poiData.put(KEY_LON, data.lon);
		
		if(data.bufferString==null)
			poiData.put(KEY_BUFFER_STRING, "");
		else
			poiData.put(KEY_BUFFER_STRING, data.bufferString);
			
		poiData.put(KEY_BUFFER_INDEX, -1);
		poiData.put(KEY_BASIC_OPTION, data.basicOption);
		poiData.put(KEY_EXTRA_OPTION, 0);
		
		if(data.region==null)
			poiData.put(KEY_REGION, "");
		else
			poiData.put(KEY_REGION, data.region);
		
		poiData.put(KEY_TIME, System.currentTimeMillis());
		poiData.put(KEY_FREQUENCY, data.useFrequency);
		poiData.put(KEY_ROAD_ID, data.road_id);
		
		result = db.insert(getDataBaseTableName(), null, poiData);
		
		return result;
	}
	

	/**
	 * Row _ids gathered by getAllFavItemN3, where position i holds the _id of the i-th returned
	 * item. It is null until the first call and is replaced by a new list on each call.
	 */
	ArrayList<Long> mHistoryItemRowKeyIdList;
	
	public ArrayList<FavItemN3> getAllFavItemN3()
	{
		// The method opens the database itself and closes it before returning, so the db handle is
		// not left open for the caller.
		open();
		
		Cursor cursor=getAllEntries();
		mHistoryItemRowKeyIdList= new ArrayList<Long>();
		
		ArrayList<FavItemN3> dbItemList=new ArrayList<FavItemN3>();
		long DB_ROW_KEY_ID=0;
	    // The outer moveToNext moves to row 0, and the inner loop then reads all cnt rows while
	    // advancing, which leaves the cursor past the end so the outer loop stops after one pass.
	    // With 3 rows it reads positions 0, 1 and 2; with no rows the list stays empty.
	    while(cursor.moveToNext())
	    {
	    	int cnt=cursor.getCount();
	    	if(cnt>0)
	    	{
	    		for(int i=0;i<cnt;i++)
	    		{
	    			DB_ROW_KEY_ID=cursor.getLong(DB_KEY_COLUMN);
	    			mHistoryItemRowKeyIdList.add(DB_ROW_KEY_ID);
	    			FavItemN3 dbItem=getDBItemN3ByCurosr(cursor);
	    			dbItemList.add(dbItem);
	    			cursor.moveToNext();
	    		}
	    	}
	    }
	    cursor.close();
	    
		
		close();
		return dbItemList;
	}
	
	/**
	 * Returns the list from the most recent getAllFavItemN3 call, or null if it has never run.
	 */
	public ArrayList<Long> getAllFavItemRowIdKeyList()
	{
		//using inside method: getAllFavItemN3(), rowKey list should always have the same size of get FavItemN3 list
		return mHistoryItemRowKeyIdList;
	}
	
	
	/**
	 * Reads the cursor's current row by position; the caller must have moved the cursor onto a row
	 * from a query that returns every column in creation order. The _id column is not read.
	 */
	public POIData getPOIData(Cursor cursor) throws SQLException
	{
		POIData result = new POIData();		
		
		result.poiName=cursor.getString(POI_NAME_COLUMN);
		result.poiImageId=cursor.getInt(POI_IMAGE_ID_COLUMN);
		result.poiImageName=cursor.getString(POI_IMAGE_NAME_COLUMN);
		result.poiPhotoPath=cursor.getString(POI_PHOTO_PATH_COLUMN);
		result.categoryName=cursor.getString(CATEGORY_NAME_COLUMN);
		result.phoneNumber=cursor.getString(PHONE_NUMBER_COLUMN);
		result.location=cursor.getString(LOCATION_COLUMN);
		
		result.lat=cursor.getDouble(LAT_COLUMN);
		result.lon=cursor.getDouble(LON_COLUMN);
		result.bufferString=cursor.getString(BUFFER_STRING_COLUMN);
		result.bufferIndex=cursor.getInt(BUFFER_INDEX_COLUMN);
		result.basicOption=cursor.getInt(BASIC_OPTION_COLUMN);
		result.extraOption=cursor.getInt(EXTRA_OPTION_COLUMN);
		
		result.region=cursor.getString(REGION_COLUMN);
		result.createTime=cursor.getLong(TIME_COLUMN);
		result.useFrequency=cursor.getInt(FREQUENCY_COLUMN);
		result.road_id=cursor.getInt(ROAD_ID_COLUMN);
		
		return result;		
	}
	
	FavItemN3 getDBItemN3ByCurosr(Cursor cursor)	
	{
		FavItemN3 dbItem=null;
		
		// Returns null for a null or empty cursor. Otherwise it reads the current row, which the
		// caller must already have positioned. Image name, photo path, category, buffer index and
		// extra option are not copied.
		if (cursor!=null&&cursor.getCount() > 0)
		{
			dbItem=new FavItemN3();
			
			// The _id is read as text and parsed into spareInt, so an id outside int range would
			// throw NumberFormatException.
			dbItem.spareInt=Integer.valueOf(cursor.getString(DB_KEY_COLUMN));		
			dbItem.poiName=cursor.getString(POI_NAME_COLUMN);
			dbItem.location=cursor.getString(LOCATION_COLUMN);
			dbItem.phoneNumber=cursor.getString(PHONE_NUMBER_COLUMN);
			
			dbItem.poiImageId=cursor.getInt(POI_IMAGE_ID_COLUMN);
			dbItem.useFrequency=cursor.getInt(FREQUENCY_COLUMN);
			dbItem.lat=cursor.getDouble(LAT_COLUMN);
			dbItem.lon=cursor.getDouble(LON_COLUMN);
			
			dbItem.region=cursor.getString(REGION_COLUMN);
			dbItem.createTime=cursor.getLong(TIME_COLUMN);
			dbItem.basicOption=cursor.getInt(BASIC_OPTION_COLUMN);
			dbItem.bufferString=cursor.getString(BUFFER_STRING_COLUMN);
			
			dbItem.road_id=cursor.getInt(ROAD_ID_COLUMN);

			//-- Debug ---------------------------------
			if ( DebugHelper.checkOpen() ) {
			}
			//------------------------------------------
			
		}
		
		return dbItem;
	}
	
	
	public boolean removeEntryByRawIdAndAddr(String homeItem, String addr, int rowId)
	{
		// The location must match addr under LIKE, where % and _ in addr act as wildcards and
		// ASCII case is ignored, and _id must equal rowId.
		final String CMD_WHERE = KEY_LOCATION + " LIKE ? AND "+"_id" + "=" + rowId;
		final String[] COLUMNS = null;
		final String[] WHERE_ARGS = new String[] { String.valueOf(addr) };
		
		Cursor cur =db.query(true, getDataBaseTableName(), COLUMNS, CMD_WHERE, WHERE_ARGS, null, null, null, null);
		
		// Only the first matching row is deleted, by its _id, even when the query returns several.
		if(cur.moveToNext())
		{
			String RowId=cur.getString(DB_KEY_COLUMN);
			cur.close();
			return db.delete(getDataBaseTableName(), "_id" + "=" + RowId, null) > 0;	
		}
		
		cur.close();
		return false;
	}
	
	public boolean removeEntryByUbCode(String ubCodeStr)
	{
		// LIKE with the ubcode as the pattern, so wildcard characters in it widen the match. Only
		// the first match is deleted.
		final String CMD_WHERE = KEY_BUFFER_STRING + " LIKE ?";
		final String[] COLUMNS = null;
		final String[] WHERE_ARGS = new String[] { String.valueOf(ubCodeStr) };
		
		Cursor cur =db.query(true, getDataBaseTableName(), COLUMNS, CMD_WHERE, WHERE_ARGS, null, null, null, null);
		
		if(cur.moveToNext())
		{
			String RowId=cur.getString(DB_KEY_COLUMN);
			cur.close();
			return db.delete(getDataBaseTableName(), "_id" + "=" + RowId, null) > 0;	
		}
		
		cur.close();
		return false;
	}
	


	public boolean removeEntryByNameAndAddr(String homeItem, String addr)
	{
		Utility.SqlUtility.replaceDot(homeItem);
		// Matching is on location alone; the first row whose location matches addr is deleted.
		final String CMD_WHERE = KEY_LOCATION + " LIKE ?";
		final String[] COLUMNS = null;
		final String[] WHERE_ARGS = new String[] { String.valueOf(addr) };
		
		Cursor cur =db.query(true, getDataBaseTableName(), COLUMNS, CMD_WHERE, WHERE_ARGS, null, null, null, null);
		
		if(cur.moveToNext())
		{
			String RowId=cur.getString(DB_KEY_COLUMN);
			cur.close();
			return db.delete(getDataBaseTableName(), "_id" + "=" + RowId, null) > 0;	
		}
		
		cur.close();
		return false;
	}
	
	public boolean removeEntryByNameAndLonLat(String homeItem, double lon, double lat)
	{
		Utility.SqlUtility.replaceDot(homeItem);
		// lon and lat are compared as text. The string from getCompareWgs84Number followed by % is
		// a prefix pattern, and it is written straight into the SQL rather than passed as an
		// argument.
		final String CMD_WHERE = KEY_LON + " LIKE '" + Utility.SqlUtility.getCompareWgs84Number(lon)+"%'" + " AND "
								+ KEY_LAT + " LIKE '" + Utility.SqlUtility.getCompareWgs84Number(lat)+"%'";
		final String[] COLUMNS = null;
		
		Cursor cur =db.query(true, getDataBaseTableName(), COLUMNS, CMD_WHERE, null, null, null, null, null);
		
		if(cur.moveToNext())
		{
			String RowId=cur.getString(DB_KEY_COLUMN);
			cur.close();
			return db.delete(getDataBaseTableName(), "_id" + "=" + RowId, null) > 0;	
		}
		
		cur.close();
		return false;
	}
	
	
	public boolean isFavItemExistByNameAndAddr(String homeItem, String addr)
	{
		// Both the location and the name, after replaceDot, must match for a true result; a count
		// of one or more gives true.
		String replacedName = Utility.SqlUtility.replaceDot(homeItem);
		final String CMD_WHERE = KEY_LOCATION + " LIKE ?" + " AND "
				                +KEY_POI_NAME+" LIKE ?";
		final String[] COLUMNS = null;
		final String[] WHERE_ARGS = new String[] { String.valueOf(addr), String.valueOf(replacedName) };
		
		Cursor cur =db.query(true, getDataBaseTableName(), COLUMNS, CMD_WHERE, WHERE_ARGS, null, null, null, null);
		
		int cnt = cur.getCount();
		cur.close();
		if(cnt>0)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isFavItemExist(String homeItem, String addr)
	{
		Utility.SqlUtility.replaceDot(homeItem);
		// Returns true when any row's location matches addr under LIKE, whatever its name.
		final String CMD_WHERE = KEY_LOCATION + " LIKE ?";
		final String[] COLUMNS = null;
		final String[] WHERE_ARGS = new String[] { String.valueOf(addr) };
		
		Cursor cur =db.query(true, getDataBaseTableName(), COLUMNS, CMD_WHERE, WHERE_ARGS, null, null, null, null);
		
		int cnt = cur.getCount();
		cur.close();
		if(cnt>0)
		{
			return true;
		}
		
		return false;
	}

	public boolean isFavItemByUbcode(String homeItem, String ubcode)
	{
		Utility.SqlUtility.replaceDot(homeItem);
		// Returns true when any row's buffer string matches ubcode under LIKE.
		final String CMD_WHERE = KEY_BUFFER_STRING + " LIKE ?";
		final String[] COLUMNS = null;
		final String[] WHERE_ARGS = new String[] { String.valueOf(ubcode) };
		
		Cursor cur =db.query(true, getDataBaseTableName(), COLUMNS, CMD_WHERE, WHERE_ARGS, null, null, null, null);
		
		int cnt = cur.getCount();
		cur.close();
		if(cnt>0)
		{
			return true;
		}
		
		return false;
	}
	
	
	public boolean isFavItemExistByLonLat(String homeItem, double lon, double lat)
	{
		Utility.SqlUtility.replaceDot(homeItem);
		// Uses the same text-prefix match on lon and lat as removeEntryByNameAndLonLat, and
		// returns true when at least one row matches.
		final String CMD_WHERE = KEY_LON + " LIKE '" + Utility.SqlUtility.getCompareWgs84Number(lon)+"%'" + " AND "
				                + KEY_LAT + " LIKE '" + Utility.SqlUtility.getCompareWgs84Number(lat)+"%'";
		final String[] COLUMNS = null;
		
		Cursor cur =db.query(true, getDataBaseTableName(), COLUMNS, CMD_WHERE, null, null, null, null, null);
		
		int cnt = cur.getCount();
		cur.close();
		if(cnt>0)
		{
			return true;
		}
		
		return false;
	}
	
}
