// Stand-in for the push server's calls (token registration, receive/click logs): logs them locally only.
package com.tortafen.api.ad;

import android.content.Context;
import android.util.Log;

/**
 * Each call only writes a debug log line; the context and pushServerUrl go unused.
 */
public class GcmManager {

	static final String TAG = "GcmManager";

	public static void sendPushClickLogTask(Context context, String pushId, double lat, double lon, String memId) {
		Log.d(TAG, "push click " + pushId + " " + lat + "," + lon + " " + memId);
	}

	public static void sendPushReceiveLogTask(Context context, String pushId, double lat, double lon, String memId) {
		Log.d(TAG, "push receive " + pushId + " " + lat + "," + lon + " " + memId);
	}

	public static void registerToken(Context context, String pushServerUrl, String deviceId, String token) {
		Log.d(TAG, "push token " + deviceId + " " + token);
	}
}
