/*
 * Stores coupons in one SQLite table keyed by couponID and counts, lists, expires and marks them
 * read. The static couponID and file name are separate from the table and shared by every adapter
 * in the process. open() must run before any query, because db is null until then; close() ends
 * the session. Raising DATABASE_VERSION drops the table, losing every stored coupon and its read
 * state.
 */
package com.tortafen.coupon;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortafen.coupon.model.CouponData;

import java.util.ArrayList;

/**
 * Local SQLite copy of the coupons fetched around the user, with their read state, plus the coupon
 * the widget shows at the moment.
 */
public class CouponDBAdapter {
	private static final String DATABASE_NAME = "coupon.db";
	private static final String DATABASE_TABLE = "coupon";
	private static final int DATABASE_VERSION = 1;
	/**
	 * deleteExpire compares deadline with System.currentTimeMillis, so deadlines are expected in
	 * epoch milliseconds.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE
			+ " (couponID TEXT PRIMARY KEY, title TEXT, desc TEXT, deadline INTEGER, icon TEXT,"
			+ " has_read INTEGER, fileName TEXT);";

	/**
	 * Static, so not per adapter and not saved in the database; an empty string stands for no
	 * coupon.
	 */
	private static String mCouponID = "";
	private static String mFileName = "";

	private final CouponDBOpenHelper dbHelper;
	private SQLiteDatabase db;

	public CouponDBAdapter(Activity activity) {
		dbHelper = new CouponDBOpenHelper(activity);
	}

	/** Starts with no coupon shown. */
	public static void InitDbPath() {
		mCouponID = "";
		mFileName = "";
	}

	public static void SetCouponID(String couponID, String fileName) {
		mCouponID = couponID;
		mFileName = fileName;
	}

	public static String GetCouponID() {
		return mCouponID;
	}

	public static String GetFileName() {
		return mFileName;
	}

	public CouponDBAdapter open() {
		// On first use this creates coupon.db and runs onCreate.
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		db.close();
	}

	/** A coupon already stored keeps its read state. */
	public long insert(CouponData data) {
		ContentValues values = new ContentValues();
		values.put("couponID", data.couponID);
		values.put("title", data.title);
		values.put("desc", data.desc);
		values.put("deadline", data.deadline);
		values.put("icon", data.icon);
		values.put("has_read", data.has_read ? 1 : 0);
		values.put("fileName", data.fileName);
		// With CONFLICT_IGNORE an existing couponID leaves the whole old row untouched, not only
		// has_read, and the call returns -1.
		return db.insertWithOnConflict(DATABASE_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public int deleteExpire() {
		// Only deadlines strictly before now are removed; the count of deleted rows is returned.
		return db.delete(DATABASE_TABLE, "deadline < ?", new String[] { String.valueOf(System.currentTimeMillis()) });
	}

	public long getUnreadCount() {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DATABASE_TABLE + " WHERE has_read = ?", new String[] { "0" });
		// An empty result gives 0 rather than failing.
		long count = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		return count;
	}

	public CouponData[] getAllCouponList() {
		// Ordered by deadline, earliest expiry first; an empty table yields an empty array.
		Cursor cursor = db.query(DATABASE_TABLE, null, null, null, null, null, "deadline");
		ArrayList<CouponData> list = new ArrayList<CouponData>();
		while (cursor.moveToNext()) {
			CouponData data = new CouponData();
			data.couponID = cursor.getString(cursor.getColumnIndex("couponID"));
			data.title = cursor.getString(cursor.getColumnIndex("title"));
			data.desc = cursor.getString(cursor.getColumnIndex("desc"));
			data.deadline = cursor.getLong(cursor.getColumnIndex("deadline"));
			data.icon = cursor.getString(cursor.getColumnIndex("icon"));
			// Only the stored value 1, as written by insert and updateHasBeenRead, counts as read.
			data.has_read = cursor.getInt(cursor.getColumnIndex("has_read")) == 1;
			data.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
			list.add(data);
		}
		cursor.close();
		return list.toArray(new CouponData[list.size()]);
	}

	public boolean updateHasBeenRead(String couponID) {
		ContentValues values = new ContentValues();
		values.put("has_read", 1);
		// Returns false when no coupon has that ID.
		return db.update(DATABASE_TABLE, values, "couponID = ?", new String[] { couponID }) > 0;
	}

	private static class CouponDBOpenHelper extends SQLiteOpenHelper {
		CouponDBOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Stored coupons are not migrated; the table is rebuilt empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
