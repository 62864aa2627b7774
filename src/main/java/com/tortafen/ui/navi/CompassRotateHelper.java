/*
 * Turns the engine's heading into a compass angle and rotates the view from the caller's last
 * angle to it. When GPS is inactive in map mode and guideMode isn't 1, it swaps in the
 * GPS-not-found image. The caller keeps the returned angle and passes it back as last_angle next
 * time.
 */
package com.tortafen.ui.navi;

import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.tortafen.navi.jni.EngineApi;

public class CompassRotateHelper {
    static public int updateRotateCompass(ImageView compass_view, int COMPASS_RES_ID, int GPS_NOT_FOUND_RES_ID
            , int last_angle, boolean on_map_mode, int guideMode) {
        int angle = (int) EngineApi.ApiProxy_getFloat(19, 0.0f);
        angle -= 90;
        // Example: a raw heading of 180 becomes 90, then 270; the two checks below fold results
        // outside 0..360 back into range.
        angle = 360 - angle;
        if (angle > 360) {
            angle -= 360;
        }
        if (angle < 0) {
            angle += 360;
        }

        final boolean gps_off = EngineApi.getIsActive() == 0 ? true : false;
        // 僅在gps off後，switch為lock時，才會秀"GPS無法取得指南針"
        if (gps_off && on_map_mode && guideMode != 1) {
            angle = 0;

            // The tag holds the resource id last set, so the image is reloaded only when it
            // changes.
            if (compass_view.getTag() == null ||
                    (Integer) compass_view.getTag() != GPS_NOT_FOUND_RES_ID) {
                compass_view.setImageResource(GPS_NOT_FOUND_RES_ID);
                compass_view.setTag(GPS_NOT_FOUND_RES_ID);
            }
        } else {
            if (compass_view.getTag() == null ||
                    (Integer) compass_view.getTag() != COMPASS_RES_ID) {
                compass_view.setImageResource(COMPASS_RES_ID);
                compass_view.setTag(COMPASS_RES_ID);
            }
        }

        final int center_x = compass_view.getWidth() / 2;
        final int center_y = compass_view.getHeight() / 2;
        RotateAnimation ra = new RotateAnimation(last_angle, angle, center_x, center_y);
        ra.setDuration(0);
        ra.setRepeatCount(2);
        ra.setFillAfter(true);
        compass_view.startAnimation(ra);
        return angle;
    }
}
