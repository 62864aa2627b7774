// Stands in for Play services' Google Analytics entry point (analytics): trackers keep their hits on the device.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** A tracker for the configuration resource; nothing is sent anywhere. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void reportActivityStop(Activity activity) {
    }
}
