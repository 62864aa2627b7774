/*
 * Computes the map-center shift ratio for driver mix mode from panel and screen height, caching
 * one computed ratio per orientation in static fields for the process's life.
 */
package com.tortafen.ui.navi;

import android.app.Activity;

import com.tortafen.utility.Utility;

public class CarScreenCenterHelper {

    final static private String TAG = "CarScreenCenterHelper";

    /**
     * -1 means not yet computed; once set, each later call for that orientation returns it
     * regardless of panel_height.
     */
    static private float mShiftRatioPort = -1;
    static private float mShiftRatioLand = -1;

    static public float getScreenCenterInDriverMixMode(Activity activity
            , boolean bPort, int panel_height) {
        // A zero panel gets fixed ratios, which are never cached.
        if (panel_height == 0) {
            if (bPort) {
                return -0.5f;
            } else {
                return -0.4f;
            }
        } else {
            if (bPort) {
                if (mShiftRatioPort != -1) {
                    return mShiftRatioPort;
                }
            } else {
                if (mShiftRatioLand != -1) {
                    return mShiftRatioLand;
                }
            }

            final float LAND_SHIFT_RATIO;
            if (bPort) {
                LAND_SHIFT_RATIO = 1f;
            } else {
                LAND_SHIFT_RATIO = 0.97f;
            }

            float shiftRatio, center_y = Utility.getScreenSize2(activity).y / 2f;
            // Example: portrait, screen height 1920 gives center_y 960; panel_height 480 gives 1 -
            // 480/960*1 = 0.5.
            shiftRatio = 1 - panel_height / center_y * LAND_SHIFT_RATIO;

            if (bPort) {
                mShiftRatioPort = shiftRatio;
            } else {
                mShiftRatioLand = shiftRatio;
            }

            return shiftRatio;
        }
    }
}
