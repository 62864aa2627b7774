/*
 * Rotates a compass pin image to the angle read from the native engine. The constructor inflates
 * the layout and binds the pin image. Callers then call updateRotation repeatedly, and each call
 * rotates the pin from the angle stored in lastAngle by the previous call to the new one.
 */
package com.tortafen.widget.compass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.navi.jni.EngineApi;

public final class CompassPinView extends LinearLayout {

    /**
     * Starts at -1, so the first updateRotation only records the angle without animating, because
     * there is no earlier angle to rotate from.
     */
    private int lastAngle = -1;
    private ImageView pinImage;

    public CompassPinView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
    }

    private final void bindViews(View view) {
        pinImage = view.findViewById(R.id.compass_pin_iv);
    }

    private final void inflateLayout(Context context) {
        View view = inflate(context, R.layout.compass_pin_view, this);
        bindViews(view);
    }


    public final void updateRotation() {

        int angle = EngineApi.MV_GetRotateAngleFor360();
        // Folds the engine value into range with one pass each way: 370 becomes 10 and -30 becomes
        // 330, while 800 becomes 440 and stays out of range.
        if (angle > 360) {
            angle = angle - 360;
        }
        if (angle < 0) {
            angle = 360 + angle;
        }

        ImageView pinView = pinImage;
        if (pinView != null) {
            int pivotX = pinView.getWidth() / 2;
            int pivotY = pinView.getHeight() / 2;

            if (lastAngle >= 0) {
                // The animation is skipped while the image has no size yet, but lastAngle is still
                // updated below.
                if (pivotX > 0 && pivotY > 0) {

                    RotateAnimation animation = new RotateAnimation(lastAngle, angle, pivotX, pivotY);
                    // Zero duration with fillAfter makes the pin show the new angle at once
                    // instead of sweeping to it.
                    animation.setDuration(0);
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setRepeatMode(Animation.RESTART);
                    animation.setFillAfter(true);

                    pinView.startAnimation(animation);
                }
            }

            lastAngle = angle;
        }

    }

}
