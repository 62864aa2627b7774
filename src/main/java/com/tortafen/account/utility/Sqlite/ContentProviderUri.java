package com.tortafen.account.utility.Sqlite;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.tortafen.account.utility.SettingsManager;

public class ContentProviderUri {
    // The authority is the symbolic name for your provider
    // To avoid conflicts with other providers, you should use
    // Internet domain ownership (in reverse) as the basis of your provider
    // authority.
    protected static final String CONTENT_AUTHORITY = "com.android.launcher.tortafen";
    // The content URI for the top-level
    // authority.
    protected static Uri BASE_CONTENT_URI = Uri.parse("content://"
            + CONTENT_AUTHORITY);

    /**
     * This is read each time a URI or the provider's matcher is built. A change through
     * setAuthority only affects URIs built after it.
     */
    protected static String mAuthority = "com.android.launcher.tortafen";

    public static String getAuthority() {
        return mAuthority;
    }

    public static void setAuthority(String mAuthority) {
        ContentProviderUri.mAuthority = mAuthority;
    }

    /**
     * Rebuilds BASE_CONTENT_URI from the current authority on every call, overwriting the value
     * set when the class loaded.
     */
    private static Uri getBaseContentUri() {
        BASE_CONTENT_URI = Uri.parse("content://" + getAuthority());
        return BASE_CONTENT_URI;
    }

    /* Inner class to define the table contents */
    public static final class Entry implements BaseColumns {
        public static final String TABLE_NAME_USER = "userinfo_settings";
        public static final String TABLE_NAME_PLUS_SERVICE = "PLUS_SERVICE_SETTINGS";
        public static final String TABLE_NAME_NETWORK_LIMIT = SettingsManager.NetworkLimit.PREFS_NAME_NETWORK_LIMIT;

        public static final String COLUMN_NAME_KEY = "key";
        public static final String COLUMN_NAME_JSON = "json";

        public static Uri buildUri(String tableName) {
            return getBaseContentUri().buildUpon().appendPath(tableName).build();
        }

        /**
         * withAppendedId adds the id as a last path segment. For example, userinfo_settings with
         * id 42 ends in /userinfo_settings/42.
         */
        public static Uri buildUri(String tableName, long id) {
            return ContentUris.withAppendedId(buildUri(tableName), id);
        }
    }
}
