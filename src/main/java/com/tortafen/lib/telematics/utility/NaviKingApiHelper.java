package com.tortafen.lib.telematics.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.tortafen.api.utility.UtilityApi;

import java.util.Date;

public class NaviKingApiHelper {

    public static boolean isNetworkWorking(Context context) {

        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

        // No active network, or one not yet connected, counts as not working.
        if (mNetworkInfo == null || mNetworkInfo.isConnected() != true)
            return false;

        return true;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static boolean checkStringNotEmpty(String str) {
        // The literal text "null" counts as empty, as do null and "".
        return (str == null || str.length() <= 0 || str.equals("null")) ? false : true;
    }

    public static String getIMSI(Context context) {
        return UtilityApi.getIMSI(context);
    }

    /**
     * A track's date and its span, as the device shows dates and times: the track id is its start and
     * maxEpoch its last fix, both in epoch seconds (e.g. "12/16/2026 09:40 - 10:20").
     */
    public static String adjustCarTrackingIdTimeFormat(Context context, long trackid, long maxEpoch) {
        java.text.DateFormat time = DateFormat.getTimeFormat(context);
        return DateFormat.getDateFormat(context).format(new Date(trackid * 1000)) + " "
                + time.format(new Date(trackid * 1000)) + " - " + time.format(new Date(maxEpoch * 1000));
    }

    /** A track's duration in seconds as elapsed time, e.g. 3930 gives "1:05:30". */
    public static String adjustCarPathTimeFormat(Context context, long pathTime) {
        return DateUtils.formatElapsedTime(pathTime);
    }
}
