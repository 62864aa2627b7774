/*
 * Shows one entry of a planned route on the map, marked at a single point, with a panel over the
 * map that holds turn guidance for the road, a live camera feed with paging between cameras, or a
 * city event. getBundle reads the extras that createIntent writes. onCreate then calls initView,
 * which picks the content and sets posX, posY and roadId, and showDefaultGroup, which makes the
 * matching panel visible. Whenever the point moves, refreshGuide re-marks it and updateMapCenter
 * shifts the map center so a visible panel does not cover the point. Camera stream addresses are
 * fetched on a background thread and played on the UI thread, and playback waits for onResume
 * while the screen is paused. The avoid button records the current road, or the point when no road
 * id is known, as an avoidance and starts a replanning task that closes this screen on success.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.CameraPlusJSONResult;
import com.tortafen.model.RouteItem;
import com.tortafen.model.json.CameraId;
import com.tortafen.model.navi.Avoidance;
import com.tortafen.model.navi.EX_RG_GUIDE_INFO;
import com.tortafen.model.tmc.DT_CityEvent;
import com.tortafen.model.tmc.GetCCTVByRoadID;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.widget.TmcSpeedView;
import com.tortafen.utility.widget.CctvImageView;
import com.tortafen.web.WebAgent;
import com.tortafen.navi.AvoidRoutingPlanTask;
import com.tortafen.navi.AvoidanceManager;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PathManager;
import com.tortafen.ui.info.BaseMapActivity;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.MJPGDecoder;
import com.tortafen.utility.Utility;

import java.util.ArrayList;
import java.util.concurrent.Executors;


public class UIRouteListMapActivity extends BaseMapActivity {

    private final String DEBUG_TAG = "UIRouteListMapActivity";

    /**
     * Panel modes passed to selectGroupMode; any other value hides the three top panels and leaves
     * only the detour panel shown.
     */
    private static final int GROUP_TOP = 120;
    private static final int GROUP_CCTV = 121;
    private static final int GROUP_ACCIDENT = 122;

    ImageView guideTurnImage;

    TextView guideCurrentRoad;

    TextView turnDistance;

    /**
     * After selectGroupMode with a known mode, only one of groupTop, groupCctv and groupAccident
     * is visible, while groupDetour is shown in every mode.
     */
    LinearLayout groupTop;
    LinearLayout groupCctv;
    LinearLayout groupAccident;
    LinearLayout groupDetour;
    /**
     * The panel last made visible by selectGroupMode; it is null until then, the default mode does
     * not change it, and toggleInfoPanel hides and shows it.
     */
    LinearLayout currentGroup;

    TextView cctvTitle;
    TextView cctvCount;
    CctvImageView cctvImage;
    TextView cctvCameraName;
    TextView cctvRoadSpeed;
    Button nextButton;
    Button backButton;
    Button avoidButton;

    Button fullScreenButton;

    TextView eventTitle;
    TextView eventRoadName;
    TextView eventMessage;
    ImageView eventIcon;

    /**
     * Guide values from the extras, shown by showGuideInfo only when there is neither a camera
     * list nor a city event.
     */
    int guideTurnImgId;
    String roadName;
    String roadDistance;

    /**
     * The marked map point: it starts from the extras and is moved by showCctv, showCityEvent and
     * updateEventPosition.
     */
    int posX = 0, posY = 0;
    /**
     * Road targeted by the avoid button; 0 means unknown, and then the point posX, posY is avoided
     * instead.
     */
    int roadId = 0;
    int groupMode;

    /**
     * Null when no cameras were sent. cctvIndex is the camera shown, kept within 0 to size-1 by
     * the next and back buttons, and cameraId is its id as a string.
     */
    ArrayList<GetCCTVByRoadID> cctvList;
    int cctvIndex;
    String cameraId;
    DT_CityEvent cityEvent;
    /**
     * When true, initView hides the avoid button.
     */
    boolean showRoute;

    /**
     * Starts false to match the hide title that onCreateOptionsMenu gives the menu item.
     */
    boolean infoHidden = false;

    /**
     * True between onPause and onResume; a stream address that arrives meanwhile is held in
     * pendingCctvUrl and is played by onResume instead of now.
     */
    boolean paused = false;
    String pendingCctvUrl;

    /**
     * Page opened after a successful replan when this screen was not called from
     * RouteListActivity; when it is null, no page is opened.
     */
    Class<? extends Activity> pageBeforeRoutePlan;

    /**
     * Linear search of the raw route list for the first entry with this road id; it returns -1
     * when the list is null or nothing matches, and showCctv then leaves the speed color
     * unchanged.
     */
    private int findRoadKind(int roadId) {
        ArrayList<EX_RG_GUIDE_INFO> list = PathManager.getRawRouteList();
        if (list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (roadId == list.get(i).kwt_RoadId) {
                return list.get(i).kwt_kind;
            }
        }
        return -1;
    }

    /** The route list entry of this road, or null. */
    private static RouteItem findRouteItem(int roadId) {
        ArrayList<RouteItem> items = PathManager.getStorageRouteList();
        // Holds the list's monitor during the scan; the first item with a matching road id is
        // returned.
        synchronized (items) {
            for (RouteItem item : items) {
                if (item.getRoadId() == roadId) return item;
            }
        }
        return null;
    }

    /** The traffic speed on this road, or 0 when unknown. */
    private static int getRoadSpeed(int roadId) {
        RouteItem item = findRouteItem(roadId);
        // Example: an item reporting 45 gives 45, and a missing item gives 0, which showCctv
        // treats as no known speed.
        return item == null ? 0 : item.getTmcAvgSpeedIfAvailable();
    }

    /** The map point where the route enters this road. */
    private static Point getRoadPoint(int roadId) {
        RouteItem item = findRouteItem(roadId);
        // A missing item gives (0, 0) instead of null, so callers can read x and y without a
        // check.
        return item == null ? new Point() : new Point(item.getX(), item.getY());
    }

    /**
     * Posts to the UI thread, so it can be called from the address lookup thread and from the
     * stream callbacks.
     */
    private void showToast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utility.showToast(UIRouteListMapActivity.this, resId);
            }
        });
    }

    /**
     * Packs a route item into the extras that getBundle reads back, so the keys here must match
     * it. Event data is added only for event items and each part only when non-null, so a plain
     * road opens in guide mode. Example: an event item with cameras but no city event gets
     * cctv_list and no city_event, and initView shows the camera panel.
     */
    public static Intent createIntent(Context context, RouteItem item, Class<? extends Activity> pageBeforeRoutePlan, boolean showRoute, String roadDistance) {
        Intent intent = new Intent(context, UIRouteListMapActivity.class);
        if (item.isEvent()) {
            if (item.getAccidentProne() != null)
                intent.putExtra("accident_item", item.getAccidentProne());
            if (item.getCCTVLists() != null) intent.putExtra("cctv_list", item.getCCTVLists());
            if (item.getCityCms() != null) intent.putExtra("city_cms", item.getCityCms());
            if (item.getCityEvent() != null) intent.putExtra("city_event", item.getCityEvent());
        }
        intent.putExtra("posx", item.getX());
        intent.putExtra("posy", item.getY());
        intent.putExtra("roadName", item.getRoadName());
        intent.putExtra("roadDistance", roadDistance);
        intent.putExtra("GuideTurnImgID", item.getTurnResId());
        intent.putExtra("roadid", item.getRoadId());
        intent.putExtra("showRoute", showRoute);
        intent.putExtra("ActivtyPageBeforeRoutePlan", pageBeforeRoutePlan);
        return intent;
    }

    /**
     * Sets the resource on the UI thread; an OutOfMemoryError is logged and followed by a garbage
     * collection request instead of ending the app.
     */
    private void showPlaceholderImage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    cctvImage.setImageResource(resId);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                }
            }
        });
    }

    /**
     * Same guarded pattern as showPlaceholderImage, used for each decoded stream frame.
     */
    private void showCctvBitmap(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    cctvImage.setImageBitmap(bitmap);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                }
            }
        });
    }

    /**
     * Sizes a panel to half the screen: half the width at full height in landscape, full width at
     * half the height in portrait. Example: a 1080x1920 portrait screen gives a full-width panel
     * 960 pixels tall.
     */
    private void applyGroupLayoutParams(LinearLayout layout) {
        Point size = Utility.getScreenSize(this);
        FrameLayout.LayoutParams params;
        int networkState = getResources().getConfiguration().orientation;
        if (networkState == Configuration.ORIENTATION_LANDSCAPE) {
            params = new FrameLayout.LayoutParams(size.x / 2, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, size.y / 2);
        }
        layout.setLayoutParams(params);
    }

    /**
     * Shifts the center only when there is a camera list or an event and the chosen panel is
     * visible; otherwise the shift goes back to zero. Example: in portrait with cameras and the
     * panel shown, the shift is -0.5 of the height, and after the menu hides the panel it is 0.
     */
    private void updateMapCenter() {
        boolean isShouldShift = cctvList != null || cityEvent != null;

        // Before selectGroupMode has run, currentGroup is null and only the data decides.
        if (currentGroup != null) {
            isShouldShift = isShouldShift && currentGroup.getVisibility() == View.VISIBLE;
        }

        if (isShouldShift) {
            DebugHelper.debugLog(DEBUG_TAG, "shift Map Center");
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                CitusApi.shiftScreenCenterByPrecentWidthAndHeight(0.5f, 0.f);
            else
                CitusApi.shiftScreenCenterByPrecentWidthAndHeight(0.f, -0.5f);
        } else {
            CitusApi.shiftScreenCenterByPrecentWidthAndHeight(0.f, 0.f);
        }
    }

    /**
     * Fills the event panel, moves the mark position to the event and makes the event's road the
     * avoid target; does nothing when there is no event.
     */
    private void showCityEvent() {
        if (this.cityEvent != null) {
            eventTitle.setText(this.cityEvent.getType());
            eventRoadName.setText(this.cityEvent.getRoadName());
            eventMessage.setText(this.cityEvent.getContent());
            eventIcon.setBackgroundResource(this.cityEvent.getCityEventIconResId(this));
            updateEventPosition(this.cityEvent.getX(), this.cityEvent.getY());
            roadId = this.cityEvent.getRoadID();
        }
    }

    /**
     * Fills the camera panel for the camera at index and moves the mark to it. Example: index 1 of
     * a list of 3 shows "2 / 3".
     */
    private void showCctv(int index) {
        GetCCTVByRoadID cctv = cctvList.get(index);
        String cameraName = cctv.getCameraName();

        int cctvRoadId = cctv.getRoadId();
        int roadSpeed = cctv.getSpeed();

        // A camera speed below 1 falls back to the route list speed, and a speed still below 1
        // clears the label.
        if (roadSpeed < 1) roadSpeed = getRoadSpeed(cctvRoadId);

        if (roadSpeed < 1) {
            cctvRoadSpeed.setText("");
        } else {
            String roadSpeedUnit = String.format("%skm/h", roadSpeed);
            cctvRoadSpeed.setText(roadSpeedUnit);
        }

        // The label is colored only when the road is in the raw route list; otherwise it keeps its
        // previous color.
        int roadKind = findRoadKind(cctvRoadId);
        if (roadKind >= 0) {
            int color = TmcSpeedView.colorForSpeed(this, roadKind, roadSpeed);
            cctvRoadSpeed.setTextColor(color);
        }

        cctvCameraName.setText(cameraName);
        String cctvInfo = String.format("%s / %s", index + 1, cctvList.size());
        cctvCount.setText(cctvInfo);

        Point mapPoint = null;
        // A zero lon or lat falls back to the route point of the camera's road; otherwise the
        // camera's WGS84 coordinates are converted to map coordinates.
        if (cctvList.get(index).getLon() == 0 || cctvList.get(index).getLat() == 0) {
            mapPoint = getRoadPoint(cctvList.get(index).getRoadId());
        } else {
            mapPoint = CitusApi.convertWgs84LonLatToMap(cctvList.get(index).getLon(), cctvList.get(index).getLat());
        }
        this.posX = mapPoint.x;
        this.posY = mapPoint.y;
        // Re-marks the new point and recomputes the shift after the panel content changes.
        refreshGuide();
        updateMapCenter();
    }

    /**
     * Uses the same data order as initView, so an empty camera list falls through to the event or
     * guide panel.
     */
    private void showDefaultGroup() {
        if (cctvList != null && cctvList.size() > 0)
            selectGroupMode(GROUP_CCTV);
        else if (cityEvent != null)
            selectGroupMode(GROUP_ACCIDENT);
        else
            selectGroupMode(GROUP_TOP);
    }

    private void showGuideInfo() {
        guideCurrentRoad.setText(roadName);
        turnDistance.setText(roadDistance);
        guideTurnImage.setImageResource(guideTurnImgId);
    }

    /**
     * A zero lon or lat falls back to the road point of the first camera, or keeps the given
     * position when there is no camera.
     */
    private void updateEventPosition(long lon, long lat) {

        if (lon == 0 || lat == 0) {
            if (cctvList == null || cctvList.isEmpty()) return;
            Point mapPoint = getRoadPoint(cctvList.get(0).getRoadId());
            this.posX = mapPoint.x;
            this.posY = mapPoint.y;
            return;
        }

        /**
         * MapEvent lon and lat is in micro degree (degree*1E6)
         * convert it before locate map point
         **/
        float lonCor = lon / 1E6f;    // micro lon
        float latCor = lat / 1E6f;    // micro lat

        // Example: a lon of 121500000 becomes 121.5 degrees before the conversion.
        Point mapPoint = CitusApi.convertWgs84LonLatToMap(lonCor, latCor);
        this.posX = mapPoint.x;
        this.posY = mapPoint.y;
    }

    public void refreshGuide() {
        // Must be called after posX or posY change, or the map keeps marking the old point.
        EngineApi.MV3D_ClearSearchMark();
        // Clearing first keeps a single mark on the map while the user pages through cameras.
        EngineApi.MV3D_AddSearchMark(this.posX, this.posY, 0, false);
    }

    /**
     * Empty override: the view here is set by the zoom in surfaceChanged and the shift in
     * updateMapCenter.
     */
    @Override
    public void moveToMapCenter() {
        //do nothing
    }

    @Override
    protected void onMapTouchDown() {
    }

    /**
     * No POI belongs to this screen.
     */
    @Override
    public String getPoiId() {
        return null;
    }

    /**
     * Binds the views after the base class binds its own; the listeners and panel methods below
     * need these set first.
     */
    @Override
    public void findViews() {
        super.findViews();
        guideTurnImage = (ImageView) findViewById(R.id.imageViewGuideTurn);
        guideCurrentRoad = (TextView) findViewById(R.id.textViewGuideCurrentRoad);
        turnDistance = (TextView) findViewById(R.id.textViewTurnDistance);
        groupTop = (LinearLayout) findViewById(R.id.groupTop);
        groupCctv = (LinearLayout) findViewById(R.id.groupCCTVTop);
        groupAccident = (LinearLayout) findViewById(R.id.groupAccidentTop);
        groupDetour = (LinearLayout) findViewById(R.id.groupDetourBottom);
        cctvImage = (CctvImageView) findViewById(R.id.navi_cctv_image);
        avoidButton = (Button) findViewById(R.id.btnAvoid);
        cctvTitle = (TextView) findViewById(R.id.cctvTitle);
        cctvRoadSpeed = (TextView) findViewById(R.id.cctvRoadSpeed);
        cctvCameraName = (TextView) findViewById(R.id.cctvCameraName);
        cctvCount = (TextView) findViewById(R.id.tv_cctv_count);
        nextButton = (Button) findViewById(R.id.btn_cctv_next);
        backButton = (Button) findViewById(R.id.btn_cctv_back);
        fullScreenButton = (Button) findViewById(R.id.btn_full_screen);

        eventTitle = (TextView) findViewById(R.id.event_title);
        eventRoadName = (TextView)findViewById(R.id.event_road_name);
        eventMessage = (TextView) findViewById(R.id.event_msg);
        eventIcon = (ImageView)findViewById(R.id.event_icon);
    }

    /**
     * Flips the panel visibility and the menu title together so the title names the next action,
     * then recomputes the shift, which drops to zero while the panel is hidden; needs currentGroup
     * set by selectGroupMode.
     */
    public void toggleInfoPanel(MenuItem item) {
        infoHidden = !infoHidden;
        if (infoHidden) {
            item.setTitle(R.string.menu_show_info);
            currentGroup.setVisibility(View.GONE);
        } else {
            item.setTitle(R.string.menu_hide_info);
            currentGroup.setVisibility(View.VISIBLE);
        }
        updateMapCenter();
    }

    /**
     * Missing keys give empty strings, a default turn arrow and position (0, 0); a missing camera
     * list or event stays null.
     */
    @Override
    public void getBundle(Bundle b) {
        super.getBundle(b);
        roadName = b.getString("roadName", "");
        roadDistance = b.getString("roadDistance", "");
        guideTurnImgId = b.getInt("GuideTurnImgID", R.drawable.arrow01_05);
        posX = b.getInt("posx", 0);
        posY = b.getInt("posy", 0);
        roadId = b.getInt("roadid", 0);
        cctvList = b.getParcelableArrayList("cctv_list");
        showRoute = b.getBoolean("showRoute", false);
        cityEvent = b.getParcelable("city_event");
        pageBeforeRoutePlan = (Class<? extends Activity>) b.getSerializable("ActivtyPageBeforeRoutePlan");
    }

    /**
     * Stops the current stream before the next camera's address is fetched and makes that camera's
     * road the avoid target; callers then call showCctv to update the text and the mark.
     */
    void selectCctv(int cctvIndex) {
        cctvImage.stopCctv();

        CameraId cameraId = new CameraId(String.valueOf(cctvList.get(cctvIndex).getCameraId()));

        roadId = cctvList.get(cctvIndex).getRoadId();
        this.cameraId = cameraId.getId();

        loadCctvUrl(this, cameraId);
    }

    @Override
    public void setListener() {
        super.setListener();

        avoidButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A known road is avoided by id; with roadId 0 the avoidance is the marked point.
                if (roadId != 0) {
                    AvoidanceManager.addAvoidance(UIRouteListMapActivity.this, new Avoidance(roadId));
                } else {
                    AvoidanceManager.addAvoidance(UIRouteListMapActivity.this, new Avoidance(posX, posY));
                }
                // Replans around the avoided road on a new cached pool. On success this screen
                // returns RESULT_OK, closes and opens the next page.
                new AvoidRoutingPlanTask(UIRouteListMapActivity.this) {

                    // Opens the map view when the caller was the route list, otherwise the page
                    // recorded before route planning.
                    Class getTargetPage(boolean isRouteList) {

                        if (isRouteList) {
                            return MapViewActivity.class;
                        } else {
                            return pageBeforeRoutePlan;
                        }
                    }

                    @Override
                    public void onRoutePlanResultSuccess() {
                        // The result is set and finish is requested before the next page starts,
                        // because finish only schedules the closing.
                        super.onRoutePlanResultSuccess();
                        UIRouteListMapActivity.this.setResult(RESULT_OK);
                        UIRouteListMapActivity.this.finish();

                        boolean isRouteList = RouteListActivity.class.equals(mCallingActivity);
                        boolean isNeedSingleTop = !isRouteList;
                        Class nextPage = getTargetPage(isRouteList);

                        if (nextPage != null) {
                            Intent intent = new Intent(UIRouteListMapActivity.this, nextPage);
                            // CLEAR_TOP brings back an existing instance of the target from the
                            // back stack; SINGLE_TOP, added when the caller was not the route
                            // list, lets that instance take the intent instead of being recreated.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            if (isNeedSingleTop) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            }

                            UIRouteListMapActivity.this.startActivity(intent);
                        }
                    }
                }.executeOnExecutor(Executors.newCachedThreadPool(), NaviEngine.isDemoMode());
            }
        });

        // Wraps from the last camera to the first; with zero or one camera nothing happens.
        // Example: with 3 cameras, index 2 goes to 0 and index 0 goes to 1.
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cctvList != null && cctvList.size() > 1) {
                    int listSize = cctvList.size();
                    if (cctvIndex == listSize - 1) {
                        cctvIndex = 0;
                        selectCctv(0);
                        showCctv(cctvIndex);
                    } else if (cctvIndex < listSize - 1) {
                        selectCctv(++cctvIndex);
                        showCctv(cctvIndex);
                    }
                }
            }
        });

        // Mirror of the next button: index 0 wraps to size-1. Example: with 3 cameras, index 0
        // goes to 2.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cctvList != null && cctvList.size() > 1) {
                    int listSize = cctvList.size();
                    if (cctvIndex > 0) {
                        selectCctv(--cctvIndex);
                        showCctv(cctvIndex);
                    } else if (cctvIndex == 0) {
                        selectCctv(cctvIndex = listSize - 1);
                        showCctv(cctvIndex);
                    }
                }
            }
        });

        // An empty click handler makes the image clickable with no action.
        cctvImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Re-applies the half-screen size on each layout pass, so the panel follows the current
        // orientation.
        groupAccident.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                applyGroupLayoutParams(groupAccident);
            }
        });

        groupCctv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                applyGroupLayoutParams(groupCctv);
            }
        });

        // Bottom panel: half width at the bottom left in landscape, full width at the bottom in
        // portrait, both as tall as their content.
        groupDetour.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Point size = Utility.getScreenSize(UIRouteListMapActivity.this);
                int networkState = getResources().getConfiguration().orientation;
                if (networkState == Configuration.ORIENTATION_LANDSCAPE) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.x / 2,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    groupDetour.setLayoutParams(params);
                } else {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM;
                    groupDetour.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Shows the panel for the mode and hides the other two. An unknown mode hides all three and
     * leaves currentGroup unchanged.
     */
    public void selectGroupMode(int groupMode) {

        int goneVisibility = View.GONE;
        int visibleVisibility = View.VISIBLE;

        switch (groupMode) {
            case GROUP_TOP:
                currentGroup = groupTop;
                groupTop.setVisibility(visibleVisibility);
                groupCctv.setVisibility(goneVisibility);
                groupAccident.setVisibility(goneVisibility);
                groupDetour.setVisibility(visibleVisibility);
                break;
            case GROUP_CCTV:
                currentGroup = groupCctv;
                groupTop.setVisibility(goneVisibility);
                groupCctv.setVisibility(visibleVisibility);
                groupAccident.setVisibility(goneVisibility);
                groupDetour.setVisibility(visibleVisibility);
                break;
            case GROUP_ACCIDENT:
                currentGroup = groupAccident;
                groupTop.setVisibility(goneVisibility);
                groupCctv.setVisibility(goneVisibility);
                groupAccident.setVisibility(visibleVisibility);
                groupDetour.setVisibility(visibleVisibility);
                break;
            default:
                groupTop.setVisibility(goneVisibility);
                groupCctv.setVisibility(goneVisibility);
                groupAccident.setVisibility(goneVisibility);
                groupDetour.setVisibility(visibleVisibility);
                break;
        }
    }

    /**
     * Looks up the camera's stream address off the UI thread. A null result or a null or empty
     * address shows the loading image and a network toast. A found address is played, or kept in
     * pendingCctvUrl while paused.
     */
    public void loadCctvUrl(final Context context, final CameraId cameraId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                CameraPlusJSONResult result = WebAgent.getCameraUrlById(context, cameraId);
                if (result != null && result.getUrl() != null && !result.getUrl().equals("")) {
                    final String url = result.getUrl();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // paused is read on the UI thread, where onPause and onResume also
                            // run, so this check and the handoff to onResume cannot interleave.
                            if (paused) {
                                pendingCctvUrl = url;
                            } else {
                                loadCctvImage(url);
                            }
                        }
                    });
                } else {
                    showPlaceholderImage(R.drawable.cctv_loading);
                    showToast(R.string.network_connect_error);
                }
            }
        }).start();
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_route_list_map);
    }

    /**
     * Plays an MJPEG stream in the camera view with the loading image shown first; each non-null
     * decoded frame goes to the view through showCctvBitmap, and a URL error shows a network
     * toast.
     */
    void loadCctvImage(String url) {
        cctvImage.showCctvAndShowView(
                url,
                R.drawable.cctv_loading,
                new MJPGDecoder.MjpegDecoderCallBack() {
                    @Override
                    public void onUrlError(boolean stop) {
                        showToast(R.string.network_connect_error);
                    }

                    @Override
                    public void onFirstFrame(String url) { /* Ignore */ }

                    @Override
                    public void onEachFrame(Bitmap cctvBitmap) {
                        if (cctvBitmap != null) {
                            showCctvBitmap(cctvBitmap);
                        }
                    }
                }
        );
    }

    /**
     * Chooses content in this order: a non-empty camera list, then a city event, then guide info.
     * For cameras it selects the first one, fills its panel data and starts fetching its stream.
     * Relies on getBundle having filled the fields and findViews the views.
     */
    void initView() {
        boolean hasCctvList = (cctvList != null);
        boolean hasCityEvent = (cityEvent != null);
        if (hasCctvList && cctvList.size() > 0) {
            groupMode = GROUP_CCTV;

            CameraId cameraId = new CameraId(String.valueOf(cctvList.get(0).getCameraId()));
            this.cctvIndex = 0;
            this.cameraId = cameraId.getId();
            this.roadId = cctvList.get(0).getRoadId();

            showCctv(cctvIndex);

            loadCctvUrl(this, cameraId);
        } else if (hasCityEvent) {
            groupMode = GROUP_ACCIDENT;
            showCityEvent();
        } else {
            showGuideInfo();
        }

        // Hides the avoid button when showRoute is set, whatever content was chosen above.
        if (showRoute) {
            avoidButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_route_detail;
    }

    /**
     * initView fills the panel data before showDefaultGroup makes a panel visible; the shift is
     * computed again in surfaceChanged and on rotation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initView();
        showDefaultGroup();
    }

    /**
     * Adds the show/hide item only when there is a camera list or an event; its id is matched in
     * onOptionsItemSelected, and its first title is hide, matching infoHidden being false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean hasCCTV = cctvList != null;
        boolean hasCityEvent = cityEvent != null;

        int menuId = hasCCTV || hasCityEvent ? 524288 : 0;
        if (menuId != 0) {
            menu.add(Menu.NONE, menuId, Menu.NONE, R.string.menu_hide_info);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for any item after the base class has handled it, whether or not this
        // screen used it.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == 524288) {
            toggleInfoPanel(item);
            return true;
        }

        return true;
    }

    /**
     * Stops the stream and sets paused, so an address that arrives later is kept instead of
     * played.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (cctvImage != null) {
            cctvImage.stopCctv();
        }
    }

    /**
     * The pending address is cleared before it is played, so it plays once; a stream stopped in
     * onPause with no pending address is not restarted here.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (pendingCctvUrl != null) {
            String url = pendingCctvUrl;
            pendingCctvUrl = null;
            loadCctvImage(url);
        }
    }

    public String getSubTitle() {
        return null;
    }

    /**
     * Gives the engine the new surface size, zooms to the marked point and applies the shift again
     * for the current orientation.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        super.surfaceChanged(holder, format, width, height);
        EngineApi.MVR_SetScreenSize(width, height);
        EngineApi.MVR_SetZoom(posX, posY);
        updateMapCenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cctvImage.stopCctv();
    }

    protected void onSetupExtra() {

    }

    /**
     * The shift direction depends on orientation, so it is recomputed after a rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateMapCenter();
    }
}
