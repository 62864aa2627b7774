/*
 * Drives a navigation menu screen whose buttons open search, favorite, trip and settings screens,
 * stop route guidance, and close the app. findViews collects the buttons, scales their icons on
 * small screens and builds the focus list, and onCreate colors the route and stop buttons from the
 * engine's navigation mode and sets text sizes by screen class. Saving the current location as a
 * favorite first copies the engine's map-match result into shared fields. It may then pass through
 * a name editor launched with request code 1, and finally writes the favorite, shows a toast and
 * replaces the stack with the map. Time, Bluetooth and Wi-Fi status receivers are registered in
 * onResume and removed in onPause.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tortafen.CloseActivity;
import com.tortafen.R;
import com.tortafen.model.KwPosition;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.MyActionBar;
import com.tortafen.ui.info.BaseNaviActivity;
import com.tortafen.ui.info.UIInfoAroundQuick;
import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoFavHelp;
import com.tortafen.ui.info.UIInfoGPSPhoto;
import com.tortafen.ui.info.UIInfoHistory;
import com.tortafen.ui.info.UIInfoIntersection;
import com.tortafen.ui.info.UIInfoLocation;
import com.tortafen.ui.info.UIInfoPhone;
import com.tortafen.ui.info.UIInfoVerUpdate;
import com.tortafen.ui.info.UiInfoFavNameEdit;
import com.tortafen.ui.info.UiInfoPoiSearch;
import com.tortafen.ui.info.UiKmptRouteSelectedActivity;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.ui.trip.UiTripMain;

import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.DialogAgent;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.NotificationHelper;
import com.tortafen.utility.RouteMenuManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;

import java.util.ArrayList;

import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.MAP_MATCH_RESULT_INFO;

/**
 * Each public On...Clk method has the public void (View) shape that a layout onClick attribute
 * requires, and most of them log an analytics event before starting another activity.
 */
public class UINaviMenuA5i extends BaseNaviActivity {

    /**
     * Favorite store used for the existence check, the limit check and the insert; it is set in
     * onCreate.
     */
    FavoriteHelper searchManager;
    /**
     * Snapshot of the engine's map-match result; getCurrentPosition may overwrite its road name
     * and road id, and fillUnknownRoadName fills an empty name.
     */
    MAP_MATCH_RESULT_INFO matchResult;
    /**
     * Position returned by CitusApi.PROJ_MaptoWGS84 for the matched point or car point; it becomes
     * the favorite's location.
     */
    KwPosition position;
    /**
     * Region name for position; null or empty selects favorite type 4 with the axis icon instead
     * of type 5 with the address icon.
     */
    String addressText;
    /**
     * Holds the time, Bluetooth and Wi-Fi receivers and the status widgets they update; it is
     * created in onCreate and must exist before onResume registers its receivers.
     */
    private MyActionBar statusReceivers;

    // The menu buttons in focus order.
    final ArrayList<Button> buttonList = new ArrayList<Button>();

    Button goHomeButton;
    Button goWorkButton;
    Button searchPoiButton;
    Button searchAddressButton;
    Button favButton;
    Button catButton;
    Button historyButton;
    Button kmptButton;
    Button addFavButton;
    Button routePathButton;
    Button stopButton;
    Button settingButton;
    Button exitButton;
    Button tripButton;
    Button photoButton;
    Button mapButton;
    Button aroundButton;
    Button crossButton;
    Button phoneButton;
    Button coordinateButton;

    @Override
    public void findViews() {
        super.findViews();

        goHomeButton = (Button) findViewById(R.id.button_gohome);
        goWorkButton = (Button) findViewById(R.id.button_gowork);
        searchPoiButton = (Button) findViewById(R.id.button_searchPoi);
        searchAddressButton = (Button) findViewById(R.id.button_searchAddress);
        favButton = (Button) findViewById(R.id.button_fav);
        catButton = (Button) findViewById(R.id.button_cat);
        historyButton = (Button) findViewById(R.id.button_history);
        kmptButton = (Button) findViewById(R.id.button_kmpt);
        addFavButton = (Button) findViewById(R.id.button_add_fav);
        routePathButton = (Button) findViewById(R.id.button_route_path);
        stopButton = (Button) findViewById(R.id.button_stop);
        settingButton = (Button) findViewById(R.id.button_setting);
        exitButton = (Button) findViewById(R.id.button_exit);
        tripButton = (Button) findViewById(R.id.button_trip);
        coordinateButton = (Button) findViewById(R.id.button_coordinate);
        phoneButton = (Button) findViewById(R.id.button_phone);
        crossButton = (Button) findViewById(R.id.button_cross);

        // shrinkTopIcon changes only the top drawable slot and shrinkLeftIcon only the left slot,
        // so the call must match where the layout puts the icon; the setting button takes the top
        // variant outside the 3D edition and the left variant inside it.
        if (isSmallScreen()) {
            setupSmallScreenIcons();
            shrinkLeftIcon(addFavButton);
            shrinkLeftIcon(routePathButton);
            shrinkLeftIcon(stopButton);
            shrinkLeftIcon(exitButton);
            if (!DeviceHelper.Edition.isA5i3D(this)) {
                shrinkTopIcon(settingButton);
            } else {
                shrinkLeftIcon(settingButton);
            }
        }

        // The non-3D list places settingButton right after coordinateButton and leaves out
        // kmptButton; the 3D list keeps kmptButton, and addCommonButtons puts settingButton
        // between stopButton and exitButton.
        if (!DeviceHelper.Edition.isA5i3D(this)) {
            setupButtonListWithSetting();
        } else {
            setupButtonList();
        }
    }

    /**
     * True for any screen layout size of normal or below, otherwise only when the display is under
     * 490 pixels tall; e.g. a large-layout device 480 px tall counts as small, and one 600 px tall
     * does not.
     */
    private boolean isSmallScreen() {
        boolean isPhoneMode = isPhoneMode();
        if (isPhoneMode) {
            return true;
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            return dm.heightPixels < 490;
        }
    }

    private void setupSmallScreenIcons() {
        shrinkTopIcon(goHomeButton);
        shrinkTopIcon(goWorkButton);
        shrinkTopIcon(searchPoiButton);
        shrinkTopIcon(searchAddressButton);
        shrinkTopIcon(favButton);
        shrinkTopIcon(catButton);
        shrinkTopIcon(historyButton);
        shrinkTopIcon(coordinateButton);
        shrinkTopIcon(kmptButton);
        shrinkTopIcon(phoneButton);
        shrinkTopIcon(crossButton);
        shrinkTopIcon(tripButton);
        shrinkTopIcon(aroundButton);
        shrinkTopIcon(mapButton);
        shrinkTopIcon(photoButton);
    }

    /**
     * Scales the left compound drawable to 80% of its intrinsic size with int truncation, e.g.
     * 45x30 becomes 36x24. setCompoundDrawables replaces all four slots, so any top, right or
     * bottom drawable is dropped. Does nothing for a null button or an empty left slot.
     */
    private void shrinkLeftIcon(Button btn) {
        if (btn == null) return;
        Drawable d = btn.getCompoundDrawables()[0]; // Left icon
        if (d != null) {
            int w = (int) (d.getIntrinsicWidth() * 0.8f);
            int h = (int) (d.getIntrinsicHeight() * 0.8f);
            d.setBounds(0, 0, w, h);
            btn.setCompoundDrawables(d, null, null, null);
        }
    }

    /**
     * Same as shrinkLeftIcon but for the top slot at 60%, e.g. 64x48 gives 38.4 and 28.8,
     * truncated to 38x28; the left, right and bottom slots are cleared.
     */
    private void shrinkTopIcon(Button btn) {
        if (btn == null) return;
        Drawable d = btn.getCompoundDrawables()[1]; // Top icon
        if (d != null) {
            int w = (int) (d.getIntrinsicWidth() * 0.6f);
            int h = (int) (d.getIntrinsicHeight() * 0.6f);
            d.setBounds(0, 0, w, h);
            btn.setCompoundDrawables(null, d, null, null);
        }
    }

    private void setupButtonList() {
        // Clearing first keeps a repeated findViews call from duplicating entries.
        buttonList.clear();
        buttonList.add(goHomeButton);
        buttonList.add(goWorkButton);
        buttonList.add(favButton);
        buttonList.add(catButton);
        buttonList.add(phoneButton);
        buttonList.add(tripButton);
        buttonList.add(searchPoiButton);
        buttonList.add(searchAddressButton);
        buttonList.add(historyButton);
        buttonList.add(crossButton);
        buttonList.add(coordinateButton);
        buttonList.add(kmptButton);
        addCommonButtons();
    }

    private void setupButtonListWithSetting() {
        buttonList.clear();
        buttonList.add(goHomeButton);
        buttonList.add(goWorkButton);
        buttonList.add(favButton);
        buttonList.add(catButton);
        buttonList.add(phoneButton);
        buttonList.add(tripButton);
        buttonList.add(searchPoiButton);
        buttonList.add(searchAddressButton);
        buttonList.add(historyButton);
        buttonList.add(crossButton);
        buttonList.add(coordinateButton);

        buttonList.add(settingButton);

        addCommonButtons();
    }

    /**
     * Shared tail of both lists. settingButton is added here only in the 3D edition because the
     * other list already holds it, so it appears exactly once in either case.
     */
    private void addCommonButtons() {
        buttonList.add(addFavButton);
        buttonList.add(routePathButton);
        buttonList.add(stopButton);
        if (DeviceHelper.Edition.isA5i3D(this)) {
            buttonList.add(settingButton);
        }
        buttonList.add(exitButton);
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_event_map_list_page);
    }

    @Override
    public int getLayoutId() {
        // The same isA5i3D check also steers findViews, addCommonButtons and applyTextSizes.
        if (DeviceHelper.Edition.isA5i3D(this)) {
            return R.layout.navi_menu_a5i3d;
        } else {
            return R.layout.navi_menu_a5i;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below dereference the button fields, so those fields must already be set when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        // Refresh button color
        updateNaviButtons();

        searchManager = FavoriteHelper.getInstance(this);
        setGACategoryName(R.string.ga_category_navi_list);

        initStatusReceivers();

        applyTextSizes(this);

        // When the helper reports an open edit-name dialog, the road data is read again and the
        // name editor is reopened.
        refreshIfNeeded();
    }

    private void updateNaviButtons() {
        // Engine integer 10, defaulting to 0, is the mode. 0 disables route and stop, 1 gives the
        // simulation stop label and 2 the navigation one. Any other value leaves both buttons as
        // the layout set them.
        int naviMode = EngineApi.ApiProxy_getInteger(10, 0);

        // Mode 0 while RG_IsAble is true is treated as 2, e.g. a raw 0 with RG_IsAble true shows
        // white buttons and the stop-navigation label.
        if (EngineApi.RG_IsAble() && naviMode == 0) {
            naviMode = 2;
        }

        switch (naviMode) {
            case 0:
                // Dimmed text together with setEnabled(false) stops OnRoutePlanClk and
                // OnStopNaviClk from firing in mode 0.
                routePathButton.setTextColor(getResources().getColor(R.color.white20));
                routePathButton.setEnabled(false);

                stopButton.setTextColor(getResources().getColor(R.color.white20));
                stopButton.setEnabled(false);

                break;
            case 1:
                routePathButton.setTextColor(Color.WHITE);

                stopButton.setTextColor(Color.WHITE);
                stopButton.setText(getString(R.string.ui_navi_menu_stop_simulate));

                break;
            case 2:
                routePathButton.setTextColor(Color.WHITE);

                stopButton.setTextColor(Color.WHITE);
                stopButton.setText(getString(R.string.ui_navi_menu_stop_navi));
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the name editor opened by openFavNameEdit. Only RESULT_OK with a
        // non-empty fav_name adds a favorite.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                Bundle bun = data.getExtras();
                if (bun != null) {
                    String roadName = bun.getString("fav_name");
                    if (roadName != null && Utility.checkStringNotEmpty(roadName)) addFavorite(roadName);
                }

            }
        }
    }

    private void initStatusReceivers() {
        statusReceivers = new MyActionBar(this);
        statusReceivers.init();
    }

    /**
     * The badge is looked up on each call, and nothing happens if the layout has no badge_icon.
     */
    private void setBadgeVisible(boolean visible) {
        ImageView badge = (ImageView) findViewById(R.id.badge_icon);

        if (badge != null) {
            if (visible) badge.setVisibility(View.VISIBLE);
            else badge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // updateAddFavButton reads the engine's active flag again each time the screen returns, so
        // the add-favorite button follows changes made while the menu was hidden.
        registerStatusReceivers();
        updateAddFavButton(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterStatusReceivers();
    }

    private void registerStatusReceivers() {
        // On the A5i3DPlus device the badge is hidden on every resume.
        if (DeviceHelper.isA5i3DPlus(this))
            setBadgeVisible(false);
        // Time and signal are refreshed right away because the time-tick broadcast comes only once
        // a minute and the Wi-Fi broadcasts only on change.
        statusReceivers.updateDateAndTime();
        registerReceiver(statusReceivers.timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (MyActionBar.IS_BLUETOOTH_EXIST)
            registerReceiver(statusReceivers.bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // WIFI status
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(statusReceivers.getWifiStateReceiver(), wifiFilter);
        statusReceivers.updateSignal();
    }

    /**
     * Mirrors registerStatusReceivers and must keep the same IS_BLUETOOTH_EXIST condition so each
     * register has a matching unregister.
     */
    private void unregisterStatusReceivers() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the catch logs it so that onPause completes.
        try {
            // Time change
            unregisterReceiver(statusReceivers.timeReceiver);
            if (MyActionBar.IS_BLUETOOTH_EXIST)
                unregisterReceiver(statusReceivers.bluetoothReceiver);
            unregisterReceiver(statusReceivers.getWifiStateReceiver());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void refreshIfNeeded() {
        if (FavoriteHelper.getHasOpenEditFavDialog() == true) {
            refreshCurrentRoad();
        }
    }

    /**
     * Returns the first screen to show. It is the update screen when the stored checked version
     * differs from the app version and updates are pending, and this menu otherwise. The version
     * is marked before the count is read, so the check runs once per version, e.g. stored -1 and
     * app version 12: due, 12 is stored, a count of 0 gives this menu, and later calls skip the
     * check.
     */
    public static Class getLaunchClass(Context context) {
        Class c = UINaviMenuA5i.class;
        if (isUpdateCheckDue(context)) {
            markUpdateChecked(context);
            if (UIInfoVerUpdate.getPendingUpdateCount(context) > 0) {
                c = UIInfoVerUpdate.class;
            }
        }
        return c;
    }

    /** The update guide is offered once for each version of the app. */
    private static boolean isUpdateCheckDue(Context context) {
        // With nothing stored the default -1 is compared, so a first launch is due unless
        // getAppVerion returns -1.
        return SettingsManager.getSharedPreferences(context, SettingsManager.PREFS_NAME_COMMON)
                .getInt("update_checked_version", -1) != DeviceHelper.getAppVerion(context);
    }

    private static void markUpdateChecked(Context context) {
        // apply writes to disk asynchronously, but the in-memory preferences hold the new value
        // for the next isUpdateCheckDue read.
        SettingsManager.getSharedPreferences(context, SettingsManager.PREFS_NAME_COMMON).edit()
                .putInt("update_checked_version", DeviceHelper.getAppVerion(context)).apply();
    }

    public void onRefresh() {
    }

    /**
     * Loads the match result, position and region name into the fields that addFavorite reads
     * after the editor returns, then opens the editor prefilled with the road name.
     */
    private void refreshCurrentRoad() {
        matchResult = getMatchResult();
        // This must follow the assignment above, because getCurrentPosition reads matchResult and
        // may rewrite its road name and id.
        position = getCurrentPosition();


        matchResult = fillUnknownRoadName(matchResult);
        addressText = SearchEngine.RegionFilter.getRegionNameByLonLat(position);
        openFavNameEdit(matchResult.roadName);
    }

    MAP_MATCH_RESULT_INFO getMatchResult() {
        return EngineApi.MM_GetResult();
    }

    KwPosition getCurrentPosition() {
        // Starts from the matched point. When is_match is not 1 and a car position exists, it uses
        // the car position and looks up the road name and id there with argument 50. Coordinates
        // are truncated to int before projection.
        double x = matchResult.x;
        double y = matchResult.y;

        IPOINT carPos = EngineApi.SYS_GetCarPos();

        // Use the car position when the map match did not hit a road
        if (carPos != null && matchResult.is_match != 1) {
            x = carPos.x;
            y = carPos.y;

            matchResult.roadName = EngineApi.SYS_GetRoadName((int) x, (int) y, 50);
            matchResult.kwt_roadId = EngineApi.SYS_GetRoadId((int) x, (int) y, 50);
        }

        return CitusApi.PROJ_MaptoWGS84((int) x, (int) y);
    }

    /**
     * Net effect: any null or empty road name becomes the fixed fallback name whatever the road
     * id, and a null input is returned as null.
     */
    MAP_MATCH_RESULT_INFO fillUnknownRoadName(MAP_MATCH_RESULT_INFO matchResultInfo) {
        if (matchResultInfo != null && matchResultInfo.kwt_roadId == 0) {
            if (matchResultInfo.roadName == null || matchResultInfo.roadName != null && matchResultInfo.roadName.isEmpty()) {
                matchResultInfo.roadName = "一般道路";
            }
        }
        if (matchResultInfo != null && (matchResultInfo.roadName == null || matchResultInfo.roadName.length() == 0)) {
            matchResultInfo.roadName = "一般道路";
        }
        return matchResultInfo;
    }

    /**
     * Request code 1 sends the editor's result back to onActivityResult.
     */
    private void openFavNameEdit(String roadName) {
        Intent intent = new Intent();
        intent.setClass(UINaviMenuA5i.this, UiInfoFavNameEdit.class);

        Bundle bun = new Bundle();
        bun.putString("fav_name", roadName);
        intent.putExtras(bun);

        startActivityForResult(intent, 1);
    }

    /**
     * Existence is checked under the matched road name, or under the edited name only when the
     * matched one is null, while the record is stored under the edited name. The toast and the
     * return to the map happen whether or not a record was added; nothing at all happens when
     * matchResult is null.
     */
    void addFavorite(String roadName) {
        if (matchResult != null) {
            String tempRoadName = matchResult.roadName;

            if (tempRoadName == null) {
                tempRoadName = roadName;
            }

            if (searchManager.checkFavoriteExist(tempRoadName, "", position) == false) {
                searchRoadNameForFav(roadName);
            }

            showFavAddedMessage();

            returnToMapOrFinish();
        }
    }

    /**
     * With no region name, stores type 4 with the axis icon and an empty address; with one, stores
     * type 5 with the address icon and the region name.
     */
    void searchRoadNameForFav(String roadName) {
        if (addressText == null || addressText.equals("")) {
            searchManager.addFavoriteToDB(this, roadName, roadName, null,
                    position, null, null, 4,
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_search_axis), "", mCallingActivity);
        } else {
            searchManager.addFavoriteToDB(this, roadName, roadName, null,
                    position, null, null, 5,
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_search_address), addressText, mCallingActivity);
        }
    }

    /**
     * Starts the map from createIntentNoStack and then closes this menu.
     */
    void returnToMapOrFinish() {
        startActivity(MapViewActivity.createIntentNoStack(this));
        finish();
    }

    @Override
    protected TargetPoint getTargetPoint() {
        // The menu routes to the saved home or office that goToSavedPlace picked.
        return getTargetByHomeOffice();
    }

    private boolean isButtonShown(Button button) {
        return button != null && button.getVisibility() == View.VISIBLE;
    }

    /**
     * True when the add-favorite icon sits in the top slot; updateAddFavButton reads it before
     * replacing the icon, so the new icon goes into the same slot.
     */
    private boolean isIconOnTop() {
        return addFavButton.getCompoundDrawables()[1] != null;
    }

    private boolean isPhoneMode() {
        // The size class is the masked screenLayout; small, normal and undefined (0) all count as
        // phone mode.
        return getScreenSize(this) <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    private static int getScreenSize(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Dims the add-favorite button and makes it unclickable while EngineApi.getIsActive() returns
     * 0, and restores the normal pin and white text otherwise.
     * setCompoundDrawablesWithIntrinsicBounds resets the icon to full size, so on small screens
     * the left icon is shrunk again afterwards.
     */
    public void updateAddFavButton(Context context) {
        try {
            if (isButtonShown(addFavButton)) {
                final boolean isGPSOn = EngineApi.getIsActive() != 0;

                Resources resources = context.getResources();
                Drawable drawable;

                if (!isGPSOn) {
                    drawable = resources.getDrawable(R.drawable.mainmenu_pin_disable);

                    if (isIconOnTop()) {
                        addFavButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    } else {
                        addFavButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }

                    addFavButton.setTextColor(resources.getColor(R.color.white20));
                    addFavButton.setClickable(false);
                } else {
                    drawable = resources.getDrawable(R.drawable.button_uisetting_pin);

                    if (isIconOnTop()) {
                        addFavButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    } else {
                        addFavButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }

                    addFavButton.setTextColor(resources.getColor(R.color.white));
                    addFavButton.setClickable(true);
                }

                // Apply icon shrink if small screen
                if (isSmallScreen()) {
                    shrinkLeftIcon(addFavButton);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    void showFavAddedMessage() {
        String message = getString(R.string.ui_navi_menu_msg_add_fav);

        Utility.showToast(this, message);
    }

    /**
     * Loads matchResult, position and addressText, then shows the quick-add dialog only when the
     * road is not yet a favorite and checkFavoriteOverLimitCount returns true; otherwise
     * refreshCurrentRoad reads the data again and opens the name editor.
     */
    public void OnAddCurrentLocClk(View view) {
        int naviMode = EngineApi.ApiProxy_getInteger(10, 0);
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga47_action_navi_list_click_record, naviMode);

        matchResult = getMatchResult();
        position = getCurrentPosition();


        matchResult = fillUnknownRoadName(matchResult);
        addressText = SearchEngine.RegionFilter.getRegionNameByLonLat(position);
        boolean canQuickAdd;
        canQuickAdd = (searchManager.checkFavoriteExist(matchResult.roadName, "", position) == false && searchManager.checkFavoriteOverLimitCount());

        if (canQuickAdd) {
            showAddLocationDialog();
        } else {
            refreshCurrentRoad();
        }

    }

    private void showAddLocationDialog() {
        // Confirming the dialog adds the favorite from the fields that OnAddCurrentLocClk already
        // loaded.
        DialogAgent.getFavoriteOverLimitCountDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addCurrentLocationFav();
            }
        }).show();
    }

    /**
     * Stores under the matched road name with no editing step; the toast and the map return happen
     * even when the favorite already existed.
     */
    private void addCurrentLocationFav() {
        if (searchManager.checkFavoriteExist(matchResult.roadName, "", position) == false) {
            searchRoadAddress();
        }

        showFavAddedMessage();

        returnToMapOrFinish();
    }

    /**
     * Uses the same types and icons as searchRoadNameForFav, but takes the names from matchResult,
     * and the axis branch passes addressText as the address.
     */
    private void searchRoadAddress() {

        if (addressText == null || addressText.equals("")) {
            searchManager.addFavoriteToDB(this, matchResult.roadName, matchResult.roadName, null,
                    position, null, null, 4, BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_search_axis),
                    addressText, mCallingActivity);
        } else {
            searchManager.addFavoriteToDB(this, matchResult.roadName, matchResult.roadName, null,
                    position, null, null, 5, BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_search_address),
                    addressText, mCallingActivity);
        }

    }

    public void OnAddFavClk(View view) {
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga11_action_search_click_favorite);
        // A first-use value of 0 opens the favorites help screen instead of the list.
        if (SettingsManager.getFirstUseFav(this) == 0) {
            startActivityOf(UIInfoFavHelp.class);
        } else {
            startActivityOf(UIInfoFav.class);
        }
    }

    private void startActivityOf(Class c) {
        Intent i = new Intent(this, c);
        startActivity(i);
    }

    public void OnSearchPOIClk(View view) {
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga18_1_action_search_click_poi);
        startActivity(UiInfoPoiSearch.createPoiIntent(this));
    }

    public void OnSearchAddressClk(View view) {
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga18_2_action_search_click_address);
        startActivity(UiInfoPoiSearch.createAddressIntent(this));
    }

    public void OnHistoryClk(View view) {
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga18_3_action_search_click_history);
        startActivityOf(UIInfoHistory.class);
    }

    public void OnSearchAroundClk(View view) {
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga12_action_search_click_around);
        startActivityOf(UIInfoAroundQuick.class);
    }

    public void OnSearchPhoneClk(View view) {
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga16_action_search_click_phone);
        startActivityOf(UIInfoPhone.class);
    }

    public void OnSearchIntersectionClk(View view) {
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga13_action_search_click_intersection);
        startActivityOf(UIInfoIntersection.class);
    }

    public void OnSearchCoordinateClk(View view) {
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga17_action_search_click_location);
        startActivityOf(UIInfoLocation.class);
    }

    public void OnKmptCCTVClk(View view) {
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga08_action_ui_home_click_cctv);
        startActivityOf(UiKmptRouteSelectedActivity.class);
    }

    public void OnTripClk(View view) {
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga05_action_ui_home_click_trip);
        startActivityOf(UiTripMain.class);
    }

    public void OnGoHomeClk(View v) {
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga00_action_ui_home_click_home);
        checkHomeOrCompanyExist(ENTRY_TYPE_GO_HOME);
    }

    public void OnGoToOfficeClk(View v) {
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga01_action_ui_home_click_office);
        checkHomeOrCompanyExist(ENTRY_TYPE_GO_COMPANY);
    }

    public void OnRoutePlanClk(View Button) {
        RouteMenuManager.getRouteMenuDialog(this).show();
    }

    public void OnStopNaviClk(View Button) {
        int naviMode = EngineApi.ApiProxy_getInteger(10, 0);
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga42_action_navi_list_click_close_navi, naviMode);
        // Routing is stopped before the navigation and simulation targets are cleared, then the
        // map view mode is reloaded and the stack is replaced with the map.
        NaviEngine.stopRouting();
        NaviEngine.getNaviTargetManger().clearAllPosition();
        NaviEngine.getSimulatetargetManager().clearAllPosition();
        SettingEngine.reloadMapViewMode();
        startActivity(MapViewActivity.createIntentNoStack(this));
        finish();
    }

    public void OnSettingClk(View Button) {
        int naviMode = EngineApi.ApiProxy_getInteger(10, 0);
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga48_action_navi_list_click_setting, naviMode);

        Intent intent = new Intent(this, UISettingsTotalActivity.class);
        startActivity(intent);
    }

    public void OnExitClk(View v) {
        confirmExit();
    }

    private void confirmExit() {
        // The dialog is not cancelable, so only its buttons close it. The confirm label sits on
        // the negative button and runs exitApp, and the cancel label on the positive button just
        // dismisses.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.are_u_sure_to_leave_app));

        dialog.setNegativeButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }
                });

        dialog.setPositiveButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.setCancelable(false);
        dialog.show();
    }

    private void exitApp() {
        // Clears the notification shortcut, starts the shutdown activity and returns RESULT_OK to
        // any caller before finishing.
        NotificationHelper.clearShortcut(this);

        startActivity(CloseActivity.createShutDownIntent(this));

        setResult(RESULT_OK);
        finish();
    }

    private void applyTextSizes(Context context) {
        // Large and larger layouts set 24sp on the search and destination buttons and 22sp on the
        // add-favorite, route, stop and exit buttons, with settingButton at 22sp in 3D and 24sp
        // otherwise. Small layouts set only those four to 15sp. Other sizes keep the layout sizes,
        // and only on them do internal devices hide exitButton.
        if (getScreenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            goHomeButton.setTextSize(24f);
            goWorkButton.setTextSize(24f);
            searchPoiButton.setTextSize(24f);
            searchAddressButton.setTextSize(24f);
            favButton.setTextSize(24f);
            catButton.setTextSize(24f);
            tripButton.setTextSize(24f);
            phoneButton.setTextSize(24f);
            crossButton.setTextSize(24f);
            historyButton.setTextSize(24f);
            coordinateButton.setTextSize(24f);

            // kmptButton gets 24sp only in the 3D edition.
            if (DeviceHelper.Edition.isA5i3D(this))
                kmptButton.setTextSize(24f);

            if (addFavButton != null) {
                addFavButton.setTextSize(22f);
            }

            routePathButton.setTextSize(22f);
            stopButton.setTextSize(22f);

            if (DeviceHelper.Edition.isA5i3D(this)) {
                settingButton.setTextSize(22f);
            } else {
                settingButton.setTextSize(24f);
            }

            exitButton.setTextSize(22f);
        } else if (getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            if (addFavButton != null) {
                addFavButton.setTextSize(15f);
            }

            routePathButton.setTextSize(15f);
            stopButton.setTextSize(15f);
            exitButton.setTextSize(15f);
        } else if (DeviceHelper.isInternalDevices(context)) {
            exitButton.setVisibility(View.GONE);
        }
    }

}
