/*
 * Creates the user, plus-service and network-limit tables with the same three columns. On upgrade
 * it drops all three tables and builds them again.
 */
package com.tortafen.account.utility.Sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The provider's database: one (_id, key, json) table for each settings group. */
public class MainDatabaseHelper extends SQLiteOpenHelper {

    private static final String[] TABLES = {
            ContentProviderUri.Entry.TABLE_NAME_USER,
            ContentProviderUri.Entry.TABLE_NAME_PLUS_SERVICE,
            ContentProviderUri.Entry.TABLE_NAME_NETWORK_LIMIT
    };

    public MainDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // The key column is UNIQUE, so each table holds at most one row per key.
            db.execSQL("CREATE TABLE " + table + " ("
                    + ContentProviderUri.Entry._ID + " INTEGER PRIMARY KEY, "
                    + ContentProviderUri.Entry.COLUMN_NAME_KEY + " TEXT UNIQUE, "
                    + ContentProviderUri.Entry.COLUMN_NAME_JSON + " TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // Dropping the tables discards every stored row; nothing is carried across an upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
