package com.tortafen.ui.navi;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.R;
import com.tortafen.ui.widget.CctvPanelView;
import com.tortafen.ui.widget.HighwayFacilitiesView;
import com.tortafen.ui.widget.MaskImageView;
import com.tortafen.ui.widget.MultiLanesWidget;
import com.tortafen.ui.widget.NaviInfoPanel;
import com.tortafen.ui.widget.NavigationGuideView;
import com.tortafen.ui.widget.SafetyMaskView;
import com.tortafen.ui.widget.SpeedPanel;
import com.tortafen.widget.DemoBarWidget;
import com.tortafen.widget.SignBoardView;
import com.tortafen.widget.compass.CompassPinView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The views of the map screen (layout map_activity), looked up once, and what the screen does
 * with them: show and hide panels, and remember whether a panel covers the map.
 */
public class PanelHolder {

    private final Activity activity;
    private boolean overlayShown;
    private int state;

    public PanelHolder(Activity activity) {
        this.activity = activity;
    }

    private <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    public SurfaceView getSurfaceView() { return find(R.id.mainMapView); }
    public View getMapView() { return find(R.id.mainMapView); }
    public NaviInfoPanel getInfoPanel() { return find(R.id.navi_info_panel); }
    public ViewFlipper getInfoFlipper() { return find(R.id.viewFlipper); }
    public ImageView getEntryImage() { return find(R.id.imageViewEntryInfo); }
    public MaskImageView getEntryMaskImage() { return find(R.id.entry_mask_image); }
    public TextView getEntryRemainText() { return find(R.id.entry_remain_text); }
    public TextView getRoadLengthText() { return find(R.id.road_length_text); }
    public CctvPanelView getCctvPanel() { return find(R.id.navi_cctv_panel); }
    public RelativeLayout getEventLayout() { return find(R.id.navi_tmc_event_panel); }
    public HighwayFacilitiesView getHighwayView() { return find(R.id.highway_facilities_view); }
    public NavigationGuideView getGuideView() { return find(R.id.navigation_guide_view); }
    public MultiLanesWidget getLanesWidget() { return find(R.id.multi_lane_widget); }
    public SignBoardView getSignBoard() { return find(R.id.sign_board_view); }
    public SpeedPanel getSpeedPanel() { return find(R.id.speed_panel); }
    public DemoBarWidget getDemoBar() { return find(R.id.demo_bar); }
    public CompassPinView getCompassPin() { return find(R.id.compass_pin); }
    public SafetyMaskView getSafetyMask() { return find(R.id.safety_mask); }
    public LinearLayout getPickPanel() { return find(R.id.layout_poi_bar); }
    public Button getRecenterButton() { return find(R.id.buttonGoCurrent); }
    public Button getModeButton() { return find(R.id.map_mode_button); }

    public void showView(View view) {
        setViewVisible(view, true);
    }

    public void hideView(View view) {
        setViewVisible(view, false);
    }

    public void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether a panel (entry view, event, CCTV or highway facilities) covers part of the map. */
    public void setOverlayShown(boolean shown) {
        overlayShown = shown;
    }

    public boolean hasGuidePanel() {
        return overlayShown;
    }

    /** The last panel state code the screen reported. */
    public void setState(int state) {
        this.state = state;
    }

    /** One layout serves both orientations, so a rebuild only runs the screen's rebinding. */
    public void rebuild(boolean isLandscape, boolean multiWindow, Function0<Unit> onRebuilt) {
        onRebuilt.invoke();
    }

    /** Width of the side panel that a multi-window map surface starts after. */
    public int getSideWidth() {
        NaviInfoPanel panel = getInfoPanel();
        return panel != null ? panel.getWidth() : 0;
    }

    /** Free driving (not following a route): the turn guide is hidden. */
    public void showCruiseMode(int viewMode) {
        hideView(getGuideView());
    }

    /** Shows the highway facilities when it has any; returns whether it is shown. */
    public boolean showHighwayFacilities(boolean multiWindow) {
        HighwayFacilitiesView view = getHighwayView();
        boolean hasFacilities = view != null && view.getListView() != null && view.getListView().getCount() > 0;
        setViewVisible(view, hasFacilities);
        return hasFacilities;
    }

    /** The demo bar is shown while a simulation (guide mode 1) runs. */
    public void updateGuideMode(int guideMode, boolean multiWindow) {
        setViewVisible(getDemoBar(), guideMode == 1);
    }

    public void updateRoadInfo(boolean shown, String cityPrefix, String mileage) {
        NaviInfoPanel panel = getInfoPanel();
        if (panel == null) {
            return;
        }
        if (panel.townText != null) {
            panel.townText.setText(cityPrefix);
        }
        if (panel.currentRoadKmText != null) {
            panel.currentRoadKmText.setText(mileage);
        }
        setViewVisible(panel.currentRoadKmText, shown);
    }
}
