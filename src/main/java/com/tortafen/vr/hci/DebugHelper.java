/*
 * Keeps process-wide static debug flags; debugLog writes to Android's debug log only when
 * developer mode has been switched on through setHciVoiceLibDeveloperMode and both tag and message
 * are non-null.
 */
package com.tortafen.vr.hci;

import android.util.Log;

public class DebugHelper {
	private static boolean bWriteASRLogtoSdcard = false;
	private static boolean bDeveloperMode = false;

	public static boolean checkOpen() {
		return bDeveloperMode;
	}

	public static void setHciVoiceLibDeveloperMode(boolean b) {
		bDeveloperMode = b;
	}

	public static boolean checkWriteToSdcard() {
		return bWriteASRLogtoSdcard;
	}

	public static void debugLog(String TAG, String msg) {
		if (TAG != null && msg != null && DebugHelper.checkOpen()) {
			Log.d(TAG, msg);
		}
	}
}
