package com.tortafen.ui.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortafen.utility.SettingsManager;

/**
 * The last KMPT road list fetched from the server, kept as its raw JSON for the road and route
 * screens.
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

	public static String getRoadListOrDefault(Context context, String defaultRawData) {
		return preferences(context).getString(KEY_ROAD_LIST, defaultRawData);
	}
}
