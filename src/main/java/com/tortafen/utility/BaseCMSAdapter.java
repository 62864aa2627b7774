/*
 * Base class for SQLite tables of road-event rows. Each adapter is bound to the database file,
 * CREATE statement and table name passed to its constructor. Call open before any query or insert,
 * because every method uses db, and call close to release it. Rows are written from a DT_Class,
 * and get reads one back using column ordinals 1 to 9 in projection order. Listing goes through
 * getAllEntries for up to MAX_COUNT of the newest ids, then getAllEnterisList, which loads each
 * row with its own get call; on a version change the helper drops and recreates the table.
 */
package com.tortafen.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortafen.model.navi.DT_Class;

import java.util.ArrayList;

public abstract class BaseCMSAdapter {

    /**
     * Column list for the accident_prone table. The city_event statement below uses the same
     * columns, so both tables map to DT_Class the same way.
     */
    static final String DATABASE_ACCIDENT_PRONE_CREATE = "CREATE TABLE "
            + "accident_prone"
            + " ("
            + BaseCMSAdapter.KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + BaseCMSAdapter.KEY_DC_CONTENT
            + " TEXT,"
            + BaseCMSAdapter.KEY_DC_CITY_ID
            + " INTEGER,"
            + BaseCMSAdapter.KEY_DC_PX
            + " INTEGER,"
            + BaseCMSAdapter.KEY_DC_PY
            + " INTEGER,"
            + BaseCMSAdapter.KEY_ETYPE
            + " TEXT,"
            + BaseCMSAdapter.KEY_ROAD_ID
            + " INTEGER,"
            + BaseCMSAdapter.KEY_DC_HAPPEN_TIME
            + " TEXT,"
            + BaseCMSAdapter.KEY_DC_UPDATE_TIME + " TEXT,"
            + BaseCMSAdapter.KEY_DC_ROAD_NAME + " TEXT" + ");";

    static final String DATABASE_CITY_EVENT_CREATE = "CREATE TABLE "
            + "city_event"
            + " ("
            + BaseCMSAdapter.KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + BaseCMSAdapter.KEY_DC_CONTENT
            + " TEXT,"
            + BaseCMSAdapter.KEY_DC_CITY_ID
            + " INTEGER,"
            + BaseCMSAdapter.KEY_DC_PX
            + " INTEGER,"
            + BaseCMSAdapter.KEY_DC_PY
            + " INTEGER,"
            + BaseCMSAdapter.KEY_ETYPE
            + " TEXT,"
            + BaseCMSAdapter.KEY_ROAD_ID
            + " INTEGER,"
            + BaseCMSAdapter.KEY_DC_HAPPEN_TIME
            + " TEXT,"
            + BaseCMSAdapter.KEY_DC_UPDATE_TIME + " TEXT,"
            + BaseCMSAdapter.KEY_DC_ROAD_NAME + " TEXT" + ");";

    // DB Table Name
    protected static final String DATABASE_TABLE_ACCIDENT_PRONE = "accident_prone";
    protected static final String DATABASE_TABLE_CITY_EVENT = "city_event";

    protected static final String DATABASE_NAME1 = "cms.db";
    protected static final String DATABASE_NAME2 = "cms2.db";
    /**
     * Raising this makes onUpgrade drop and recreate the table, which discards the stored rows.
     */
    protected static final int DATABASE_VERSION = 2; // CMS資料庫Version設定

    protected final Context context;
    protected CMSDBOpenHelper dbHelper;
    protected SQLiteDatabase db;
    protected String DATABASE_NAME;
    /**
     * Row cap for getAllEntries.
     */
    protected final static int MAX_COUNT = 500;

    // Line data fields
    public static final String KEY_ID = "_id";
    public static final String KEY_DC_CONTENT = "dc_content";
    public static final String KEY_DC_CITY_ID = "dc_city_id";
    public static final String KEY_DC_PX = "dc_px";
    public static final String KEY_DC_PY = "dc_py";
    public static final String KEY_ETYPE = "dc_etype";
    public static final String KEY_ROAD_ID = "road_id";
    public static final String KEY_DC_HAPPEN_TIME = "dc_happen_time";
    public static final String KEY_DC_UPDATE_TIME = "dc_update_time";
    public static final String KEY_DC_ROAD_NAME = "dc_road_name";

    /**
     * Cursor ordinals used by get, matching its projection where _id is 0; changing either order
     * breaks the DT_Class constructor arguments.
     */
    public static final int COLUMN_DC_CONTENT = 1;
    public static final int COLUMN_DC_CITY_ID = 2;
    public static final int COLUMN_DC_PX = 3;
    public static final int COLUMN_DC_PY = 4;
    public static final int COLUMN_ETYPE = 5;
    public static final int COLUMN_ROAD_ID = 6;
    public static final int COLUMN_DC_HAPPEN_TIME = 7;
    public static final int COLUMN_DC_UPDATE_TIME = 8;
    public static final int COLUMN_DC_ROAD_NAME = 9;

    /**
     * Set by the constructor; onUpgrade reads DATABASE_TABLE to know which table to drop.
     */
    String DATABASE_TABLE = "";
    String DATABASE_CREATE = "";

    public BaseCMSAdapter(Context _context,
            String db_file_name, String db_create_cmd, String db_table) {
        this.context = _context;
        DATABASE_NAME = db_file_name;
        DATABASE_CREATE = db_create_cmd;
        DATABASE_TABLE = db_table;
        dbHelper = new CMSDBOpenHelper(context, DATABASE_NAME, null,
                DATABASE_VERSION, DATABASE_CREATE);
    }

    /**
     * Falls back to a read-only database when a writable one cannot be opened, so callers may get
     * a database that cannot be written.
     */
    public BaseCMSAdapter open() throws SQLException {
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            db = dbHelper.getReadableDatabase();
        }

        return this;
    }

    public void close() {
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Returns the new row id, or -1 when _data is null or the insert fails.
     */
    public long insertEntry(DT_Class _data) {
        long rtn = -1;

        if (_data != null) {
            ContentValues values = new ContentValues();
            values.put(KEY_DC_CONTENT, _data.getContent());
            values.put(KEY_DC_CITY_ID, Integer.valueOf(_data.getCityID()));
            values.put(KEY_DC_PX, Long.valueOf(_data.getX()));
            values.put(KEY_DC_PY, Long.valueOf(_data.getY()));
            values.put(KEY_ETYPE, _data.getType());
            values.put(KEY_ROAD_ID, Integer.valueOf(_data.getRoadID()));
            values.put(KEY_DC_HAPPEN_TIME, _data.getDC_HappenTime());
            values.put(KEY_DC_UPDATE_TIME, _data.getDC_UpdateTime());
            values.put(KEY_DC_ROAD_NAME, _data.getRoadName());

            // Insert the row into your table
            rtn = db.insert(DATABASE_TABLE, null, values);
        }
        return rtn;// -1 will be failed
    }

    /**
     * Needs a cursor with an _id column and rewinds it first. An empty cursor gives an empty list;
     * otherwise the list holds one DT_Class per row in cursor order, each fetched by its own query
     * through get.
     */
    public ArrayList<DT_Class> getAllEnterisList(Cursor cursor) {
        ArrayList<DT_Class> mDataList = new ArrayList<DT_Class>();
        cursor.moveToFirst();
        int i = cursor.getCount();
        if (i > 0) {
            do {

                long rowIndex = cursor.getLong(cursor.getColumnIndex(KEY_ID));
                mDataList.add(get(rowIndex));

            } while (cursor.moveToNext());
        }
        return mDataList;
    }

    /**
     * Example: with ids 1 to 600 stored, the descending order and the limit of 500 return ids 600
     * down to 101; rows with id 0 are excluded.
     */
    public Cursor getAllEntries() {
        String[] queryArgu = new String[] { KEY_ID, KEY_DC_CONTENT,
                KEY_DC_CITY_ID, KEY_DC_PX, KEY_DC_PY, KEY_ETYPE, KEY_ETYPE,
                KEY_ROAD_ID, KEY_DC_HAPPEN_TIME, KEY_DC_UPDATE_TIME,
                KEY_DC_ROAD_NAME };

        String DESC = " DESC";
        String Limit = String.valueOf(MAX_COUNT);
        // list結構為後近先出，為了能夠依據先後出現順序依次呈現則需要倒序
        return db.query(DATABASE_TABLE, queryArgu, KEY_ID + "!=" + 0, null,
                null, null, KEY_ID + DESC, Limit);
    }

    /**
     * Return a Cursor over the list of all data in the database
     * 
     * @return Cursor over all lines
     */
    public Cursor getAll() {
        String selectQuery = "SELECT * FROM " + DATABASE_TABLE + " ORDER BY "
                + KEY_ID + " DESC";
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Counts by loading every row through getAll, then closes the cursor.
     */
    public int getCount() throws SQLException {
        Cursor mCursor = getAll();
        mCursor.moveToFirst();
        int dataCount = mCursor.getCount();
        mCursor.close();
        return dataCount;
    }

    public boolean deleteAll() {

        // True only when at least one row was removed; an empty table gives false.
        return db.delete(DATABASE_TABLE, null, null) > 0;
    }

    public DT_Class get(long _rowID) throws SQLException {
        DT_Class rtn = null;
        String[] queryArgu = new String[] { KEY_ID, KEY_DC_CONTENT,
                KEY_DC_CITY_ID, KEY_DC_PX, KEY_DC_PY, KEY_ETYPE, KEY_ROAD_ID,
                KEY_DC_HAPPEN_TIME, KEY_DC_UPDATE_TIME, KEY_DC_ROAD_NAME };

        // With a single id in the selection, at most one row comes back.
        Cursor mCursor = db.query(true, DATABASE_TABLE, queryArgu, KEY_ID
                + "=" + _rowID, null, null, null, null, null);

        // 開啟游標
        mCursor.moveToFirst();

        DT_Class accidentData = new DT_Class(mCursor.getString(1),
                mCursor.getInt(2), mCursor.getInt(3), mCursor.getInt(4),
                mCursor.getString(5), mCursor.getInt(6), mCursor.getString(7),
                mCursor.getString(8), mCursor.getString(9));
        mCursor.close();

        rtn = accidentData;
        return rtn;
    }

    /**
     * Holds its own CREATE statement, so each adapter's database file gets its own table when it
     * is created.
     */
    class CMSDBOpenHelper extends SQLiteOpenHelper {
        String DB_CREATE = "";

        public CMSDBOpenHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version, String db) {
            super(context, name, factory, version);
            DB_CREATE = db;
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(DB_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
                int _newVersion) {
            // Drops only this adapter's table, then recreates it with the stored CREATE statement.
            _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(_db);
        }
    }

}
