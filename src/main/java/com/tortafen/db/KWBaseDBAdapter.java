package com.tortafen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base for adapters that share one database handle. Each open() must be matched by one close().
 */
public abstract class KWBaseDBAdapter {        
   

    /** Column name for use with the primary key, which will be an auto-incremented long. */
	public static final String KEY_ID = "_id";			
	
   /**
    * Matches every row whose _id is not 0.
    */
   final String WHERE_ARGU = KEY_ID + "!=" + 0;  	 
  
    protected Context mContext;
    protected SQLiteDatabase db;
    /**
     * Counts outstanding open() calls. The database is opened on the first and closed when the
     * last one is released.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    
	/**
	 * Increments as a side effect, so call it exactly once per open(). True when this call took
	 * the count from 0 to 1.
	 */
	private boolean isFirstOpen(){
		return mOpenCounter.incrementAndGet() == 1;		
	}
	
	/**
	 * Decrements as a side effect. True when the last holder releases the database.
	 */
	private boolean isLastClose(){
		return mOpenCounter.decrementAndGet() == 0;
	}
    
    public synchronized KWBaseDBAdapter open() throws SQLException {  	
    	if(isFirstOpen()){
    		try {    			
        		db = getSQLiteHelper().getWritableDatabase();
        		
        	} catch (SQLiteException ex) {
        		// If the writable database cannot be obtained, for example when the disk is full,
        		// the adapter falls back to read-only and later writes fail.
        		try {
        			db = getSQLiteHelper().getReadableDatabase();
        		} catch (RuntimeException e) {
        			mOpenCounter.decrementAndGet();
        			throw e;
        		}
        	}
    	}
    	return this;
    }

    public synchronized void close() {
    	if(isLastClose() && db != null) {
    		db.close();
    	}
    }
    
    public abstract <T> SQLiteOpenHelper getSQLiteHelper();
    
    public abstract int getCount();

    /**
	 * Create a new POI Data. The key row index
	 * is automatically provided by the database.
	 * 
	 * @param data The POI data
	 * @return rowIndex of the inserted row, or -1 if an error occured
	 */
    public abstract long insertEntry(Object data);
        
    /**
	 * Delete the row corresponding to rowIndex.
	 * 
	 * @param _rowIndex Row index of the row to delete
	 * @return True on successfully deleting, false if no row was deleted
	 */
    public abstract boolean removeEntry(long _rowIndex);
    
    /**
	 * Delete every entry in the database table.
	 */
    public abstract void removeAllEntries();
    
    /**
	 * Return a Cursor pointing to all key entries in the database.
	 * 
	 * @return A Cursor pointing to all entries in the database
	 */
    public abstract Cursor getAllEntries();

    /**
	 * Return a Cursor pointing to the key entry for the row specified by rowIndex.
	 * 
	 * @param rowIndex Row index of the key entry to retrieve
	 * @return A Cursor pointing to the key entry
	 */
    abstract Cursor getEntry(long rowIndex);
            
	/**
	 * Helper for adapters with a single table given as a CREATE statement.
	 */
	public class DatabaseOpenHelper extends SQLiteOpenHelper {
	
		String sqlExecCmd;
		String dbTableName;
		final String TAG = "DataBaseOpenHelper";
		
		public DatabaseOpenHelper(Context context, String tableCreate, String name, SQLiteDatabase.CursorFactory factory, int version, String dbTableName) {
			super(context, name, factory, version);				
			sqlExecCmd = tableCreate;
			this.dbTableName = dbTableName;
		}
		
		@Override
		public void onCreate(SQLiteDatabase _db) {    		
			_db.execSQL(sqlExecCmd);
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {    		
			// Any version change drops and recreates the table, discarding its rows.
			_db.execSQL("DROP TABLE IF EXISTS " + dbTableName);    	       
			onCreate(_db);
		}  		
	}

}
