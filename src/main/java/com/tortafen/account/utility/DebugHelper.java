package com.tortafen.account.utility;

import android.util.Log;

/** Debug switches of the account library. */
public class DebugHelper {

    /** Sends the account requests to the test service instead of the live one. */
    public static final boolean IS_USE_WIFI_TEST_SERVICE = false;

    private static boolean bDebugOpen = false;

    public static boolean checkOpen() {
        return bDebugOpen;
    }

    public static void debugLog(String tag, String msg) {
        if (checkOpen()) {
            Log.d(tag, msg);
        }
    }

    /** Without a crash reporter, a caught exception is logged. */
    public static void crashlyticsLogException(Exception e) {
        Log.e("AccountSystem", "caught exception", e);
    }
}
