package com.tortafen.ui.navi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tortafen.navi.jni.CitusApi;
import com.tortafen.model.navi.TripPanel;

/**
 * What the map screen keeps between runs: the zoom of each view mode, the remain-info type
 * shown in its panel, and whether the three-finger swipe is on.
 */
public class MapViewPrefs {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The zoom stored for a view mode; -1 when it was reset or never set. */
    public static int getZoom(Context context, int viewMode) {
        return preferences(context).getInt("map_zoom_" + viewMode, -1);
    }

    /** Stores the zoom of a view mode and, when it is a real zoom (above 0), sets it on the map. */
    public static void setZoom(Context context, int zoom, int viewMode) {
        preferences(context).edit().putInt("map_zoom_" + viewMode, zoom).apply();
        if (zoom > 0) {
            CitusApi.Map.setZf(zoom);
        }
    }

    public static int getRemainType(Context context) {
        return preferences(context).getInt("map_remain_type", TripPanel.ARRIVAL_TIME);
    }

    public static void setRemainType(Context context, int remainType) {
        preferences(context).edit().putInt("map_remain_type", remainType).apply();
    }

    /** A build that turns on the three-finger swipe on the map sets this flag. */
    public static boolean isThreeFingerEnabled(Context context) {
        return preferences(context).getBoolean("feature_three_finger", false);
    }
}
