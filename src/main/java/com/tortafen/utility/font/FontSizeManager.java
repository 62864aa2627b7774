/*
 * Keeps two process-wide font sizes for the next-road and next-distance labels in static fields,
 * where -1 means never set.
 */
package com.tortafen.utility.font;

public class FontSizeManager {
    static int mNextRoadFontSize = -1;
    static int mNextDistanceFontSize = -1;

    public static void setNaviNextRoadFontSize(int size){
        mNextRoadFontSize = size;
    }
    public static int getNaviNextRoadFontSize(){
        return mNextRoadFontSize;
    }

    public static void setNaviNextDistanceFontSize(int size){
        mNextDistanceFontSize = size;
    }
    public static int getNaviNextDistanceFontSize(){
        return mNextDistanceFontSize;
    }
}
