package com.tortafen.ui.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortafen.utility.SettingsManager;

/**
 * The last KMPT road list and route data fetched from the server, kept as their raw JSON for the
 * road and route screens.
 */
public class KmptCacheStore {

	private static final String KEY_ROAD_LIST = "kmpt_road_list";

	private static SharedPreferences preferences(Context context) {
		return SettingsManager.getSharedPreferences(context, SettingsManager.PREFS_NAME_COMMON);
	}

	public static void saveRoadList(Context context, String rawData) {
		preferences(context).edit().putString(KEY_ROAD_LIST, rawData).commit();
	}

	public static String getRoadList(Context context) {
		return preferences(context).getString(KEY_ROAD_LIST, null);
	}

	/** The route data of one road, kept per road id. */
	public static void saveRouteData(Context context, int roadId, String rawData) {
		preferences(context).edit().putString(KEY_ROAD_LIST + "_route_" + roadId, rawData).commit();
	}

	public static String getRouteData(Context context, int roadId) {
		return preferences(context).getString(KEY_ROAD_LIST + "_route_" + roadId, null);
	}

	public static String getRoadListOrDefault(Context context, String defaultRawData) {
		return preferences(context).getString(KEY_ROAD_LIST, defaultRawData);
	}
}
