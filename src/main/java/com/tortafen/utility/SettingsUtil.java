package com.tortafen.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's start-at-boot setting and the flags the map data download leaves behind.
 */
public class SettingsUtil {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isBootStartEnabled(Context context) {
        return preferences(context).getBoolean("boot_start", false);
    }

    public static class CategorySettings {

        /** Category 7's data is in place and may be used. */
        public static void setCategoryEnabled(Context context, boolean enabled) {
            preferences(context).edit().putBoolean("category_enabled", enabled).commit();
        }

        /** New map data (category 0) was downloaded over existing data; the app restarts to use it. */
        public static void setCategoryFlag(Context context, boolean downloaded) {
            preferences(context).edit().putBoolean("db_downloaded", downloaded).commit();
        }

        public static boolean isDbDownloaded(Context context) {
            return preferences(context).getBoolean("db_downloaded", false);
        }
    }

    public static class MapSettings {

        public static void setMapFlag(Context context, boolean flag) {
            preferences(context).edit().putBoolean("map_flag", flag).commit();
        }
    }
}
