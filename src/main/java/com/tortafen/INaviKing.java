/*
 * Collects shared constants for the navigation app: dialog and screen identifiers, timing values,
 * API-level numbers, handler message codes, status bar slots, a default layout and the trial
 * period. Interface fields are implicitly public static final, so implementers and callers read
 * them directly.
 */
package com.tortafen;

import android.widget.FrameLayout;

public interface INaviKing {
	
	public final static String TAG = "NaviKing";
	public final static int PROGRESS_DIALOG = 0;
	public static final int MESSAGE_DIALOG = 1;
	/**
	 * These screen codes reuse 0 and 1 from the dialog codes above, so the two sets must not be
	 * mixed in one switch.
	 */
	public final static int SHOWHOME = 0;
	public final static int SHOWGPSDIALOG = 1;
	public final static int SHOWDECLARE = 2;
	public final static int SHOWREGISTER = 3;
	/**
	 * Both times are in milliseconds; SHOWGPSTIME is 4000 ms.
	 */
	public final static long SPLASHTIME = 1000;
	public final static long SHOWGPSTIME = 1000 * 4;
	public static final boolean CAR_NAVI = false;
    public static final boolean PND_NAVI = false;
    public static final String HAS_EXTRA_SMS  = "isSMS";
    public static final String HAS_EXTRA_APK_CALLER  = "isapkCaller";
    public static final int SERVICE_SMS = 0;
    public static final int SERVICE_APK_CALLER = 1;
    public static final int SERVICE_HAMI_EXPIRE = 2;
    //android API level
    public final static int ANDROID_VERSION_1_05 = 3;
    public final static int ANDROID_VERSION_1_06 = 4;
    public final static int ANDROID_VERSION_2_00 = 5;
    public final static int ANDROID_VERSION_2_01 = 6;
    public final static int ANDROID_VERSION_2_10 = 7;
    public final static int ANDROID_VERSION_2_20 = 8;
    public final static int ANDROID_VERSION_2_30 = 9;
    public final static int ANDROID_VERSION_2_33 = 10;
    /**
     * Shares API level 10 with ANDROID_VERSION_2_33, so level comparisons cannot tell the two
     * apart.
     */
    public final static int ANDROID_VERSION_2_34 = 10;
    public final static int ANDROID_VERSION_3_00 = 11;
    public final static int ANDROID_VERSION_3_10 = 12; //android honeycomb 3.1
    public final static int ANDROID_VERSION_3_20 = 13;
    public final static int ANDROID_VERSION_4_00 = 14; //android Ice Cream Sandwich 4.0
    public final static int ANDROID_VERSION_4_03 = 15; //android Ice Cream Sandwich 4.0.3

    /**
     * Same API level as ANDROID_VERSION_2_00.
     */
    public final static int BLUETOOTH_SDK_VERSION = 5; //android 2.0
    public final static int REQUEST_ENABLE_BT = 999; 
    public final static int MAP_NEW_CITY_DB_VERSION = 20100122;
    
    //max number of items in a list result
    public final static int MAX_LIST_RESULT_LIMIT = 70;
    
	//constants for status bar setting
	public final static int STATUS_BAR_LATEST_LOCATION = 0;
	public final static int STATUS_BAR_GPS = 1;
	public final static int STATUS_BAR_3G = 2;
	
    //message for handler
    public final static int MSG_NAVI_ARRIVE_WAYPOINTS = 1;
    public final static int MSG_NAVI_SHOW_ROUTE_PATH = 2;
    public final static int MSG_NAVI_ROUTE_RESULT = 3;
    public final static int MSG_NAVI_START_ROUTING_CALCULATE = 4;
    public final static int MSG_NAVI_UPDATE_STEPINFO = 5;
    public final static int MSG_NAVI_ARRIVE_DESTINATION = 6;
    public final static int MSG_NAVI_SHOW_GPS_STATUS = 7;
    public final static int MSG_NAVI_SHOW_OPTIONS = 8;
    public final static int MSG_NAVI_VIEW_MODE = 9;
    public final static int MSG_NAVI_PAN_MAP = 10;
    
    public final static int MSG_MAP_HISTORY_LOCATION = 20;
    public final static int MSG_MAP_REQUEST_WEATHER = 21;
    public final static int MSG_MAP_ROADNAME = 22;
    public final static int MSG_MAP_NOWROADADDRNO = 23;
    public final static int MSG_MAP_READY = 24;
    public final static int MSG_MAP_REGION = 25;
    public final static int MSG_MAP_SEL_OBJECT = 26;
    public final static int MSG_MAP_WEATHER_UPDATED = 27;
    
    public final static int MSG_CURRENT_POSITION_UPDATED = 30;
    public final static int MSG_LOCATION_GPS_FIXED = 31;
    public final static int MSG_UPDATE_STATUS_BAR = 32;
    public final static int MSG_CLOSE_NAVIKING = 33;
    public static final int MSG_SHOW_TOAST = 34;
    
    // build layout param
    static FrameLayout.LayoutParams DEF_FRAME_LAYOUTPARAMS = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    
    public final static String COUPON_APP_ID = "A00000001";
    
    //Default Trial Period is 30 days 
    public final static int DEFAULT_TRIAL_PERIOD_DAYS = 30;  
	/**
	 * Computed as a long because 30 days is 2,592,000,000 ms, above the int limit of
	 * 2,147,483,647; the 1000L keeps the product from overflowing.
	 */
	public final static long DEFAULT_TRIAL_PERIOD = 1000L * 60 * 60 * 24 * DEFAULT_TRIAL_PERIOD_DAYS; 
}
