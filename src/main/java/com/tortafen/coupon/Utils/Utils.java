/*
 * Gathers static helpers in nested classes: network and SDK checks, XOR string coding with the
 * shared key, decoding of Base64 images scaled to the icon size, and device, screen, location and
 * operator facts as strings. GetScreenSize links these helpers to CouponWidget: its screen class
 * keys the KV_IMG_SIZE lookup used both there and in DecodeBitmapFromBase64Encode. Location
 * strings read what LocationService has stored, or its defaults.
 */
package com.tortafen.coupon.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tortafen.coupon.CouponWidget;
import com.tortafen.coupon.ICouponArgument;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class Utils {
	public final static int ANDROID_VERSION_2_20 = 8;
	private static HashMap<Integer, Integer> mSizeMap = new HashMap<Integer, Integer>();
	static final String TAG = "Utils";
	static {
		mSizeMap.put(240,  36);
		mSizeMap.put(320,  48);
		mSizeMap.put(480,  72);
		mSizeMap.put(600,  90);
		mSizeMap.put(540,  81);
		mSizeMap.put(768, 115);
		mSizeMap.put(0, 	115);
	}
	
	/**
	 * True only when an active network exists and reports connected; no active network gives
	 * false.
	 */
	public static boolean IsNetworkConnected(Activity activity) {
		ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
		Log.v(TAG, "Check Network work...");
		if ((nwInfo != null) && nwInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Parses the SDK level string; an unparsable value is logged and reported as 0.
	 */
	public static int GetSdkVersion() {
		int SDKVersion = 0;
		try {
		    SDKVersion = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SDKVersion;
	}
	
	public static class EncodeDecodeUtils {
		/**
		 * Byte i is XORed with key byte i % key length, so with a 4-byte key, byte 5 uses key byte
		 * 1; null input returns null.
		 */
		public static String encodeString(String str) {
			String rtnStr = null;
			
			if (str != null) {
				byte[] btSrc = str.getBytes();
				byte[] btKey = ICouponArgument.AJHF_DNLNVLDSPPDSFNLELKER.getBytes();
				byte[] btResult = btSrc.clone();
			
				int len_src = btSrc.length;
				int len_key = btKey.length;
				for(int i=0; i< len_src; i++)
				{
				    int keyIndex = i % len_key;
				    
				    btResult[i] = (byte) (btSrc[i] ^ btKey[keyIndex]);				    
				}
				
				try {
					rtnStr = new String(btResult, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			return rtnStr;			
		}
		
		/**
		 * Applies the same XOR as encodeString, which undoes it byte for byte, but builds the
		 * result by casting each byte straight to a char; null input throws NullPointerException.
		 */
		public static String decodeString(String str) {
			StringBuilder sb = new StringBuilder();
			byte[] btSrc = str.getBytes();
			byte[] btKey = ICouponArgument.AJHF_DNLNVLDSPPDSFNLELKER.getBytes();
			byte[] btResult = btSrc.clone();
			
			int len_src = btSrc.length;
			int len_key = btKey.length;
			for(int i=0; i< len_src; i++)
			{
			    int keyIndex = i % len_key;
			    
			    btResult[i] = (byte) (btSrc[i] ^ btKey[keyIndex]);
			    sb.append((char) btResult[i]);
			}
			
			String rtnStr = null;
			try {
				rtnStr = new String(btResult, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			return sb.toString();
		}
	}
	
	public static class BitmapUtils {	
		public static Bitmap DecodeBitmapFromBase64Encode(Activity mActivity, String encodeData) throws Base64DecoderException {
			Bitmap bmp;
			bmp = null;
			
			// Null or empty input skips decoding and returns null.
			if ( encodeData != null && encodeData.length() > 0 ) {
				try {
					// Init screen depend on image size
					int SCREEN_TYPE = SystemInfoUtils.GetScreenSize(mActivity);
					// Reading the map through CouponWidget does not run its static block, so
					// entries exist only after CouponWidget was initialized elsewhere; a missing
					// one unboxes to NullPointerException and yields null below.
					int IMG_SIZE = CouponWidget.KV_IMG_SIZE.get(SCREEN_TYPE);
					
					byte[] imageAsBytes = Base64.decode(encodeData.getBytes());
					// Scales to a square IMG_SIZE edge, e.g. 52 x 52 on a WVGA screen, ignoring
					// aspect ratio, with filtering off.
					bmp = Bitmap.createScaledBitmap(
					BitmapFactory.decodeByteArray(imageAsBytes, 0,
							imageAsBytes.length), IMG_SIZE, IMG_SIZE, false);					
				} catch (NullPointerException e) {
					bmp = null;
					e.printStackTrace();
				}
			}
			
			return bmp;
		}
	}
	
	public static class SystemInfoUtils {
		
		public static String getDeviceName() {
			return android.os.Build.MODEL;
		}
		
		public static String getDeviceID(Context context) {
			String imei;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	
			imei = tm.getDeviceId();
			if (imei == null)
				imei =   "0";
			return imei;
		}
		
		public static int getPlatformType() {
			return ICouponArgument.TYPE_PLATFORM_ANDROID;
		}
		
		public static String getDeviceVersion() {
			return android.os.Build.VERSION.RELEASE;
		}
		
		/**
		 * Returns the raw pixel size as text, e.g. "480x800"; GetScreenSize below returns a class
		 * code instead.
		 */
		public static String getScreenSize(Activity acitvity) {
			DisplayMetrics metrics = new DisplayMetrics();
			acitvity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			return metrics.widthPixels + "x" + metrics.heightPixels;
		}
		
		public static int GetScreenSize(Activity acitvity) {
			int SCREEN_PLUS;
			int SCREEN_TYPE;
			DisplayMetrics metrics = new DisplayMetrics();
			acitvity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Classes by width plus height, so orientation does not matter: 240x320 sums to 560
			// (QVGA), 320x480 to 800 (HVGA), 540x960 to 1500 (QHD), and 720x1280 to 2000, past
			// every bound, giving WXGA.
			SCREEN_PLUS = metrics.widthPixels + metrics.heightPixels;
			
			if (SCREEN_PLUS <= 560) {
				SCREEN_TYPE = ICouponArgument.SIZE_QVGA;
			} else if (SCREEN_PLUS <= 800) {
				SCREEN_TYPE = ICouponArgument.SIZE_HVGA;
			} else if (SCREEN_PLUS <= 1334) {
				SCREEN_TYPE = ICouponArgument.SIZE_WVGA;
			} else if (SCREEN_PLUS <= 1500) {
				SCREEN_TYPE = ICouponArgument.SIZE_QHD;
			} else if (SCREEN_PLUS <= 1624) {
				SCREEN_TYPE = ICouponArgument.SIZE_HD;
			} else /* default & unknow*/ {
				SCREEN_TYPE = ICouponArgument.SIZE_WXGA;
			}
			
			return SCREEN_TYPE;
		}
		
		/**
		 * Joins the stored coordinates as "lat,lon", using LocationService's defaults when none
		 * were saved.
		 */
		public static String getLocation(Context context) {
			double lat, lon;
			lat	= LocationService.getLatitude(context);
			lon	= LocationService.getLongitude(context);
			return lat + "," + lon;
		}
		
		public static String getLon(Context ctx) {
			return String.valueOf(LocationService.getLongitude(ctx));
		}
		
		public static String getLat(Context ctx) {
			return String.valueOf(LocationService.getLatitude(ctx));
		}
		
		public static String getMobileOperatorName(Context context) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	
			// An empty operator code becomes "0".
			return tm.getNetworkOperator().equals("")? "0" : tm.getNetworkOperator();
		}
		
		static double longid, latid;
	}
}
