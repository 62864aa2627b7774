/*
 * Shows the current speed as three digit images and a road speed as three more, with the image
 * resources chosen by SpeedDigit from the speed value. The road speed group is shown or hidden
 * according to what SpeedDigit reports. The optional style attribute and setBackgroundRes both
 * change the inner panel layout's background rather than this view's.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.model.navi.SpeedDigit;

public class SpeedPanel extends LinearLayout {

    /**
     * The ids ending in Digit1, Digit2 and Digit3 are bound to the hundreds, tens and ones
     * positions.
     */
    ImageView digit100View, digit10View, digit1View, roadSpeedDigit100View, roadSpeedDigit10View, roadSpeedDigit1View;
    LinearLayout speedPanelLayout = null, roadSpeedLayout;

    public SpeedPanel(Context context, AttributeSet as) {
        super(context, as);
        inflateLayout(context, as);
    }

    private void inflateLayout(Context context, AttributeSet as) {
        inflate(context, R.layout.speed_panel, this);
        bindViews();
        if (as != null) {
            // Index 4 is read from R.styleable.SettingsButtonWidget. A resource id there replaces the
            // panel background; 0 means unset and keeps the layout's own background. The
            // TypedArray must be recycled after reading.
            TypedArray a = context.obtainStyledAttributes(as, R.styleable.SettingsButtonWidget);
            int defaultImageValue = a.getResourceId(4, 0);
            if (defaultImageValue != 0)
                speedPanelLayout.setBackgroundResource(defaultImageValue);
            a.recycle();
        }
    }

    private void bindViews() {
        speedPanelLayout = findViewById(R.id.speed_panel_lay);
        digit100View = findViewById(R.id.imageViewDigit1);
        digit10View = findViewById(R.id.imageViewDigit2);
        digit1View = findViewById(R.id.imageViewDigit3);
        roadSpeedDigit100View = findViewById(R.id.imageViewRoadSpeedDigit1);
        roadSpeedDigit10View = findViewById(R.id.imageViewRoadSpeedDigit2);
        roadSpeedDigit1View = findViewById(R.id.imageViewRoadSpeedDigit3);
        roadSpeedLayout = findViewById(R.id.frameLayoutRoadSpeed);
    }

    /**
     * The hundreds digit always comes from SpeedDigit; with isNoFix, only the tens and ones show
     * the no-fix image.
     */
    public void updateSpeed(int currentSpeed, boolean isNoFix) {
        if (currentSpeed == 1) // a speed of 1 is never shown as no-fix
            isNoFix = false;

        SpeedDigit speedDigit = SpeedDigit.getSpeedDigitBy(currentSpeed);

        digit100View.setImageResource(speedDigit.getDigit100ResId());
        if (!isNoFix) {
            digit10View.setImageResource(speedDigit.getDigit10ResId());
            digit1View.setImageResource(speedDigit.getDigit1ResId());
        } else {
            digit10View.setImageResource(R.drawable.navi_speed_digit_nofix);
            digit1View.setImageResource(R.drawable.navi_speed_digit_nofix);
        }

        // All three road digits are set before the group is made visible, so it never appears with
        // stale digits.
        if (speedDigit.getRoadSpeedLayout()) {
            roadSpeedDigit100View.setImageResource(speedDigit.getRoadSpeedDigitResId100());
            roadSpeedDigit10View.setImageResource(speedDigit.getRoadSpeedDigitResId10());
            roadSpeedDigit1View.setImageResource(speedDigit.getRoadSpeedDigitResId1());
            roadSpeedLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the group's space, so the rest of the panel does
            // not shift when the road speed comes and goes.
            roadSpeedLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * NaviInfoPanel uses this to swap between the square and regular backgrounds.
     */
    public void setBackgroundRes(int id) {
        speedPanelLayout.setBackgroundResource(id);
    }
}
