/*
 * Client side of the settings provider: stores and reads JSON strings by key in its three tables
 * through the ContentResolver, with one static in-memory HashMap per table in front. query answers
 * from the cache first, otherwise reads the provider and caches the result, including an empty
 * string when no row exists. insertOrUpdate writes through the provider and then puts the new
 * value in the cache. Until registerContentObserver has run, changes reported by the provider do
 * not clear these caches; clearCache empties all three directly.
 */
package com.tortafen.account.utility.Sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.tortafen.api.utility.UtilityApi;

import java.util.HashMap;

public class SqliteHelper {
    public static String TAG = SqliteHelper.class.getSimpleName();

    //User cache
    static HashMap<String, String> mHashMapCacheUser = new HashMap<>();
    //PlusService cache
    static HashMap<String, String> mHashMapCachePlusService = new HashMap<>();
    //Data Flow cache
    static HashMap<String, String> mHashMapCacheNetworkLimit = new HashMap<>();

    public static String boolean2String(boolean booleanValue) {
        return booleanValue ? "1" : "0";
    }

    /**
     * Gives true only when the string is "1" and passes UtilityApi.checkStringNotEmpty; "0",
     * "true" or any other value gives false.
     */
    public static boolean string2Boolean(String stringValue) {
        return UtilityApi.checkStringNotEmpty(stringValue) ? stringValue.equals("1") : false;
    }

    /**
     * Each observer is built with new Handler(), so this must run on a thread with a Looper, and
     * onChange is delivered on that thread. With notifyForDescendants set to true, row Uris such
     * as those announced after an insert also reach these observers.
     */
    public static void registerContentObserver(Context context) {
        //Clear cache and make its size equal 0.
        context.getContentResolver().registerContentObserver(ContentProviderUri.Entry.buildUri(ContentProviderUri.Entry.TABLE_NAME_USER), true, new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // onChange carries no Uri or key, so the whole table cache is dropped and later
                // lookups reload from the provider.
                mHashMapCacheUser.clear();
            }
        });

        context.getContentResolver().registerContentObserver(ContentProviderUri.Entry.buildUri(ContentProviderUri.Entry.TABLE_NAME_PLUS_SERVICE), true, new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                mHashMapCachePlusService.clear();
            }
        });

        context.getContentResolver().registerContentObserver(ContentProviderUri.Entry.buildUri(ContentProviderUri.Entry.TABLE_NAME_NETWORK_LIMIT), true, new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                mHashMapCacheNetworkLimit.clear();
            }
        });
    }

    /**
     * insertOrUpdate json String
     *
     * @param context    context use to get contentResolver
     * @param tableName  table use to insertOrUpdate or update
     * @param whereKey   key use to as where of sql
     * @param jsonString json string to insertOrUpdate or update
     */
    public static void insertOrUpdate(Context context, String tableName, String whereKey, String jsonString) {
        ContentValues contentValues = new ContentValues();
        // _ID is set to the current time on every write, so both the insert path and the update
        // path write a new _ID.
        contentValues.put(BaseColumns._ID, System.currentTimeMillis());
        contentValues.put(ContentProviderUri.Entry.COLUMN_NAME_KEY, whereKey);
        contentValues.put(ContentProviderUri.Entry.COLUMN_NAME_JSON, jsonString);
        try {
            // isDataExists goes through query, so it may answer from the cache; a cached "" sends
            // the call to the insert branch without reading the provider.
            if (isDataExists(context, tableName, whereKey)) {
//              Update success: 1 row
//              Update failed: -1 row
                int rows = update(context, tableName, contentValues);
                // A count of 0 means no row matched although the key was found, for example when
                // the cache held a key another writer has since deleted, so the row is inserted
                // instead. -1 (empty key/json, unknown table or error) writes nothing and leaves
                // the cache unchanged.
                if (rows > 0) {
                    updateCache(tableName, whereKey, jsonString);
                } else if (rows == 0 && insert(context, tableName, contentValues) != null) {
                    updateCache(tableName, whereKey, jsonString);
                }
            } else {
//              insertOrUpdate success: id
//              insertOrUpdate failed: null
                if (insert(context, tableName, contentValues) != null) {
                    updateCache(tableName, whereKey, jsonString);
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed, so the caller gets no sign that the write failed.
            e.printStackTrace();
        }
    }

    @Nullable
    private static String queryFromCache(String tableName, String key) {
        // An unknown table gives a null cache, which counts as a miss; updateCache ignores such
        // tables, so they are never cached.
        HashMap<String, String> cache = null;
        if (ContentProviderUri.Entry.TABLE_NAME_USER.equals(tableName)) {
            cache = mHashMapCacheUser;
        } else if (ContentProviderUri.Entry.TABLE_NAME_PLUS_SERVICE.equals(tableName)) {
            cache = mHashMapCachePlusService;
        } else if (ContentProviderUri.Entry.TABLE_NAME_NETWORK_LIMIT.equals(tableName)) {
            cache = mHashMapCacheNetworkLimit;
        }
        return cache != null ? cache.get(key) : null;
    }

    public static void updateCache(String tableName, String key, String jsonStr) {
        // tableName.equals throws a NullPointerException for a null table name, whereas
        // queryFromCache compares from the constant side.
        if (tableName.equals(ContentProviderUri.Entry.TABLE_NAME_USER)) {
            if (mHashMapCacheUser != null) {
                mHashMapCacheUser.put(key, jsonStr);
            }
        } else if (tableName.equals(ContentProviderUri.Entry.TABLE_NAME_PLUS_SERVICE)) {
            if (mHashMapCachePlusService != null) {
                mHashMapCachePlusService.put(key, jsonStr);
            }
        } else if (tableName.equals(ContentProviderUri.Entry.TABLE_NAME_NETWORK_LIMIT)) {
            if (mHashMapCacheNetworkLimit != null) {
                mHashMapCacheNetworkLimit.put(key, jsonStr);
            }
        }
    }

    public static String query(Context context, String tableName, String key) {
        String jsonStr = queryFromCache(tableName, key);
        // A cached "" is also returned here, so a recorded miss is not retried until the cache is
        // cleared or updated.
        if (jsonStr != null) {
            return jsonStr;
        }

        String[] projection = {
                ContentProviderUri.Entry.COLUMN_NAME_JSON
        };
        String selection = ContentProviderUri.Entry.COLUMN_NAME_KEY + " = ?";
        String[] selectionArgs = {key};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContentProviderUri.Entry.buildUri(tableName),
                    projection,
                    selection,
                    selectionArgs,
                    null);

            // Only the first row is read if several share the key. A null cursor, returned by the
            // provider for an unknown table, takes the miss branch.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                jsonStr = cursor.getString(0);
                updateCache(tableName, key, jsonStr);
                Log.d(TAG, "query, TableName:" + tableName + ", key:" + key + ", jsonStr:" + jsonStr);
            } else {
                jsonStr = "";
                // Caching "" makes repeat lookups skip the provider until an observer, clearCache
                // or updateCache replaces the entry.
                updateCache(tableName, key, jsonStr);
                Log.e(TAG, "query failed, TableName:" + tableName + ", key:" + key);
            }
        } catch (Exception e) {
            // On an exception the "" is not cached, so the next call tries the provider again.
            jsonStr = "";
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return jsonStr;
    }

    public static void clearCache() {
        if (mHashMapCacheUser != null) {
            mHashMapCacheUser.clear();
        }
        if (mHashMapCacheNetworkLimit != null) {
            mHashMapCacheNetworkLimit.clear();
        }
        if (mHashMapCachePlusService != null) {
            mHashMapCachePlusService.clear();
        }
    }

    public static boolean isDataExists(Context context, String tableName, String key) throws Exception {
        String jsonStr = SqliteHelper.query(context, tableName, key);
        // An empty string means absent, and the provider never stores empty json, so only a stored
        // row reads as present.
        return !TextUtils.isEmpty(jsonStr);
    }

    public static int delete(Context context, String tableName, @Nullable String selection, @Nullable String[] selectionArgs) {
        // The cache is not touched here; it is cleared only when the provider's notifyChange
        // reaches a registered observer.
        return context.getContentResolver().delete(ContentProviderUri.Entry.buildUri(tableName), selection, selectionArgs);
    }

    private static Uri insert(Context context, String tableName, ContentValues contentValues) {
        return context.getContentResolver().insert(ContentProviderUri.Entry.buildUri(tableName), contentValues);
    }

    private static int update(Context context, String tableName, ContentValues contentValues) {
        //        Update Success: 1
        //        Update Failed: -1
        String key = (String) contentValues.get(ContentProviderUri.Entry.COLUMN_NAME_KEY);
        // The key is read back from the ContentValues built by insertOrUpdate, and every row with
        // that key is updated.
        String selection = ContentProviderUri.Entry.COLUMN_NAME_KEY + " = ?";
        String[] selectionArgs = {key};
        return context.getContentResolver().update(
                ContentProviderUri.Entry.buildUri(tableName),
                contentValues,
                selection,
                selectionArgs);
    }
}
