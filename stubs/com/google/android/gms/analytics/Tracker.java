// Stands in for Play services' analytics Tracker (analytics): hits are only kept in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> mSentHits = new ArrayList<>();
    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /**
     * Hits are only kept in memory here, whereas the library dispatches them to Google Analytics.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        if (mScreenName != null) {
            copy.put("screen", mScreenName);
        }
        mSentHits.add(copy);
    }

    public List<Map<String, String>> getSentHits() {
        return mSentHits;
    }
}
