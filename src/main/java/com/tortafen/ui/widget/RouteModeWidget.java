/*
 * Inflates a single route-mode item, fills its icon and texts from the values callers pass in, and
 * forwards taps on the mode text to an optional ModeChangeListener. dimBackground and
 * resetBackground switch the item between its normal colour and a 50 percent alpha colour.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;

public class RouteModeWidget extends LinearLayout {

    LinearLayout routeItemLayout;
    TextView routeModeText;
    TextView totalDistanceText;
    TextView totalTimeText;
    TextView totalCostText;
    private ModeChangeListener modeChangeListener = null;

    public RouteModeWidget(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's own layout params are dropped; addView below
        // supplies MATCH_PARENT in both directions instead.
        View v = inflater.inflate(R.layout.inflate_route_mode_item, null);

        bindViews(v);

        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The item starts in the normal, undimmed colour.
        resetBackground();
    }

    private void bindViews(View v) {
        routeItemLayout = v.findViewById(R.id.buttonRoute);
        routeModeText = v.findViewById(R.id.textView_route_mode);
        totalDistanceText = v.findViewById(R.id.textView_total_distance);
        totalTimeText = v.findViewById(R.id.textView_total_time);
        totalCostText = v.findViewById(R.id.textView_total_cost);
        // Only the mode text reports mode changes; while no listener is set, taps on it do
        // nothing.
        routeModeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeChangeListener != null) {
                    modeChangeListener.onModeChange();
                }
            }
        });
    }

    public void dimBackground() {
        routeItemLayout.setBackgroundColor(getResources().getColor(R.color.route_mode_button_bg_50_alpha));
    }

    public void resetBackground() {
        routeItemLayout.setBackgroundColor(getResources().getColor(R.color.route_mode_button_bg));
    }

    public void setRouteInfo(int routeIcon, String distance, String hourMin, String second, String cost) {
        // Places routeIcon above the text; the zeros clear any left, right or bottom drawable.
        routeModeText.setCompoundDrawablesWithIntrinsicBounds(0, routeIcon, 0, 0);
        routeModeText.setText(distance);
        totalDistanceText.setText(hourMin);
        totalTimeText.setText(second);
        totalCostText.setText(cost);
    }

    public void setCost(String cost) {
        totalCostText.setText(cost);
    }

    public void setOnChangeMode(ModeChangeListener listener) {
        modeChangeListener = listener;
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setVisibilityCost(int visible) {
        totalCostText.setVisibility(visible);
    }


    public interface ModeChangeListener {
        void onModeChange();
    }
}
