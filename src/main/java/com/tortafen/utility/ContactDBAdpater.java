/*
 * Keeps one SQLite table of contact rows (name, number, address text, source contact id), created
 * and upgraded by the nested open helper. Callers build an adapter, call open() to set the
 * database handle that every other method uses, run inserts, queries or deletes, then call
 * close(). A sync-state flag (NO_INIT, UPDATING, FINISHED) lives in a static field, so every
 * adapter instance reads and writes the same value; getContactsByKeyFromDB returns rows only once
 * it reads FINISHED. The list-building readers turn each row into a ContactItem whose phone and
 * address lists hold exactly one entry.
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

import com.tortafen.R;
import com.tortafen.model.ContactItem;

import java.util.ArrayList;

public class ContactDBAdpater {
	static final String TAG = "ContactDb";

    private  static final String DATABASE_NAME = "contactList.db";
    private  static final String DATABASE_TABLE = "contactList";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, so every stored row is lost
     * on the next open.
     */
    private  static final int    DATABASE_VERSION = 2;
    private  static final String DATABASE_CREATE = "CREATE TABLE "
            + DATABASE_TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "name TEXT,"
            + "number TEXT,"
            + "data TEXT,"
            + "contact_id LONG"
            + ");";
	
    public static final String KEY_ID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_DATA = "data";
    public static final String KEY_CONTACT_ID = "contact_id";

    public static final String[] PHONE_PROJECTION = new String[] {
        "_id",
        "name",
        "number"
    };

    public static final int COLUMN_PHONE = 1;
    public static final int COLUMN_ADDR = 2;
    
    public static final String[] ADDR_PROJECTION = new String[] {
        "_id",
        "name",
        "number",
        "data"
    };
    
    /**
     * These are positions in the full column order of DATABASE_CREATE (_id is 0), so they hold
     * only for cursors that return all five columns in that order: the null projections in
     * getAllEntries and getEntryByNameAndContactId and the explicit list in getEntryByKeyFromName.
     * ADDR_PROJECTION has four columns, so index 4 does not exist in its cursors.
     */
    public static final int DATA_INDEX_NAME = 1;
    public static final int DATA_INDEX_NUMBER = 2;
    public static final int DATA_INDEX_DATA = 3;
    public static final int DATA_INDEX_CONTACT_ID = 4;

    public static final int NO_INIT = 0;
    public static final int UPDATING = 1;
    public static final int FINISHED = 2;
	  
    public static final String DEFAULT_SORT_ORDER = "name ASC";

    /**
     * Static, so it starts at NO_INIT each time the class is loaded and is shared by all adapters
     * and threads.
     */
    private static int nFinishState = NO_INIT;

    private Context mContext;
    private ContactDBOpenHelper dbHelper;
    private SQLiteDatabase db;    
    public ContactDBAdpater(Context _context)     {    	
        mContext = _context;
        dbHelper = new ContactDBOpenHelper(mContext, DATABASE_NAME,
            null, DATABASE_VERSION);    }    
    /**
     * If the writable open throws SQLiteException, a read-only handle is used instead, and later
     * inserts or deletes through it will fail. The result is the helper, while the handle itself
     * stays in db for the other methods.
     */
    public ContactDBOpenHelper open() throws SQLException {
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            db = dbHelper.getReadableDatabase();
        }    	
        return dbHelper;    }    
    /**
     * Closes only the handle; the helper is kept, so a later open() works again.
     */
    public void close()     {
        db.close();    }
    
    public void setDBState(int nState) {
    	nFinishState = nState;
    }
    
    public int getDBState() {
    	return nFinishState;
    }
    
    /**
     * Returns true when at least one row with that _id was deleted.
     */
    public boolean removeEntry(long _rowIndex)     {
        return db.delete(DATABASE_TABLE, KEY_ID + "=" + _rowIndex, null) > 0;    }
    
    public void removeAllEntries() {
        // A null where clause deletes every row.
        db.delete(DATABASE_TABLE, null, null); 
        // Reset the AUTOINCREMENT counter of the contact table.
        db.execSQL("delete from sqlite_sequence where name = '" + DATABASE_TABLE + "'");
    }

    /**
     * All columns, newest insert first, since _id grows with each insert.
     */
    public Cursor getAllEntries() {
        return db.query(DATABASE_TABLE,
                null, null,
                null, null, null, KEY_ID + " DESC", null);
    }    
    /**
     * A null name becomes the app's string resource and a null number becomes an empty string; the
     * address is stored as given. Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertEntry(String strName, String strNumber, String strAddr, long id)     {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, (strName == null) ? mContext.getString(R.string.info_undefine_name) : strName);
        initialValues.put(KEY_NUMBER, (strNumber == null) ? "" : strNumber);
        initialValues.put(KEY_DATA, strAddr);
        initialValues.put(KEY_CONTACT_ID, id);
        return db.insert(DATABASE_TABLE, null, initialValues);    }
    
    public void beginTransctionMode()
    {
    	db.beginTransaction();
    }
    
    /**
     * Always marks the transaction successful before ending it, so every write since
     * beginTransctionMode is committed. It must be paired with an earlier beginTransctionMode on
     * the same open handle.
     */
    public void closeTransctionMode()
    {
        db.setTransactionSuccessful();
    	db.endTransaction();
    }
    
    /**
     * The four lists are read in parallel by index, so each needs at least strNameList.size()
     * entries. Number and address lists are stored in ArrayList.toString form, e.g. ["a", "b"]
     * becomes "[a, b]".
     */
    public void insertEntryAllOnce(ArrayList<String> strNameList, ArrayList<ArrayList<String>> strNumberList,
    		ArrayList<ArrayList<String>> strAddrList, ArrayList<Long> idList)     {
    	db.beginTransaction();
    	long id;
    	String strName;
    	String strAddr, strNumber;

    	for (int i = 0; i < strNameList.size(); i++) {
    		id = idList.get(i);
        	strName =  strNameList.get(i);
        	strAddr = strAddrList.get(i).toString();
        	strNumber = strNumberList.get(i).toString();
        	
        	ContentValues initialValues = new ContentValues();
        	initialValues.put(KEY_NAME, strName);
        	if (strNumber != null)
        		initialValues.put(KEY_NUMBER, strNumber);
        	initialValues.put(KEY_DATA, strAddr);
        	initialValues.put(KEY_CONTACT_ID, id);
        	
            db.insert(DATABASE_TABLE, null, initialValues);
        }

        db.setTransactionSuccessful();
    	db.endTransaction();    }

    /**
     * Substring match on any of the three text columns; % and _ inside Key stay wildcards here
     * because nothing escapes them. Rows come back sorted by name with the four ADDR_PROJECTION
     * columns.
     */
    public Cursor getEntryByKey(String Key)
    {
    	String where = (KEY_NAME + " LIKE ?"
    					+ " OR " + KEY_DATA + " LIKE ?"
    					+ " OR " + KEY_NUMBER + " LIKE ?");
    	String pattern = "%" + Key + "%";
    	
    	return db.query(DATABASE_TABLE,
    			ADDR_PROJECTION,
    			where,
    			new String[] {pattern, pattern, pattern}, null, null, DEFAULT_SORT_ORDER);
    }

    /**
     * Name is a substring match, while contact_id must be equal.
     */
    public Cursor getEntryByNameAndContactId(String name, long id) {
        String where = KEY_NAME + " LIKE ?" +
                " AND " +  
                KEY_CONTACT_ID + " = ?";

        return db.query(DATABASE_TABLE,
                null,
                where,
                new String[] {"%" + name + "%", String.valueOf(id)}, null, null, DEFAULT_SORT_ORDER);
    }

    /**
     * When several rows match, each pass overwrites the item, so the last row in name order wins;
     * null when none match. The distance field is always "0km".
     */
    public ContactItem getItemByNameAndContactId(String name, long id) {
        Cursor dbcur = getEntryByNameAndContactId(name, id);
        
        ContactItem mContactItem = null;
        
        String strName = "";
        long contact_id = 0;
        
        while(dbcur.moveToNext()) {
            ArrayList<String> addr = new ArrayList<String>();
            ArrayList<String> phone = new ArrayList<String>();
             
            phone.add(dbcur.getString(DATA_INDEX_NUMBER));
            addr.add(dbcur.getString(DATA_INDEX_DATA));
            
            contact_id = dbcur.getLong(DATA_INDEX_CONTACT_ID);
    		strName = dbcur.getString(DATA_INDEX_NAME);
    		mContactItem = new ContactItem(strName, phone, addr, "0km", contact_id);
        }
        
        dbcur.close();
        
        return mContactItem;
    }
    
    /**
     * parseEscape together with ESCAPE '!' makes %, _ and ! typed by the user match themselves,
     * and COLLATE NOCASE ignores case. Example: key "50%_off" becomes "50!%!_off", so the pattern
     * is "%50!%!_off%".
     */
    public Cursor getEntryByKeyFromName(String key) {
    	String strLike = "? COLLATE NOCASE ESCAPE '!'";
        String where = KEY_NAME + " LIKE " + strLike;

        return db.query(DATABASE_TABLE,
                new String[] {KEY_ID, KEY_NAME, KEY_NUMBER, KEY_DATA, KEY_CONTACT_ID},
                where,
                new String[] {"%" + parseEscape(key) + "%"}, null, null,
                DEFAULT_SORT_ORDER, null);    	
    }
    
	/**
	 * The ! is doubled first; otherwise the escapes added for % and _ would be doubled again.
	 */
	private String parseEscape(String key) {
		return key.replace("!", "!!").replace("%", "!%").replace("_", "!_");
	}
    
    /**
     * One item per row, in getAllEntries order, each with distance "0km".
     */
    public ArrayList<ContactItem> getAllContactsFromDB()
    {
    	Cursor dbcur = getAllEntries();
    	
        ArrayList<ContactItem> _contactArrys = new ArrayList<ContactItem>();
        ContactItem mContactItem = null;
    	
        String strName = "";
        long id = 0;
    	
		while(dbcur.moveToNext()) {
            ArrayList<String> addr = new ArrayList<String>();
            ArrayList<String> phone = new ArrayList<String>();
             
            phone.add(dbcur.getString(DATA_INDEX_NUMBER));
            addr.add(dbcur.getString(DATA_INDEX_DATA));
            
            id = dbcur.getLong(DATA_INDEX_CONTACT_ID);
    		strName = dbcur.getString(DATA_INDEX_NAME);

    		mContactItem = new ContactItem(strName, phone, addr, "0km", id);
            _contactArrys.add(mContactItem);
        }
        
        dbcur.close();
    	
    	return _contactArrys;
    }
    
    /**
     * Returns null rather than an empty list while the state isn't FINISHED, so callers can tell a
     * running update from no matches.
     */
    public ArrayList<ContactItem> getContactsByKeyFromDB(String querykey)
    {
        ArrayList<ContactItem> _contactArrys = null;
        long id;
        
        if(nFinishState == FINISHED) {
            Cursor dbcur = getEntryByKeyFromName(querykey);  
            _contactArrys = new ArrayList<ContactItem>();

            while(dbcur.moveToNext()) {
                ArrayList<String> addr = new ArrayList<String>();
                ArrayList<String> phone = new ArrayList<String>();
                
                phone.add(dbcur.getString(DATA_INDEX_NUMBER));
                
                id = dbcur.getLong(DATA_INDEX_CONTACT_ID);
                addr.add(dbcur.getString(DATA_INDEX_DATA));
                
                ContactItem mContactItem = new ContactItem(dbcur.getString(DATA_INDEX_NAME), phone, addr, "", id);
                _contactArrys.add(mContactItem);
            }
            dbcur.close();
        }
        	
    	return _contactArrys;
    }
	
    public static class ContactDBOpenHelper extends SQLiteOpenHelper {      
    	public ContactDBOpenHelper(Context context, String name, 
    		    SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }          
        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(DATABASE_CREATE);
        }        
        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
            Log.w("ContactDBOpenHelper", "Upgrading from version " + 
                _oldVersion + " to " +
                _newVersion + ", which will destroy all old data");            
            _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(_db);
        }
    }}
