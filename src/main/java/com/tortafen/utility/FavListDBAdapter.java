package com.tortafen.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.model.POIData;

/** The favourites database as the navigation menus use it: opened in a chain, read by row id. */
public class FavListDBAdapter extends FavoriteDBAdapter {

	public FavListDBAdapter(Context context) {
		super(context);
	}

	@Override
	public synchronized FavListDBAdapter open() throws SQLException {
		super.open();
		return this;
	}

	/** The favourite of the given row, or null when there is none. */
	public POIData getPOIData(long rowIndex) throws SQLException {
		Cursor cursor = db.query(getDataBaseTableName(), null, "_id=?", new String[]{String.valueOf(rowIndex)}, null, null, null);
		try {
			return cursor.moveToFirst() ? getPOIData(cursor) : null;
		} finally {
			cursor.close();
		}
	}
}
