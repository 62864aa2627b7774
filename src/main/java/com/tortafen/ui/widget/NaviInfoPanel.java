/*
 * Inflates the navigation info layout into this LinearLayout and exposes its buttons, road texts,
 * remaining-distance views and speed panel as public fields, which callers fill in directly.
 * setCompactMode switches the bottom bar between two background schemes and records the choice in
 * bottomBarDefault. updateCompass and setRemainIconVisibility read that flag later, so a compass
 * built or an icon shown after a mode change still follows the current style.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.widget.compass.CompassView;

public class NaviInfoPanel extends LinearLayout {

    public Button vrButton;
    public Button multiFunctionButton, bridgeSwitchButton, mapGoBackButton;
    public Button menuButton;

    //Info
    public TextView townText, currentRoadText, currentRoadKmText;
    /**
     * Shown only through setRemainIconVisibility, which also checks the bottom bar style.
     */
    public ImageView remainIcon;
    public TextView routeDistText;
    public TextView remainDistText;
    public SpeedPanel speedPanel;

    /**
     * Null until updateCompass builds one, and null again whenever it is removed; when set it is
     * always a child of compassGroupLayout.
     */
    public CompassView compassView;
    private LinearLayout compassGroupLayout;

    /**
     * True for the default bottom bar and false after applyCompactStyle. It starts true, so a
     * compass or remain icon shown before any setCompactMode call is treated as default style.
     */
    private boolean bottomBarDefault = true;

    public NaviInfoPanel(Context context, AttributeSet attriSet) {
        super(context, attriSet);
        inflateLayout(context, attriSet);
    }

    private void inflateLayout(Context context, AttributeSet attriSet) {
        // Inflating with this as root attaches the layout's views to the panel, so bindViews can
        // find them with findViewById right after.
        inflate(context, R.layout.navi_info_panel, this);
        bindViews();
    }

    private void bindViews() {
        vrButton = (Button) findViewById(R.id.btnNaviVR);
        multiFunctionButton = (Button) findViewById(R.id.btn_multi_function_setting_for_navi);
        bridgeSwitchButton = (Button) findViewById(R.id.imageButtonBridgeSwitch);
        mapGoBackButton = (Button) findViewById(R.id.MapGoBackGroundBtn);
        menuButton = (Button) findViewById(R.id.btn_menu);

        townText = (TextView) findViewById(R.id.textViewTown);
        currentRoadText = (TextView) findViewById(R.id.textViewCurrentRoad);
        currentRoadKmText = (TextView) findViewById(R.id.textViewCurrentRoadKm);
        remainIcon = (ImageView) findViewById(R.id.navi_remain_icon);
        routeDistText = (TextView) findViewById(R.id.route_dist_tv);
        remainDistText = (TextView) findViewById(R.id.textViewRemainDist);
        speedPanel = (SpeedPanel) findViewById(R.id.speed_panel);
        compassGroupLayout = findViewById(R.id.groupCompassLay);
    }

    /**
     * Removes any existing compass and, unless overlapping is true, builds a fresh one inside
     * compassGroupLayout. Calling it twice with false replaces the compass rather than adding a
     * second one. overlapping is unboxed, so it must not be null.
     */
    public void updateCompass(Boolean overlapping) {
        if (compassView != null) {
            compassGroupLayout.removeView(compassView);
            compassView = null;
        }
        if (!overlapping) {
            compassView = new CompassView(getContext());
            compassGroupLayout.addView(compassView);
            compassView.setup(true, true,0);
            // applyCompactStyle only hides the compass that exists at that moment, so a compass
            // created while compact must start hidden here.
            if (!bottomBarDefault) compassView.setVisibility(View.GONE);
        }
    }

    /**
     * getDimension already returns pixels, so the pixel unit keeps the size from being scaled a
     * second time.
     */
    private void setRoadInfoTextSize(float textSize) {
        townText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        currentRoadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        currentRoadKmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        routeDistText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        remainDistText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Both styles set the same road_info_size dimension, so the text size is the same in either
     * mode; only the backgrounds, the compass visibility and the flag change.
     */
    public void setCompactMode(boolean compact) {
        if (compact) {
            applyCompactStyle();
        } else {
            applyDefaultStyle();
        }
    }

    private void applyCompactStyle() {
        bottomBarDefault = false;
        // Compact style puts one background on the whole bottom group and clears the three menu
        // sections; the default style does the reverse.
        findViewById(R.id.navi_group_bottom_lay).setBackgroundResource(R.drawable.navi_bottombar);
        findViewById(R.id.navi_btm_menu_lay).setBackgroundResource(0);
        findViewById(R.id.navi_btm_menu_mid_lay).setBackgroundResource(0);
        findViewById(R.id.navi_btm_menu_right_lay).setBackgroundResource(0);
        if (compassView != null) compassView.setVisibility(View.GONE);
        speedPanel.setBackgroundRes(R.drawable.navi_bottombar_speed_bg_square);
        menuButton.setBackgroundResource(R.drawable.selector_btm_menu);
        setRoadInfoTextSize(getResources().getDimension(R.dimen.road_info_size));
    }

    private void applyDefaultStyle() {
        bottomBarDefault = true;
        findViewById(R.id.navi_group_bottom_lay).setBackgroundResource(0);
        findViewById(R.id.navi_btm_menu_lay).setBackgroundResource(R.drawable.navi_bottombar_left);
        findViewById(R.id.navi_btm_menu_mid_lay).setBackgroundResource(R.drawable.navi_bottombar_center);
        findViewById(R.id.navi_btm_menu_right_lay).setBackgroundResource(R.drawable.navi_bottombar_right);
        if (compassView != null) compassView.setVisibility(View.VISIBLE);
        speedPanel.setBackgroundRes(R.drawable.navi_bottombar_speed_bg);
        menuButton.setBackgroundResource(R.drawable.menu_btn);
        setRoadInfoTextSize(getResources().getDimension(R.dimen.road_info_size));
    }

    /**
     * The icon appears only when pass is true and the default style is active. Changing the style
     * does not re-run this, so callers must call it again after setCompactMode.
     */
    public void setRemainIconVisibility(boolean pass) {
        if (bottomBarDefault && pass) {
            remainIcon.setVisibility(View.VISIBLE);
        } else {
            remainIcon.setVisibility(View.GONE);
        }
    }
}
