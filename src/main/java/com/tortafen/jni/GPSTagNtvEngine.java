/*
 * Wraps two native calls in GeoBotNtvEngine: one takes source and destination paths with a
 * LocationInfo and returns a status, and the other returns a PhotoAttribute for a file. A load
 * failure is only logged, so later calls throw UnsatisfiedLinkError.
 */
package com.tortafen.jni;

import android.util.Log;

public class GPSTagNtvEngine {

	static {

		try {
			Log.i("JNI", "loading GeoBotNtvEngine");
			System.loadLibrary("GeoBotNtvEngine");
		} catch (UnsatisfiedLinkError ule) {
			Log.e("JNI", "Error: can't load libGeoBotNtvEngine.so");
		}

	}

	public GPSTagNtvEngine() {
	}

	// return 0 : write success
	public static native int WriteGPSInfo(String strSrcFile, String strDesFile,
			LocationInfo sLocationInfo);

	public static native PhotoAttribute GetPhotoAttribute(String strSrcFile,
			boolean iVer2);

	/**
	 * Compare WriteGPSInfo's result with this value; any other value means the write did not
	 * succeed.
	 */
	public static final int GPS_WRITE_SUCCESS = 0;

}
