/*
 * Serves three key/JSON tables from one SQLite database as a ContentProvider. Each operation maps
 * its Uri to a table name through a UriMatcher built from the current authority, runs the matching
 * SQLiteDatabase call, logs it, and then notifies observers of the Uri so that client caches can
 * clear. Errors, including unknown Uris, are caught and logged rather than thrown past the try
 * block, so callers see null or -1 instead of an exception. Insert and update skip any
 * ContentValues whose key or json entry is empty.
 */
package com.tortafen.account.utility.Sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tortafen.account.utility.DebugHelper;

public class SettingsManagerContentProvider extends ContentProvider {
    public static String TAG = SettingsManagerContentProvider.class.getSimpleName();
    private static final String DBNAME = "sharedPreferences.db";
    private static final int VERSION = 1;

    /**
     * Table codes must stay distinct from each other and from UriMatcher.NO_MATCH (-1), which
     * getTableName turns into an empty table name.
     */
    private static final int CODE_PLUS_SERVICE = 1;
    private static final int CODE_NETWORK_LIMIT = 2;
    private static final int CODE_USER = 3;
    private MainDatabaseHelper mMainDataBaseHelper;

    /**
     * The matcher is rebuilt on every lookup from ContentProviderUri.getAuthority(), so a later
     * setAuthority is honoured. Only the exact authority/table path matches, so a Uri with an
     * appended id, such as the one insert returns, maps to no table.
     */
    static UriMatcher buildUriMatcher() {
        final String authority = ContentProviderUri.getAuthority();

        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        /** For uri **/
        matcher.addURI(authority, ContentProviderUri.Entry.TABLE_NAME_PLUS_SERVICE, CODE_PLUS_SERVICE);
        matcher.addURI(authority, ContentProviderUri.Entry.TABLE_NAME_NETWORK_LIMIT, CODE_NETWORK_LIMIT);
        matcher.addURI(authority, ContentProviderUri.Entry.TABLE_NAME_USER, CODE_USER);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // The helper opens or creates the database file only when a later getReadableDatabase or
        // getWritableDatabase call asks for it.
        mMainDataBaseHelper = new MainDatabaseHelper(getContext().getApplicationContext(), DBNAME, null, VERSION);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // The database is opened before the try block, so a failure to open it reaches the caller
        // instead of being logged.
        SQLiteDatabase db = mMainDataBaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String tableName = getTableName(uri);
            // An unknown Uri returns a null cursor without querying.
            if (TextUtils.isEmpty(tableName)) {
                return cursor;
            }

            // The cursor is not closed here; the caller owns it and must close it, as
            // SqliteHelper.query does in its finally block.
            cursor = db.query(
                    tableName,  // The table to query
                    projection,        // The array of columns to return (pass null to get all)
                    selection,         // The columns for the WHERE clause
                    selectionArgs,     // The values for the WHERE clause
                    null,              // don't group the rows
                    null,              // don't filter by row groups
                    sortOrder          // The sort order
            );
            DebugHelper.debugLog(TAG, "query, TableName:" + tableName + ", selection:" + selection);
        } catch (Exception e) {
            DebugHelper.crashlyticsLogException(e);
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        //We don't need type for content provider
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        SQLiteDatabase db = mMainDataBaseHelper.getWritableDatabase();
        Uri uriReturn = null;
        try {
            String tableName = getTableName(uri);
            if (TextUtils.isEmpty(tableName)) {
                throw new SQLException("Insert unknown uri: " + uri);
            }

            // Both casts require String values. A null ContentValues or a non-string entry raises
            // an exception that the catch turns into a null return.
            String jsonKey = (String) values.get(ContentProviderUri.Entry.COLUMN_NAME_KEY);
            String jsonValue = (String) values.get(ContentProviderUri.Entry.COLUMN_NAME_JSON);
            // An empty key or json entry returns null without inserting, and
            // SqliteHelper.insertOrUpdate reads that null as a failed insert.
            if (TextUtils.isEmpty(jsonKey) || TextUtils.isEmpty(jsonValue)) {
                return uriReturn;
            }

            long id = db.insert(
                    tableName,
                    null,
                    values);

            // Only row ids above zero count as success. The SQLException thrown otherwise is
            // caught below, so the caller simply receives null.
            if (id > 0) {
                uriReturn = ContentProviderUri.Entry.buildUri(tableName, id);
                DebugHelper.debugLog(TAG, "insert, TableName:" + tableName + ", key:" + jsonKey + ", result:" + jsonValue);
                // The change is announced on the row Uri (table Uri plus id). Observers registered
                // on the table Uri with notifyForDescendants set to true, as in SqliteHelper,
                // still receive it.
                getContext().getContentResolver().notifyChange(uriReturn, null);
            } else {
                throw new SQLException("Failed to insert row into " + uri);
            }
        } catch (Exception e) {
            DebugHelper.crashlyticsLogException(e);
        }


        return uriReturn;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase db = mMainDataBaseHelper.getWritableDatabase();
        // Starting at -1 lets an unknown Uri or a caught error be told apart from 0 rows deleted.
        int id = -1;
        try {
            String tableName = getTableName(uri);
            if (TextUtils.isEmpty(tableName)) {
                throw new SQLException("Delete unknown uri: " + uri);
            }
            id = db.delete(tableName, selection, selectionArgs);
            DebugHelper.debugLog(TAG, "delete, TableName:" + tableName + ", selection:" + selection);
            // Observers are notified even when no row matched the selection.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            DebugHelper.crashlyticsLogException(e);
        }

        return id;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase db = mMainDataBaseHelper.getWritableDatabase();
        int id = -1;
        try {
            String tableName = getTableName(uri);
            if (TextUtils.isEmpty(tableName)) {
                throw new SQLException("Update unknown uri: " + uri);
            }

            String jsonKey = (String) values.get(ContentProviderUri.Entry.COLUMN_NAME_KEY);
            String jsonValue = (String) values.get(ContentProviderUri.Entry.COLUMN_NAME_JSON);
            // An empty key or json entry returns -1 with no update. SqliteHelper.insertOrUpdate
            // inserts only when update returns exactly 0, so in this case it writes nothing.
            if (TextUtils.isEmpty(jsonKey) || TextUtils.isEmpty(jsonValue)) {
                return id;
            }

            // Every column in values is written, including the _ID that SqliteHelper fills with
            // the current time, so an update also replaces the row's _ID. The returned match count
            // of 0 is what makes the client fall back to insert.
            id = db.update(tableName, values, selection, selectionArgs);
            DebugHelper.debugLog(TAG, "update, TableName:" + tableName + ", selection:" + selection + ", result:" + jsonValue);
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            DebugHelper.crashlyticsLogException(e);
        }

        return id;
    }

    private String getTableName(Uri uri) {
        String tableName = "";
        // The default case leaves the empty string, which every caller treats as an unknown Uri.
        switch (buildUriMatcher().match(uri)) {
            case CODE_USER:
                tableName = ContentProviderUri.Entry.TABLE_NAME_USER;
                break;
            case CODE_PLUS_SERVICE:
                tableName = ContentProviderUri.Entry.TABLE_NAME_PLUS_SERVICE;
                break;
            case CODE_NETWORK_LIMIT:
                tableName = ContentProviderUri.Entry.TABLE_NAME_NETWORK_LIMIT;
                break;
            default:
                break;
        }
        return tableName;
    }
}
