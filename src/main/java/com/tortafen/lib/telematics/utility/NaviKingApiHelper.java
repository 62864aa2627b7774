package com.tortafen.lib.telematics.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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

}
