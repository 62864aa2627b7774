// Stand-in for the HCI speech SDK seed's debug log (absent), written to android.util.Log.
package com.velvalia.util.debug;

import android.util.Log;

public class JTLog {
	private static boolean sEnabled = true;

	public static void config(int level, boolean enabled, String tag) {
		sEnabled = enabled;
	}

	public static void d(String tag, String msg) {
		if (sEnabled) Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (sEnabled) Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (sEnabled) Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (sEnabled) Log.v(tag, msg);
	}
}
