/*
 * Gates debug logging and debug toasts behind DebugHelper.checkOpen() and per-feature boolean
 * flags. logD and toast act only when their flag is true, debugging is open, and the required
 * arguments are non-null.
 */
package com.tortafen.utility;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class DebugLog {
	
	/**
	 * Each flag is initialised as checkOpen() && false, so it starts false regardless of debug
	 * mode; a feature's output needs its flag set to true.
	 */
	public static boolean VR = DebugHelper.checkOpen() && false;
	public static boolean VR_DATA = DebugHelper.checkOpen() && false;
	public static boolean MARKET_BILLING_N5 = DebugHelper.checkOpen() && false;
	public static boolean HISTORY = DebugHelper.checkOpen() && false;
	public static boolean TRIP_HISTORY = DebugHelper.checkOpen() && false;
	public static boolean MATSU_LICENSE = DebugHelper.checkOpen() && false;
	
	public static boolean OPENING_ACTIVITY = DebugHelper.checkOpen() && false;
	public static boolean CALCULATE_DRIVE_DISTANCE = DebugHelper.checkOpen() && false;
	public static boolean OFFICIAL_N5 = DebugHelper.checkOpen() && false;
	public static boolean N3_DATA_DIRECTORY_HELPER = DebugHelper.checkOpen() && false;
	public static boolean NAVIKING_TRACKING = DebugHelper.checkOpen() && false;
	public static boolean CHT_4GPASS = DebugHelper.checkOpen() && false;
	public static boolean MY_LOCATION_MANAGER = DebugHelper.checkOpen() && false;
	public static boolean FAVORITE = DebugHelper.checkOpen() && false;
	public static boolean RECORD_GPS_LOG = DebugHelper.checkOpen() && false;
	public static boolean DOWNLOAD_SERVICE = DebugHelper.checkOpen() && false;
	public static boolean PARKING = DebugHelper.checkOpen() && false;
	public static boolean GAS_STATIONS = DebugHelper.checkOpen() && false;
	public static boolean OIL_PRICE = DebugHelper.checkOpen() && false;
	public static boolean PERMISSION = DebugHelper.checkOpen() && false;
	
	public static void logD(boolean Debug, String TAG, String message)
	{
		// Checks nulls first so Log.d never receives a null tag or message; the debug state is
		// read again on every call.
		if((TAG != null && message != null && DebugHelper.checkOpen()) && Debug)
		{
			Log.d(TAG, message);
		}
		
	}
	
	public static void toast(Context ctx, boolean Debug, String message)
	{
		if((ctx != null && message != null && DebugHelper.checkOpen()) && Debug)
		{
			// The prefix marks the toast as debug output.
			showToast(ctx, "[Debug] " + message);
		}
	}
	
	private static void showToast(Context ctx, String message)
	{
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}
}
