/*
 * Writes a debug log line under the RecogTime tag through DebugHelper, prefixed with the current
 * time as "MMM dd,yyyy HH:mm:ss". The month abbreviation follows the default locale.
 */
package com.tortafen.vr.velvalia_kw;

import com.tortafen.vr.hci.DebugHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {

    static final String TAG = "RecogTime";

    public static void logRecogTime(String sContent){

        long currentTime = System.currentTimeMillis();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss");
        String date = sDateFormat.format(new Date(currentTime));
        DebugHelper.debugLog(TAG, date+":"+sContent);
    }
}
