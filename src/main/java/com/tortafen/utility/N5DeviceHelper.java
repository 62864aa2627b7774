/*
 * Holds only static state and declares no methods: private flags that start false, cached values
 * that start null or -1, integer codes naming product versions, and negative HAMI_ result codes.
 */
package com.tortafen.utility;

public class N5DeviceHelper {
	
	private static boolean bRegister = false;
	private static boolean bNaviPass = false;
	private static boolean bShowAd = false;
	public static final int VER_NORMAL = 0;
	public static final int VER_HAMIAPPS_STD = 2;
	public static final int VER_HAMIAPPS_PRO = 3;
	public static final int VER_MARKET_STD = 5;
	public static final int VER_MARKET_PRO = 6;
	public static final int VER_MIO_PAD = 8;
	public static final int VER_TWN_STD = 9;
	public static final int VER_TWN_PRO = 10;
	public static final int VER_SAMSUNG_PRO = 11;
	public static final int VER_SAMSUNG_PRO_NO_VR = 12;
	public static final int VER_XIAO_MI = 13;
	/**
	 * The HAMI_ codes are negative and far below every version code, so they cannot be mistaken
	 * for a version number.
	 */
	public static final int HAMI_NULL_DATA = -9999;
	public static final int HAMI_NEED_UPDADE = -9998;
	public static final int HAMI_FORMAT_ERROR = -10000;

	static int LENGTH_STRANDARD = 9;
	static int LENGTH_HAMI_STD = 10;

	private static String strWsStringResult;
	private static byte bWsResult;
	private static int current_version = -1;
	private static String current_name = null;
}
