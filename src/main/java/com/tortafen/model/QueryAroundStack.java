/*
 * Keeps a global counter as the size of a static list. increaseCount raises it only while the
 * from-POI-info flag is set, and decreaseCount lowers it but never below 0.
 */
package com.tortafen.model;

import java.util.ArrayList;

public class QueryAroundStack {
    private static boolean isFromPoiInfo = false;

    public static void setIsFromPoiInfo(boolean fromPoiInfo) {
        isFromPoiInfo = fromPoiInfo;
    }

    public static final int MAX_COUNT = 2;

    public static ArrayList<Integer> countList = new ArrayList<>();

    public static void increaseCount() {
        if (isFromPoiInfo) {
            countList.add(0);
        }
    }

    /**
     * Does nothing at zero, so an unmatched decrease cannot make the count negative.
     */
    public static void decreaseCount() {
        if (getCount() > 0) {
            countList.remove(0);
        }
    }

    public static void resetCount() {
        countList.clear();
    }

    public static int getCount() {
        return countList.size();
    }
}
