package com.tortafen.ad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tortafen.ad.util.LocationService;

class Util {
	// For debugging
	static final String TAG = "ADView";
	static final boolean DEBUG = false;

	// latid
	static double latid = 0;

	// longid
	static double longid = 0;

	/**
	 * Get the model of device.
	 * 
	 * @return
	 */
	static String getDeviceName() {

		return android.os.Build.MODEL;
	}

	/**
	 * get latitude.
	 * 
	 * @return
	 */
	public static String getLat(Context context) {
		String strLat = String.valueOf(LocationService
				.getLatitude(context));
		return strLat;
	}

	/**
	 * get longitude
	 * 
	 * @return
	 */
	public static String getLon(Context context) {
		String strLon = String.valueOf(LocationService
				.getLongitude(context));
		return strLon;
	}

	/**
	 * Get catogory type for what kind of AD to query
	 * @return ad catoary type TYPE_CATOGORY_DEFAULT
	 */
	public static int getCatogoryType() {
		return IAd.TYPE_CATOGORY_DEFAULT;
	}

	/**
	 * Get the platform type.
	 * 
	 * @return
	 */
	public static int getPlatformType() {
		return IAd.TYPE_PLATFORM_ANDROID;
	}

	/**
	 * Get the screen size that current device.
	 * 
	 * @param acitvity
	 * @return
	 */
	static String getScreenSize(Activity acitvity) {
		int height, width;
		DisplayMetrics metrics = new DisplayMetrics();
		acitvity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;

		return width + "x" + height;
	}

	/**
	 * Get device orientation
	 * 
	 * @param activity
	 * @return
	 */
	static int getDeviceOrientation(Activity activity) {
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)// Landscape
		{
			return IAd.TYPE_SCREEN_ORIENTATION_LAND;
		} else {
			return IAd.TYPE_SCREEN_ORIENTATION_PORT;
		}
	}

	/**
	 * Get the IMEI number for the device ID
	 * 
	 * @param context
	 * @return
	 */
	static String getDeviceID(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();

		if (imei == null)
			imei = "0";
		return imei;
	}

	/**
	 * Get the mobile network operator code, or "0" if unknown.
	 * 
	 * @param context
	 * @return
	 */
	static String getMobileOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String strName = "0";
		if (!tm.getNetworkOperator().equals("")) {
			strName = tm.getNetworkOperator();
		}

		return strName;
	}

	/**
	 * Get the device OS version.
	 * 
	 * @return
	 */
	static String getDeviceVersion() {
		String strOsVersion = android.os.Build.VERSION.RELEASE;

		return strOsVersion;
	}
	
	/**
	 * Get the last saved coordinate.
	 * 
	 * @return String of coordinate. Ex. "23.555,32.666";
	 */
	public static String getLocation(Context context) {
		double dLat = LocationService.getLatitude(context);
		double dLon = LocationService.getLongitude(context);
		return dLat + "," + dLon;
	}

}
