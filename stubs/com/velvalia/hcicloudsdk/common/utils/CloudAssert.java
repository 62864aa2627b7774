// Stand-in for the HCI cloud speech SDK (absent): logs a failed assertion.
package com.velvalia.hcicloudsdk.common.utils;

import android.util.Log;

public class CloudAssert {
	public static void assertTrue(String tag, String msg, boolean condition) {
		if (!condition) {
			Log.e(tag, "assertion failed: " + msg);
		}
	}
}
