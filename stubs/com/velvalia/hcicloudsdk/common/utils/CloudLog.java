// Stand-in for the HCI cloud speech SDK (absent): its log, written to android.util.Log.
package com.velvalia.hcicloudsdk.common.utils;

import android.util.Log;

public class CloudLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
