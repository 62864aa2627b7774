/*
 * Stores car news items in the SQLite table car_news through SQLiteOpenHelper, with one row per
 * news id that holds the item's raw JSON and a has-read flag. Instance methods expect open() to
 * have set db first and close() to follow. The nested Helper class wraps that sequence around one
 * operation on a fresh adapter. Items are written from getRawJsonData() and rebuilt by parsing
 * that JSON in get(), which getAllEnterisList() calls once for each id returned by getAll()'s
 * descending-id query.
 */
package com.tortafen.lib.telematics.db.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class CarNewsDbAdapter extends SQLiteOpenHelper 
{
	/**
	 * Positions in the projection that get() queries: 0 is the JSON, 1 is news_id and 2 is the
	 * has-read flag.
	 */
	public static final int COLUMN_NEWS_JSON_DATA = 0;
	public static final int COLUMN_NEWS_TIME_IN_MILLIS = 1;
	public static final int COLUMN_NEWS_HAS_READ = 2;
	
	
	protected Context context;
	protected final int MAX_COUNT = 999;
	
	static final String DATABASE_NAME = "car_news.db";
	static final String DATABASE_TABLE = "car_news";
	
	protected static final int DATABASE_VERSION = 1;
	
	public static final String KEY_NEWS_JSON_DATA = "news_json_data";
	public static final String KEY_NEWS_ID = "news_id";
	public static final String KEY_NEWS_HAS_READ = "news_has_read";
	
	
	final protected String DATABASE_CREATE = 
	"CREATE TABLE car_news ("+
	KEY_NEWS_JSON_DATA+" STRING,"+
	KEY_NEWS_ID+" LONG PRIMARY KEY,"+
	KEY_NEWS_HAS_READ+" INTEGER);";

	protected SQLiteDatabase db;
	
	public CarNewsDbAdapter(Context ctx,String name,SQLiteDatabase.CursorFactory factory,int version) 
	{
		super(ctx, name, factory, version);
	}
	
	public CarNewsDbAdapter(Context ctx) 
	{
		this(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Falls back to a read-only handle when a writable one cannot be obtained, and in that case
	 * inserts, updates and deletes cannot write.
	 */
	public void open() throws SQLException 
	{
		try 
		{
			db = getWritableDatabase();
		} 
		catch (SQLiteException ex) 
		{
			db = getReadableDatabase();
		}
	}
	
	@Override
	public void close() 
	{
		if (db != null && db.isOpen()) 
		{
			db.close();
		}
	}
	
	/**
	 * New rows get has-read -1, and updateEntry later writes 1. Returns the new row id, or -1 for
	 * a null item or a failed insert such as a news id that is already stored.
	 */
	public long insertEntry(CarNewsItem carNewsItem) {
		long l= -1l;
		if(carNewsItem == null) return l;
		String rawData = carNewsItem.getRawJsonData();
		long id = Long.valueOf(carNewsItem.getId());
		ContentValues cv = getContentValues(rawData, id, -1);
		l = db.insert(DATABASE_TABLE, null, cv);
		return l;
	}
	
	ContentValues getContentValues(String jsonData, long id, int hasRead){
		
		ContentValues cv = new ContentValues();
		cv.put(KEY_NEWS_JSON_DATA,jsonData);
		cv.put(KEY_NEWS_ID, id);
		cv.put(KEY_NEWS_HAS_READ, hasRead);
		return cv;
	}
	
	/**
	 * Returns 0 when every insert succeeds and -1 when the list is null or any insert fails. For
	 * example, three items whose second is already stored give -1, while the first and third are
	 * still inserted.
	 */
	public long insertEntrys(ArrayList<CarNewsItem> dataList){
		long l= -1l;
		if(dataList == null) return l;
		l = 0l;
		// every item is inserted; -1 if any insert failed
		for(CarNewsItem item:dataList){
			long result = insertEntry(item);	
			if(result == -1)l = -1l;
		}
		return l;
	}
	
	/**
	 * An empty table yields an empty list, and a CursorIndexOutOfBoundsException yields null. Each
	 * id is re-read through get(), which returns null when its JSON fails to parse, so the list
	 * can hold null entries.
	 */
	public ArrayList<CarNewsItem> getAllEnterisList()
	{
		Cursor cursor =getAll();
		ArrayList<CarNewsItem> dataList = null;
		try{
			dataList = new ArrayList<CarNewsItem>();
			cursor.moveToFirst();
			int cursorCount = cursor.getCount();
			if(cursorCount > 0){
				do{
					long id = cursor.getLong(cursor.getColumnIndex(KEY_NEWS_ID));
					CarNewsItem item = get(id);
					dataList.add(item);
				}while(cursor.moveToNext());
			}
		}catch (CursorIndexOutOfBoundsException e) {
			e.printStackTrace();
			dataList = null;
		}finally{
			cursor.close();
		}
		return dataList;
	}
	
	public Cursor getAll() {
		return db.rawQuery("SELECT * FROM car_news ORDER BY "+KEY_NEWS_ID+" DESC", null);
	}	
	
	public int getCount() throws SQLException {
		int count;
		Cursor mCursor = getAll();
		mCursor.moveToFirst();
		count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	
	/**
	 * Rewrites the row for the item's id with its current JSON and has-read 1, whatever flag the
	 * item itself holds. Returns the number of rows changed, which is 0 if the id is not stored.
	 */
	public long updateEntry(CarNewsItem carNewsItem){
		String rawJsonData = carNewsItem.getRawJsonData();
		long id = Long.valueOf(carNewsItem.getId());
		ContentValues cv = getContentValues(rawJsonData, id, 1);
		
        return db.update(DATABASE_TABLE, cv, KEY_NEWS_ID + "=" + id, null);
	}
	
	public long updateCarNewsItemHasRead(CarNewsItem carNewsItem){
		return updateEntry(carNewsItem);
	}
	
	/**
	 * Returns false when db is null or the table was already empty.
	 */
	public boolean deleteAll()
	{
		if(db != null){
			return db.delete(DATABASE_TABLE, null, null)>0;
		}
		return false;
	}	
	
	public CarNewsItem get(long id) throws SQLException {
		
		String[] argu = {KEY_NEWS_JSON_DATA,KEY_NEWS_ID,KEY_NEWS_HAS_READ};
		CarNewsItem carNewsItem = null;
		Cursor mCursor =	db.query(true, DATABASE_TABLE, 	argu,KEY_NEWS_ID
				+ "=" + id, null, null, null, null, null);
		// The filter is on the primary key, so at most one row comes back; with no row the result
		// stays null.
		mCursor.moveToFirst();
		if (mCursor.getCount() > 0) {
			String jsonData = mCursor.getString(COLUMN_NEWS_JSON_DATA);
			int hasRead = mCursor.getInt(COLUMN_NEWS_HAS_READ);
			try {
				carNewsItem = new CarNewsItem(jsonData);
				carNewsItem.setHasRead(hasRead);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mCursor.close();
		return carNewsItem;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(DATABASE_CREATE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change drops the table and all stored news before it is recreated.
		db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
		onCreate(db);
	}

	/**
	 * Returns the number of rows deleted; any exception is printed and gives 0.
	 */
	public int removeEntry(CarNewsItem carNewsItem) {
		int bResult = 0;
		try {
			long id = Long.valueOf(carNewsItem.getId());
			bResult = db.delete(DATABASE_TABLE, KEY_NEWS_ID + "=" + id, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return bResult;
	}	
	

	
	/**
	 * Each method builds a new adapter and runs open, one operation and close. Exceptions are
	 * printed, so getCount then returns 0 and getAllCarNewsItem returns null.
	 */
	public static class Helper{
		
		public static int getCount(Context ctx) {
			int count = 0;
			try {
				CarNewsDbAdapter dbAdapter = new CarNewsDbAdapter(ctx);
				dbAdapter.open();
				count = dbAdapter.getCount();
				dbAdapter.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return count;
		}
		
		public static void deleteAll(Context ctx){
			try {
				CarNewsDbAdapter dbAdapter = new CarNewsDbAdapter(ctx);
				dbAdapter.open();
				dbAdapter.deleteAll();
				dbAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		public static void updateCarNewsItemHasRead(Context ctx,CarNewsItem carNewsItem){
			try {
				CarNewsDbAdapter dbAdapter = new CarNewsDbAdapter(ctx);
				dbAdapter.open();
				dbAdapter.updateCarNewsItemHasRead(carNewsItem);
				dbAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public static ArrayList<CarNewsItem> getAllCarNewsItem(Context ctx){
			ArrayList<CarNewsItem> carNewsItems = null;
			try {
				CarNewsDbAdapter dbAdapter = new CarNewsDbAdapter(ctx);
				dbAdapter.open();
				carNewsItems = dbAdapter.getAllEnterisList();
				dbAdapter.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return carNewsItems;
		}
		
		public static void insertAll(Context ctx,ArrayList<CarNewsItem> dataList){
			try {
				CarNewsDbAdapter dbAdapter = new CarNewsDbAdapter(ctx);
				dbAdapter.open();
				dbAdapter.insertEntrys(dataList);
				dbAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}

		public static void remove(Context context,CarNewsItem carNewsItem) {
			try {
				CarNewsDbAdapter dbAdapter = new CarNewsDbAdapter(context);
				dbAdapter.open();
				dbAdapter.removeEntry(carNewsItem);
				dbAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
}
