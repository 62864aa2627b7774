package com.tortafen;

/**
 * Feature switches of the application.
 */
public class FunctionManager {

    /**
     * This is the only final switch, so it is fixed at compile time. The other switches are
     * mutable statics and can be changed at runtime.
     */
    public static final boolean WONT_CHECK_CRASH = false;

    public static boolean IS_USING_BACKGROUND_IMAGE_AT_POIINFO = false;

    public static boolean IS_USING_STRICT_MODE = false;

    public static boolean IS_USING_VIBRATOR = false;

    public static boolean IS_USING_NAVI_SERVICE = false;

    public static boolean IS_PND_VERSION = false;

    public static boolean IS_AUTO_HIDE_NAVIGATION_BAR = false;

    /**
     * Open nmea log
     */
    public static boolean IS_NMEA_LOG_OPEN = false;

    public static boolean IS_USING_LOCAL_BITMAP_COPY = false;

    public static boolean IS_ENABLE_TARGET_BACKUP_FUNC = true;

    /**
     * This is the only switch with a setter. Nothing here turns it off again.
     */
    public static void openNmeaLog() {
        FunctionManager.IS_NMEA_LOG_OPEN = true;
    }

    /**
     * Intersection hint
     */
    public static boolean isUsingIntersectionHint() {
        // This is always false, whatever the other switches are set to.
        return false;
    }

    public static boolean IS_USING_ROTATION_DIALOG_AD = false;

    /**
     * Set true if POI needs sort before show on map
     */
    public static boolean IS_USING_SORT_POI = false;

    public static class Navi {
        /**
         * Navigation: Hide top guide panel area
         */
        public static boolean IS_HIDE_TOP_GUIDE_PANEL = false;

        public static boolean IS_HIDE_SYSTEM_BAR = false;
    }
}
