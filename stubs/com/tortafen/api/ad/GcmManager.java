// Stand-in for the push server's receive/click log calls (the maker's push service): logs them locally only.
package com.tortafen.api.ad;

import android.content.Context;
import android.util.Log;

public class GcmManager {

	static final String TAG = "GcmManager";

	public static void sendPushClickLogTask(Context context, String pushId, double lat, double lon, String memId) {
		Log.d(TAG, "push click " + pushId + " " + lat + "," + lon + " " + memId);
	}

	public static void sendPushReceiveLogTask(Context context, String pushId, double lat, double lon, String memId) {
		Log.d(TAG, "push receive " + pushId + " " + lat + "," + lon + " " + memId);
	}
}
