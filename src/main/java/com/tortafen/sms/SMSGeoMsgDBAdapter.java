/*
 * Keeps geo message records in an SQLite table while the adapter is open, with a Big5 text file as
 * the lasting copy. The constructor makes sure the user data folder exists. open() gets a writable
 * database and replaces its rows with the records read from the file. close() writes every row
 * back, newest first, before closing the database. In between, callers insert, update, delete and
 * query rows by _id, and cursors are read by fixed column positions. Every method but the
 * constructor needs open() first.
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

import com.tortafen.R;
import com.tortafen.model.GeoMsgFileData;
import com.tortafen.utility.DataDirectoryHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class SMSGeoMsgDBAdapter {
	
	public static final String KEY_ID  				 = "_id";    
	public static final String KEY_IS_DELETED 		 = "is_deleted";
	public static final String KEY_USER_IMSI 		 = "user_imei";
	public static final String KEY_SENDER_PHONE_NUM  = "sender_phone_num";		    
	public static final String KEY_LAT 				 = "lat";	    
	public static final String KEY_LON 				 = "lon";
	public static final String KEY_MSG 				 = "message";	    
	public static final String KEY_RECEIVE_TIME 	 = "receive_time";	
	    
	/**
	 * Positions in the projections used by the queries below, with _id at 0. USER_IMEI_COLUMN
	 * reads the column named by KEY_USER_IMSI. Changing a projection means changing these.
	 */
	public static final int IS_DELETED_COLUMN 		= 1;
	public static final int USER_IMEI_COLUMN 		= 2;
	public static final int SENDER_PHONE_NUM_COLUMN = 3;
	public static final int LAT_COLUMN 				= 4;	    
	public static final int LON_COLUMN 				= 5;
	public static final int MSG_COLUMN 				= 6;
	public static final int RECEIVE_TIME_COLUMN 	= 7;		    
	    
	private static final String DATABASE_NAME 		= "geoMsg.db";
	private static final String DATABASE_TABLE 		= "geoMsgFileData";
	/**
	 * A database still at version 1 goes through onUpgrade, which drops the table. open() then
	 * refills it from the file.
	 */
	private static final int DATABASE_VERSION 		= 2;
		
	/**
	 * LONG gives receive_time NUMERIC affinity in SQLite, so whole numbers are still stored as
	 * integers.
	 */
	private static final String DATABASE_CREATE =
	"CREATE TABLE " + DATABASE_TABLE + " (" +
	KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +        
	KEY_IS_DELETED + " INTEGER," +
	KEY_USER_IMSI  + " TEXT," +
	KEY_SENDER_PHONE_NUM + " TEXT," +
	KEY_LAT + " REAL," +
	KEY_LON + " REAL," +
	KEY_MSG + " TEXT," +
	KEY_RECEIVE_TIME + " LONG" + ");" ;

		
	private final Context context;
		
	private SMSDBOpenHelper dbHelper;
	private SQLiteDatabase db;
	public static final int TRUE = 1;
	public static final int FALSE = 0;
		
	public SMSGeoMsgDBAdapter(Context _context) {
        context = _context;
        checkFolderIsExist();
        dbHelper = new SMSDBOpenHelper(context, DATABASE_NAME, 
                    			       null, DATABASE_VERSION);
	}
	    
	/**
	 * importFromFile catches its own errors, so only a failure of getWritableDatabase falls back
	 * to a read-only database, and that path skips the import.
	 */
	public SMSGeoMsgDBAdapter open() throws SQLException {
        try {
            db = dbHelper.getWritableDatabase();
            importFromFile();
        } catch (SQLiteException ex) {
        	db = dbHelper.getReadableDatabase();
        }
        return this;
    }
		
	/**
	 * Needs a prior open(). The dump reads the table, so it must run before db is closed.
	 */
	public void close() {
		dumpToFile();
		db.close();
	}
	
	/**
	 * mkdirs also creates missing parent folders. If it fails, the later file reads and writes
	 * fail inside their own catch blocks.
	 */
	private void checkFolderIsExist(){
		String folderPath = DataDirectoryHelper.GetNaviKingUserDataPath();        
		File dirFolder = new File(folderPath);
	    if(!dirFolder.exists()){
	    	dirFolder.mkdirs();    	    	
	    }
	}
	    
	/**
	 * Overwrites the list file with one data.print() for each row, all rows newest first including
	 * soft-deleted ones, then adds a trailing newline. Errors are printed and otherwise ignored. A
	 * failed run keeps whatever was already written, and the next open() imports that.
	 */
	private void dumpToFile(){
	    BufferedWriter bw = null;
	    Cursor cursor = null;
	    try {
	    	bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(DataDirectoryHelper.GetDataPath() +
	    					    context.getString(R.string.app_geomsglist_path)),
	    						"BIG5"));
	        	    		
	    	cursor = getAllEntries();		
	    	if (cursor.moveToFirst()){
	    		do{
	    			// Each row is read again by _id, which costs one query per row.
	    			GeoMsgFileData data = getGeoMsgFileData(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
	    			bw.write(data.print());
	    		} while (cursor.moveToNext());
	    	}
	    	cursor.close();
	    	bw.newLine();	    			
	    	bw.close();
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
	    finally {
	    	if (cursor != null) {
	    		cursor.close();
	    	}
	    	if (bw != null) {
	    		try { bw.close(); } catch (IOException e) { }
	    	}
	    }
	}
	    
	/**
	 * Each record in the file is a group of lines closed by a line that is exactly **End**. The
	 * first seven lines of a group are kept and extra ones are dropped, and lines after the last
	 * **End** are ignored. A missing file or read error leaves the table untouched, because
	 * removeAllEntries comes after the reading.
	 */
	private void importFromFile(){
		BufferedReader br = null;
		try {          
	    	br = new BufferedReader(
	    		new InputStreamReader(new FileInputStream(DataDirectoryHelper.GetDataPath() +
	    			  context.getString(R.string.app_geomsglist_path)), "BIG5"));
	    			
	    	List<GeoMsgFileData> arrFileData = new ArrayList<GeoMsgFileData>();    		
	    		
	    	// Holds the current record's lines. ptr is the next free slot and goes back to 0 at
	    	// each **End**.
	    	String[] temp = new String[7];
	    	int ptr = 0;
	    	String str;
	    		
	    	while((str = br.readLine())!=null){
	    		if (str.equals("**End**")){
	        		ptr = 0;
	    			arrFileData.add(new GeoMsgFileData(temp));
	    		}
	    		else if(ptr < 7){
	    			temp[ptr++] = str;
	    		}    			
	    	}
	    		
	    	br.close();
	    		    		
	    	// The table and its id sequence are reset, so imported rows get _id 1, 2, 3 and so on
	    	// in file order, and earlier _id values are not kept.
	    	removeAllEntries();
	    		
	    	for (int i = 0; i < arrFileData.size(); i++){
	    		insertEntry(arrFileData.get(i));
	    	}   		
	    }
	    catch (Exception e) {
	    	
	    }
	    finally {
	    	if (br != null) {
	    		try { br.close(); } catch (IOException e) { }
	    	}
	    }
	} 
	    
	/**
	 * Returns the new row's _id, or -1 if the insert fails.
	 */
	public long insertEntry(GeoMsgFileData _data) {
	    ContentValues values = new ContentValues();
	    values.put(KEY_IS_DELETED, _data.getIsDeleted());
	    values.put(KEY_USER_IMSI, _data.getIMSI());
	    values.put(KEY_SENDER_PHONE_NUM, _data.getSenderPhoneNum());
	    values.put(KEY_LAT, _data.getLat());
	    values.put(KEY_LON, _data.getLon());
	    values.put(KEY_MSG, _data.getMsg());
	    values.put(KEY_RECEIVE_TIME, _data.getReceiveTime());
	    
	    return db.insert(DATABASE_TABLE, null, values);
	}
	    
	    
	public boolean removeEntry(long _rowIndex) {
	     // True only if a row with that _id existed. The row is removed outright, unlike setting
	     // is_deleted to TRUE.
	     return db.delete(DATABASE_TABLE, KEY_ID + "=" + _rowIndex, null)> 0;
	}
	    
	public void removeAllEntries() {
	     db.delete(DATABASE_TABLE, null, null);       
	     // Clearing this table's sqlite_sequence entry restarts AUTOINCREMENT at 1.
	     db.execSQL("DELETE FROM sqlite_sequence WHERE name = '" + DATABASE_TABLE + "'");        
	       
	}         
		  
	/**
	 * Newest first by receive_time, soft-deleted rows included. The caller closes the cursor.
	 */
	public Cursor getAllEntries() {
	     return db.query(DATABASE_TABLE, new String[] {KEY_ID, KEY_IS_DELETED, KEY_USER_IMSI,
	    		 KEY_SENDER_PHONE_NUM, KEY_LAT, KEY_LON, KEY_MSG, KEY_RECEIVE_TIME}, 
	    	             null, null, null, null, KEY_RECEIVE_TIME + " DESC");
	}
	    
	/**
	 * Only rows whose is_deleted equals FALSE (0).
	 */
	public Cursor getAllNonDeletedEntries() {
	      return db.query(DATABASE_TABLE, new String[] {KEY_ID, KEY_IS_DELETED, KEY_USER_IMSI,
	        		KEY_SENDER_PHONE_NUM, KEY_LAT, KEY_LON, KEY_MSG, KEY_RECEIVE_TIME}, 
	        	    	KEY_IS_DELETED + "=" + FALSE, null, null, null, KEY_RECEIVE_TIME + " DESC");
	}

	    
	/**
	 * Returns a cursor already on the matching row, which the caller must close. When no row
	 * exists, the cursor is closed and an SQLException is thrown.
	 */
	public Cursor setCursorToGeoMsgFileData(long _rowIndex) throws SQLException {
	      Cursor result = db.query(true, DATABASE_TABLE, 
	              					 new String[] {KEY_ID, KEY_IS_DELETED, KEY_USER_IMSI,
	        	   								   KEY_SENDER_PHONE_NUM, KEY_LAT, KEY_LON, KEY_MSG, 
	        	   								   KEY_RECEIVE_TIME}, 
	        	   								   KEY_ID + "=" + _rowIndex, 
	        	   								   null, null, null, null, null);
	        
	      if ((result.getCount() == 0) || !result.moveToFirst())
	      {
	    	  result.close();
	    	  throw new SQLException("No Geo Msg file data found for row: " + _rowIndex);
	      }
	        
	      return result;
	}
	    
	/**
	 * Closes the cursor in both outcomes. lat and lon are read with getFloat, so they pass through
	 * float precision.
	 */
	public GeoMsgFileData getGeoMsgFileData(long _rowIndex) throws SQLException {        
	     Cursor cursor = db.query(true, DATABASE_TABLE, 
			   				  new String[] {KEY_ID, KEY_IS_DELETED, KEY_USER_IMSI,
	   								  		KEY_SENDER_PHONE_NUM, KEY_LAT, KEY_LON, KEY_MSG,
	   								  		KEY_RECEIVE_TIME}, 
	    	   								KEY_ID + "=" + _rowIndex, 
	    	   								null, null, null, null, null);
	        
	    if ((cursor.getCount() == 0) || !cursor.moveToFirst())
	    {
	       cursor.close();
	       throw new SQLException("No Geo Msg file data found for row: " + _rowIndex);
	    }
	        
	    // Move data from DB to GeoMsgFileData structure
	    GeoMsgFileData result = new GeoMsgFileData(cursor.getInt(IS_DELETED_COLUMN), cursor.getString(USER_IMEI_COLUMN), 
	        		                             cursor.getString(SENDER_PHONE_NUM_COLUMN),
	        		                             cursor.getFloat(LAT_COLUMN), cursor.getFloat(LON_COLUMN), 
	        		                             cursor.getString(MSG_COLUMN), 
	        		                             cursor.getLong(RECEIVE_TIME_COLUMN));
		
	    cursor.close();
	    return result;
	}
	    
	public GeoMsgFileData getEntry(long _rowIndex)
	{
	    return new GeoMsgFileData();
	}
		
	/**
	 * Overwrites every data column of the row with that _id and returns the number of rows
	 * changed, which is 0 for an absent _id.
	 */
	public int updateEntry(long _rowIndex, GeoMsgFileData _data) {
	    String where = KEY_ID + "=" + _rowIndex;
		    
	    ContentValues values = new ContentValues();
	    values.put(KEY_IS_DELETED, _data.getIsDeleted());
	    values.put(KEY_USER_IMSI, _data.getIMSI());
	    values.put(KEY_SENDER_PHONE_NUM, _data.getSenderPhoneNum());
	    values.put(KEY_LAT, _data.getLat());
	    values.put(KEY_LON, _data.getLon());
	    values.put(KEY_MSG, _data.getMsg());
	    values.put(KEY_RECEIVE_TIME, _data.getReceiveTime());
	    
	    return db.update(DATABASE_TABLE, values, where, null);
	}

		
	/**
	 * Creates the table on first use. On a version change, it drops the table and creates it again
	 * empty.
	 */
	private static class SMSDBOpenHelper extends SQLiteOpenHelper {
	        public SMSDBOpenHelper(Context context, String name,
	                              SQLiteDatabase.CursorFactory factory, int version) {
	            super(context, name, factory, version);
	        }
	        
	        // Called when no database exists in disk and the helper class needs
	        // to create a new one. 
	        @Override
	        public void onCreate(SQLiteDatabase _db) {
	            _db.execSQL(DATABASE_CREATE);
	        }

	        // Called when there is a database version mismatch meaning that
	        // the version of the database on disk needs to be upgraded to 
	        // the current version. 
	        @Override
	        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
	            // Log the version upgrade.
	            Log.w("GeoMsgFileDBAdapter", "Upgrading from version " + 
	            							 _oldVersion + " to " +
	                                         _newVersion + ", which will destroy all old data");
	            _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	            // Create a new one.
	            onCreate(_db);
	        }
	}
}
