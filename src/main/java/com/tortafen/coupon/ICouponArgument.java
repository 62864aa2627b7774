/*
 * Holds the coupon library's shared constants: service addresses and actions, debug switches,
 * screen classes with icon sizes, display timing, and integer codes for platforms, categories,
 * location sources and actions. Interface fields are implicitly public, static and final, so
 * CouponWidget and Utils read them as plain constants.
 */
package com.tortafen.coupon;

import android.widget.LinearLayout;

import com.tortafen.coupon.model.ServiceModel;

import java.util.HashMap;

public interface ICouponArgument {

	/**
	 * Key bytes that Utils.EncodeDecodeUtils XORs over strings, repeating the key as often as
	 * needed.
	 */
	public static final String AJHF_DNLNVLDSPPDSFNLELKER = "YOUR_XOR_KEY";
	public static final String LKJDSFSL2323K = "653";
	
	public static final String DEFAULT_APP_ID_NAME = "0";
		
    public int RELEASE_DATE	= 20120730;		// yyyyMMdd 

    /**
     * These switches are compile-time constants, so changing one needs a rebuild of every class
     * that reads it.
     */
    public boolean DEBUG_SHOW_LOG 		= false;
    public boolean DEBUG_FAKE_RESULT	= false;
    public boolean DEBUG_FILENAME		= false;
    public boolean DEBUG_NO_LOC 		= false;
    public boolean DEBUG 				= false;
    public boolean DEBUG_HINT 			= false;
    public boolean DEBUG_ENCODE_DECODE 	= false;
    
	public static final String URL_BASE = "http://www.coupon.example/ws_coupon/coupon.ashx?action=";
    public static final String URL_GET_COUPON_CONTEXT = URL_BASE; 
    public static final String URL_GET_COUPON_SITE_LINK = "http://www.coupon.example/ws_coupon/CouponSite/";
    
	public static final ServiceModel SM_VERIFY_CODE = new ServiceModel("GetAppVerifyCode", "AppVerifyCode", "AppVerifyCode"); 
	public static final ServiceModel SM_COUPON_DATA = new ServiceModel("GetCouponData", "couponData", "couponData");
	public static final ServiceModel SM_NEAR_POC = new ServiceModel("GetNearUkListByCouponID", "pocData", "NearUkList");
	
    public static final int VERSION = 1;

	/**
	 * Delay in milliseconds before CouponWidget's hideRunnable runs, 7 * 1000 = 7000.
	 */
	public int LAYOUT_SHOWUP_TIME = 7 * 1000;
	public int LAYOUT_DURATION_TIME = 300;
	
	public static final long CHECK_COUPON_TIMER_TASK_TIME = 5 * 60 * 1000; // 5 Min 
	
	/**
	 * Screen classes produced by Utils.SystemInfoUtils.GetScreenSize; 3 is skipped, and
	 * SIZE_UNKNOW is never returned by it.
	 */
	final int SIZE_UNKNOW	= 0;
	final int SIZE_QVGA		= 1;
	final int SIZE_HVGA		= 2;
	final int SIZE_WVGA		= 4;
	final int SIZE_QHD		= 5;
	final int SIZE_HD		= 6;
	final int SIZE_WXGA		= 7;
	
	/**
	 * The reference is final but the map is mutable and shared; only CouponWidget's static block
	 * fills it, so lookups find entries only after CouponWidget has been initialized.
	 */
	public HashMap<Integer, Integer> KV_IMG_SIZE = new HashMap<Integer, Integer>();
		
	final int IMG_ID = 0x700000;
	final int TEXT_SP_SIZE = 20;
	/**
	 * Used as the marquee repeat count, so the text scrolls 99 times.
	 */
	public static final int TEXT_REPEAT_LIMIT_FOREVER = 99;
	
	/**
	 * One instance shared by every implementer, so changing its fields affects them all.
	 */
	final LinearLayout.LayoutParams LAYOUTPARAMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	public final static int MAX_LOC_DIST_BY_M = 300;
	public final static int LOC_CONV = 1000000;

	public static final int TYPE_SCREEN_ORIENTATION_PORT	= 1; 
	public static final int TYPE_SCREEN_ORIENTATION_LAND	= 2;
	
	public static final int TYPE_BOOLEAN_FALSE				= 0;
	public static final int TYPE_BOOLEAN_TRUE				= 1;

	/**
	 * Android's code 2 is what Utils.SystemInfoUtils.getPlatformType returns.
	 */
	public final int TYPE_PLATFORM_ANDROID 	= 2;
	public final int TYPE_PLATFORM_IPHONE 	= 1;
	public final int TYPE_PLATFORM_WP7	   	= 3;

	public final int TYPE_APP_SOURCE_APPLE_APP_STORE 	= 0;
	public final int TYPE_APP_SOURCE_ANDROID_MARKET 	= 1;
	public final int TYPE_APP_SOURCE_HAMI_APPS 			= 2;
	
	public final int TYPE_CATOGORY_FOOD 					= 100;
	public final int TYPE_CATOGORY_DRINK 					= 200;
	public final int TYPE_CATOGORY_DEFAULT 					= 0;
	
	public final int TYPE_LOCATION_SRC_UKNOW				= 0;
	public final int TYPE_LOCATION_SRC_WIFI					= 1;
	public final int TYPE_LOCATION_SRC_3G					= 2;
	public final int TYPE_LOCATION_SRC_GPS					= 3;
	
	public final int TYPE_ACTION_MODE_WEBSITE				= 0;
	public final int TYPE_ACTION_MODE_PHONECALL				= 1;
	public final int TYPE_ACTION_MODE_GOOGLE_SHOWMAP		= 2;
	public final int TYPE_ACTION_MODE_GOOGLE_NAVI			= 3;
	
	public final String FAKE_COUPON_DATA_ARRAY = "";					
	
	public static final int CONNECT_TIMEOUT		= 8000;
	public static final int READ_TIMEOUT		= 8000;

}
