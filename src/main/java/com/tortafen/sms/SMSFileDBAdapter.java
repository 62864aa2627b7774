/*
 * Keeps a list of SMS POI records in an SQLite table while the adapter is open, with a Big5 text
 * file as the lasting copy. open() gets a writable database, moves the file from an old path if it
 * is still there, and replaces the table's rows with the records read from the file. close()
 * writes every row back to the file, newest first, and then closes the database. Between the two,
 * callers insert, update, delete and query rows by _id or by POI phone, and cursors are read by
 * the fixed column positions. Every method but the constructor needs open() first.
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
import com.tortafen.model.SmsFileData;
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

public class SMSFileDBAdapter {

    public static final String KEY_ID = "_id";    
    public static final String KEY_IS_DELETED = "is_deleted";
	public static final String KEY_SENDER_PHONE_NUM = "sender_phone_num";	
	public static final String KEY_POI_NAME = "poi_name";	    
    public static final String KEY_POI_ADDRESS = "poi_address";	    
    public static final String KEY_POI_PHONE = "poi_phone";	
    public static final String KEY_LAT = "lat";	    
    public static final String KEY_LON = "lon";	    
    public static final String KEY_DATA_TYPE = "data_type";	
    public static final String KEY_RECEIVE_TIME = "receive_time";	
    

    /**
     * Positions in the projections used by getAllEntries, getAllNonDeletedEntries and the _id
     * queries, with _id at 0. They also equal the CREATE TABLE order, which getDataByTel relies on
     * because it asks for all columns, so a schema or projection change must update these.
     */
    public static final int IS_DELETED_COLUMN = 1;
    public static final int SENDER_PHONE_NUM_COLUMN = 2;
    public static final int POI_NAME_COLUMN = 3;
    public static final int POI_ADDRESS_COLUMN = 4;
    public static final int POI_PHONE_COLUMN = 5;    
    public static final int LAT_COLUMN = 6;
    public static final int LON_COLUMN = 7;
    public static final int DATA_TYPE_COLUMN = 8;
    public static final int RECEIVE_TIME_COLUMN = 9;
    
	private static final String DATABASE_NAME = "sms.db";
    private static final String DATABASE_TABLE = "smsFileData";
    private static final int DATABASE_VERSION = 1;
	
    /**
     * LONG is not one of SQLite's type names, so receive_time gets NUMERIC affinity and still
     * stores whole numbers as integers. AUTOINCREMENT keeps a counter for this table in
     * sqlite_sequence, which removeAllEntries resets.
     */
    private static final String DATABASE_CREATE =
        "CREATE TABLE " + DATABASE_TABLE + " (" +
        KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +        
        KEY_IS_DELETED + " INTEGER," +
        KEY_SENDER_PHONE_NUM + " TEXT," +
        KEY_POI_NAME + " TEXT," +
        KEY_POI_ADDRESS + " TEXT," +
        KEY_POI_PHONE + " TEXT," +
        KEY_LAT + " REAL," +
        KEY_LON + " REAL," +
        KEY_DATA_TYPE + " INTEGER," +
        KEY_RECEIVE_TIME + " LONG" + ");" ;

	
	private final Context context;
	
	private SMSDBOpenHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Stored in is_deleted; rows set to TRUE are hidden by getAllNonDeletedEntries but stay in the
     * table and in the dumped file.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
	
	public SMSFileDBAdapter(Context _context) {
        context = _context;
        dbHelper = new SMSDBOpenHelper(context, DATABASE_NAME, 
        							   null, DATABASE_VERSION);
    }
    
	/**
	 * importFromFile catches its own errors, so only a failure of getWritableDatabase reaches this
	 * catch. The read-only fallback skips the import. Returning this lets construction and opening
	 * be chained.
	 */
	public SMSFileDBAdapter open() throws SQLException {
        try {
            db = dbHelper.getWritableDatabase();
            importFromFile();
        } catch (SQLiteException ex) {
        	db = dbHelper.getReadableDatabase();
        }
        return this;
    }
	
    /**
     * Needs a prior open(), since db is used directly. The dump runs before the database closes
     * because it reads the table.
     */
    public void close() {
    	dumpToFile();
        db.close();
    }
    
    /**
     * Writes rows newest first by receive_time, each as data.print(), then one trailing newline.
     * Any error is swallowed. A failed dump deletes the partly written file, so the next open
     * keeps the table's rows instead of importing part of them.
     */
    private void dumpToFile(){
    	BufferedWriter bw = null;
    	Cursor cursor = null;
    	try {
    		bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(DataDirectoryHelper.GetDataPath() +
					context.getString(R.string.app_poisharelist_newpath)),
					"BIG5"));
    		
	    	// Writes all rows, soft-deleted ones included. Each row is read again by _id through
	    	// getSmsFileData, which costs one query per row.
	    	cursor = getAllEntries();		
			if (cursor.moveToFirst()){
				do{
					SmsFileData data = getSmsFileData(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					bw.write(data.print());
			    } while (cursor.moveToNext());
			}
			cursor.close();
			bw.newLine();
			
			bw.close();
    	}
    	catch (Exception e) {
    		new File(DataDirectoryHelper.GetDataPath() + context.getString(R.string.app_poisharelist_newpath)).delete();
		}
    	finally {
    		if (cursor != null) cursor.close();
    		if (bw != null) {
    			try { bw.close(); } catch (IOException e) { }
    		}
    	}

    }
    
    /**
     * Each record in the file is a group of lines ended by a line that is exactly **End**. The
     * first nine lines of a group are kept and any further ones are dropped, and lines after the
     * last **End** are ignored. For example, nine value lines followed by **End** become one
     * SmsFileData. A missing file or a read error leaves the table as it was, because the
     * exception skips removeAllEntries.
     */
    private void importFromFile(){
    	BufferedReader br = null;
    	try {
            // Moves a file from the old path to the new one before reading. If the copy throws,
            // nothing is imported.
            copyFile();
            
    		br = new BufferedReader(
    				new InputStreamReader(new FileInputStream(DataDirectoryHelper.GetDataPath() +
    						context.getString(R.string.app_poisharelist_newpath)), "BIG5"));

    		// The table is cleared only after the whole file has been read.
    		
    		List<SmsFileData> arrFileData = new ArrayList<SmsFileData>();    		
    		
    		// Holds the current record's lines in order. ptr is the next free slot and goes back
    		// to 0 at each **End**.
    		String[] temp = new String[9];
    		int ptr = 0;
    		String str;
    		
    		while((str = br.readLine())!=null){
    			if (str.equals("**End**")){
    				ptr = 0;
        			arrFileData.add(new SmsFileData(temp));
    			}
    			else if(ptr < 9){
        			temp[ptr++] = str;
    			}    			
    		}
    		
    		br.close();
    		
    		// The rows are replaced, so _id values from before the import are not kept. Imported
    		// rows get _id 1, 2, 3 and so on in file order, so after a newest-first dump, _id 1 is
    		// the newest row.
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
     * Copies the old list file to the new path line by line in Big5, then deletes the old file. It
     * does nothing when the new file already exists or the old one is missing, so each old file is
     * copied at most once. newLine rewrites line endings with the platform separator.
     */
    private void copyFile() throws IOException{        
    	String sOldFilePath    = DataDirectoryHelper.GetDataPath() + context.getString(R.string.app_poisharelist_path);
    	String sNewFilepath    = DataDirectoryHelper.GetDataPath() + context.getString(R.string.app_poisharelist_newpath);
        String sDirPath    	   = DataDirectoryHelper.GetNaviKingUserDataPath();

        File oldFile = new File(sOldFilePath);
        File newFile = new File(sNewFilepath);        		
        File dirFolder = new File(sDirPath);

        // The user data folder is created even when no copy is needed.
        if(!dirFolder.exists()){
        	dirFolder.mkdirs();     
        }
        
        if (newFile.exists() || !oldFile.exists()){
        	return;
        }
        
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(oldFile), "BIG5"));
		BufferedWriter bw = null;
		try {
		bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newFile), "BIG5"));
		
		String str;
		while((str = br.readLine())!= null){
			bw.write(str);
			bw.newLine();
		}
		
		br.close();
		bw.close();
		// Clearing bw marks success, so the finally block deletes the new file only after a
		// partial copy. The exception then propagates before the old file is deleted, which leaves
		// the old file for the next open().
		bw = null;
		} finally {
			if (bw != null) {
				try { bw.close(); } catch (IOException e) { }
				newFile.delete();
			}
			br.close();
		}
        
        oldFile.delete();        
    }
    
    
    /**
     * Returns the new row's _id, or -1 if the insert fails. _id is always left to AUTOINCREMENT.
     */
    public long insertEntry(SmsFileData _data) {
    	ContentValues values = new ContentValues();
        values.put(KEY_IS_DELETED, _data.getIsDeleted());
        values.put(KEY_SENDER_PHONE_NUM, _data.getSenderPhoneNum());
        values.put(KEY_POI_NAME, _data.getPoiName());
        values.put(KEY_POI_ADDRESS, _data.getPoiAddress());
        values.put(KEY_POI_PHONE, _data.getPoiPhone());
        values.put(KEY_LAT, _data.getLat());
        values.put(KEY_LON, _data.getLon());
        values.put(KEY_DATA_TYPE, _data.getDataType());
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
        // Removing this table's sqlite_sequence entry restarts AUTOINCREMENT, so the next insert
        // gets _id 1.
        db.execSQL("DELETE FROM sqlite_sequence WHERE name = '" + DATABASE_TABLE + "'");        
    }         

    /**
     * Newest first by receive_time, including rows whose is_deleted is TRUE. The caller closes the
     * cursor.
     */
    public Cursor getAllEntries() {
        return db.query(DATABASE_TABLE, new String[] {KEY_ID, KEY_IS_DELETED, KEY_SENDER_PHONE_NUM,
        		KEY_POI_NAME, KEY_POI_ADDRESS, KEY_POI_PHONE, 
        		KEY_LAT, KEY_LON, KEY_DATA_TYPE, KEY_RECEIVE_TIME}, 
        		        null, null, null, null, KEY_RECEIVE_TIME + " DESC");
    }
    
    /**
     * Only rows whose is_deleted equals FALSE (0), newest first.
     */
    public Cursor getAllNonDeletedEntries() {
        return db.query(DATABASE_TABLE, new String[] {KEY_ID, KEY_IS_DELETED, KEY_SENDER_PHONE_NUM,
        		KEY_POI_NAME, KEY_POI_ADDRESS, KEY_POI_PHONE,
        		KEY_LAT, KEY_LON, KEY_DATA_TYPE, KEY_RECEIVE_TIME}, KEY_IS_DELETED + "=" + FALSE, 
        		        null, null, null, KEY_RECEIVE_TIME + " DESC");
    }

    
    /**
     * Returns a cursor already moved to the row with that _id, so the caller can read columns at
     * once and must close it. When no row exists, the cursor is closed and an SQLException is
     * thrown.
     */
    public Cursor setCursorToSmsFileData(long _rowIndex) throws SQLException {
        Cursor result = db.query(true, DATABASE_TABLE, 
        		  					   new String[] {KEY_ID, KEY_IS_DELETED, KEY_SENDER_PHONE_NUM,
        	   								  KEY_POI_NAME, KEY_POI_ADDRESS, KEY_POI_PHONE, 
        	   								  KEY_LAT, KEY_LON, KEY_DATA_TYPE, KEY_RECEIVE_TIME}, 
        	   								  KEY_ID + "=" + _rowIndex, 
        	   								  null, null, null, null, null);
        
        if ((result.getCount() == 0) || !result.moveToFirst())
        {
            result.close();
            throw new SQLException("No SMS file data found for row: " + _rowIndex);
        }
        
        return result;
    }
    
    /**
     * Closes its cursor in both outcomes and throws SQLException when the _id is absent. lat and
     * lon are read with getFloat, so they pass through float precision.
     */
    public SmsFileData getSmsFileData(long _rowIndex) throws SQLException {        
    	Cursor cursor = db.query(true, DATABASE_TABLE, 
		  					   new String[] {KEY_ID, KEY_IS_DELETED, KEY_SENDER_PHONE_NUM, 
   								  KEY_POI_NAME, KEY_POI_ADDRESS, KEY_POI_PHONE,
   								  KEY_LAT, KEY_LON, KEY_DATA_TYPE, KEY_RECEIVE_TIME}, 
    	   								  KEY_ID + "=" + _rowIndex, 
    	   								  null, null, null, null, null);
        
        if ((cursor.getCount() == 0) || !cursor.moveToFirst())
        {
            cursor.close();
            throw new SQLException("No SMS file data found for row: " + _rowIndex);
        }
        
        // Move data from DB to SmsFileData structure
        SmsFileData result = new SmsFileData(cursor.getInt(IS_DELETED_COLUMN), cursor.getString(SENDER_PHONE_NUM_COLUMN), 
        		                             cursor.getString(POI_NAME_COLUMN), cursor.getString(POI_ADDRESS_COLUMN), cursor.getString(POI_PHONE_COLUMN),
        		                             cursor.getFloat(LAT_COLUMN), cursor.getFloat(LON_COLUMN), cursor.getInt(DATA_TYPE_COLUMN), cursor.getLong(RECEIVE_TIME_COLUMN));

	    cursor.close();
	    return result;
    }
    
    public SmsFileData getEntry(long _rowIndex)
    {
        return new SmsFileData();
    }

	/**
	 * Overwrites every data column of the row with that _id. Returns the number of rows changed,
	 * which is 0 when the _id is absent.
	 */
	public int updateEntry(long _rowIndex, SmsFileData _data) {
	    String where = KEY_ID + "=" + _rowIndex;
	    
	    ContentValues values = new ContentValues();
	    values.put(KEY_IS_DELETED, _data.getIsDeleted());
	    values.put(KEY_SENDER_PHONE_NUM, _data.getSenderPhoneNum());
	    values.put(KEY_POI_NAME, _data.getPoiName());
	    values.put(KEY_POI_ADDRESS, _data.getPoiAddress());
	    values.put(KEY_POI_PHONE, _data.getPoiPhone());
	    values.put(KEY_LAT, _data.getLat());
	    values.put(KEY_LON, _data.getLon());
	    values.put(KEY_DATA_TYPE, _data.getDataType());
	    values.put(KEY_RECEIVE_TIME, _data.getReceiveTime());
	    
	    return db.update(DATABASE_TABLE, values, where, null);
	}

	/**
	 * Creates the table on first use. A version change drops it, and the import that follows in
	 * open() refills it from the text file.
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
            Log.w("SMSFileDBAdapter", "Upgrading from version " + 
                                  _oldVersion + " to " +
                                  _newVersion + ", which will destroy all old data");

            // Drop the old table and create a new one.
            _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            // Create a new one.
            onCreate(_db);
        }
    }

	
	/**
	 * Get data according to telephone.
	 */
	public SmsFileData getDataByTel(String strTel){
		SmsFileData data = null;
		
		// poi_phone is matched through a bound argument. String.valueOf turns a null strTel into
		// the text null. With no ORDER BY, it is not fixed which row comes first when several
		// share a phone. A null projection returns all columns in table order, which matches the
		// column constants.
		Cursor cursor = db.query(DATABASE_TABLE,
				null,
				KEY_POI_PHONE + "=?",
				new String[] {String.valueOf(strTel)},
				null, null, null);
		
        if(cursor != null){
            if(cursor.moveToFirst()){
            	data = new SmsFileData(cursor.getInt(IS_DELETED_COLUMN), cursor.getString(SENDER_PHONE_NUM_COLUMN), 
    		                             cursor.getString(POI_NAME_COLUMN), cursor.getString(POI_ADDRESS_COLUMN), cursor.getString(POI_PHONE_COLUMN),
    		                             cursor.getFloat(LAT_COLUMN), cursor.getFloat(LON_COLUMN), cursor.getInt(DATA_TYPE_COLUMN), cursor.getLong(RECEIVE_TIME_COLUMN));
            }
            
            cursor.close();
        }
		
		// Null when no row matches.
		return data;
	}
}
