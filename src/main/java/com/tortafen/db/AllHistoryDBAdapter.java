/*
 * Gives the base adapter its table name, a limit of 100 entries and its open helper; the table is
 * created from the base's create prefix and tailer around the table name. Lookups and deletes go
 * by exact place name.
 */
package com.tortafen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortafen.utility.DataDirectoryHelper;

/**
 * History of the places searched and opened (search results, favourites, contacts), in the
 * favourite table format; the newest entries are kept up to the limit.
 */
public class AllHistoryDBAdapter extends BaseCompatibleDBAdapter {

	public static final String DATABASE_NAME = "allHistory.db";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_TABLE = "allHistoryV0";

	public static final int HISTORY_MAX_COUNT = 100;

	private DatabaseOpenHelper mDbHelper;

	public AllHistoryDBAdapter(Context _context) {
		mContext = _context;
		// The folder path and file name are joined directly, so the folder path must already end
		// with a separator.
		mDbHelper = new DatabaseOpenHelper(mContext, DATABASE_CREATE_PREFIX + DATABASE_TABLE + DATABASE_CREATE_TAILER,
				DataDirectoryHelper.getUserDataFolderPath(_context) + DATABASE_NAME, null, DATABASE_VERSION, DATABASE_TABLE);
	}

	@Override
	public synchronized AllHistoryDBAdapter open() {
		super.open();
		return this;
	}

	public boolean isFavItemExist(String name) {
		// Exact, case-sensitive match under SQLite's default comparison.
		Cursor cur = db.query(getDataBaseTableName(), null, KEY_POI_NAME + "=?", new String[] { name }, null, null, null);
		boolean exist = cur.getCount() > 0;
		cur.close();
		return exist;
	}

	public boolean removeEntryByName(String name) {
		// Removes every row with this name; true when at least one went.
		return db.delete(getDataBaseTableName(), KEY_POI_NAME + "=?", new String[] { name }) > 0;
	}

	@Override
	public int getMaxLimitCount() {
		return HISTORY_MAX_COUNT;
	}

	@Override
	public String getDataBaseTableName() {
		return DATABASE_TABLE;
	}

	@Override
	public <T> SQLiteOpenHelper getSQLiteHelper() {
		return mDbHelper;
	}
}
