/*
 * Loads the imei_jni native library at class initialization, logging failures, and exposes native
 * get_IMEI.
 */
package com.android.yecon;

import android.util.Log;

public class IMEI {
    static {
		try {
			System.loadLibrary("imei_jni");
		} catch (Exception e) {
			Log.e("GET_UUID", "" + e);
		} catch (UnsatisfiedLinkError e) {
			Log.e("GET_UUID", "" + e);
		}
    }
    
    public static native String get_IMEI();
}
