/*
 * Gates debug logging behind one process-wide flag that starts false, so log writes nothing until
 * setDeveloperModeEnabled(true) is called.
 */
package com.tortafen.lib.telematics.utility;

import android.util.Log;

public class DebugHelper {

    static String TAG = "DebugHelper";

    //false 不上Log版
    //true 開發上Log版
    private static boolean bDeveloperMode = false;

    public static boolean checkOpen(){
        return bDeveloperMode;
    }

    public static void log(String TAG, String message){
        // A null tag or message is dropped silently instead of being passed to Log.d.
        if(TAG == null || message == null || checkOpen() == false)
            return;
        Log.d(TAG, message);
    }

    public static void setDeveloperModeEnabled(boolean isEnabled) {
        bDeveloperMode = isEnabled;
    }

}
