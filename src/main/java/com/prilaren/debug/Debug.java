/*
 * Static pass-throughs to android.util.Log, one for each of the debug, info, warning and error
 * levels, each taking a tag and a message; the second e also logs a throwable with its stack
 * trace.
 */
package com.prilaren.debug;

import android.util.Log;

/**
 * Voice-engine log, written to android.util.Log.
 */
public class Debug {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
