/*
 * Lets the user pick a vehicle and one of six routing types for a route slot given by the mode
 * extra, stores the choice in shared preferences under keys suffixed by that slot, and can plan a
 * route with it. readArguments sets mode and fromSetting, then onPrepareSettings points the static
 * keys at that slot and checks the vehicle and radio button matching the stored values; in mode 3
 * it reads them from the keys of the route RouteManager reports as current. The vehicle dialog and
 * the radio listener write each change back at once with commit. The add-route menu item runs
 * applyRoutingMode, which plans in the background with the stored values and then either returns
 * the slot as a result or, in mode 3, goes back to the map.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.model.ActionBarMenu;
import com.tortafen.navi.BaseRoutingPlanTask;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.RouteManager;
import com.tortafen.navi.RoutingPlanCode;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.model.Vehicle;
import com.tortafen.navi.model.VehicleHelper;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.ui.navi.A5iRouteActivity;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsRadioButtonWidget;
import com.tortafen.widget.SettingsRadioGroupWidget;


import java.util.concurrent.Executors;




public class UIPrefSettingDefaultRoutingMode extends BaseSettingActivity {

    /**
     * Preference keys used by every read and write on this screen; they start as the unsuffixed
     * default keys and applyModeTitleAndKeys reassigns them for the current mode.
     */
    private static String routingModeKey = "routingMode";
    private static String vehicleTypeKey = "vehicleType";
    private static String avoidCostRoadKey = "avoidCostRoad";

    /**
     * Keys of the route that RouteManager reports as active. They are read only when mode is 3,
     * while changes in that mode still go to the mode-3 keys.
     */
    private String routingModeKeyOverride, vehicleTypeKeyOverride, avoidCostRoadKeyOverride;

    SettingsButtonWidget vehicleButton;
    SettingsRadioGroupWidget routingTypeGroup;
    /**
     * Radio buttons one to six; the listener tells them apart by the tags routing_1 to routing_6,
     * and their registration order makes them group indices 0 to 5.
     */
    SettingsRadioButtonWidget routingButton1, routingButton2, routingButton3, routingButton4, routingButton5, routingButton6;
    /**
     * True when opened from settings; the menu then offers a return to navigation instead of the
     * add-route item.
     */
    private boolean fromSetting;
    /**
     * Route slot from the newRouteIdx extra, 0 when absent: 1 and 2 use the suffixed keys, 3 is
     * the reroute case with its own title and keys, and any other value uses the unsuffixed keys.
     */
    private int mode;
    /**
     * Position in VehicleHelper's vehicle name list of the vehicle shown; selectVehicle sets it,
     * and planning and applyVehicleMark pass it on.
     */
    private int vehicleIndex;

    /**
     * Extra name that carries the route slot both into this screen and back in its result.
     */
    public static String newRouteIdxExtra = "newRouteIdx";
    /** The result extra under the name the route screens read it by. */
    public static final String BUNDLE_NEW_ROUTE_INDEX = "newRouteIdx";

    /**
     * Builds the launch intent; readArguments reads the two extras back, so a newRouteIdx of 3
     * opens the reroute variant.
     */
    public static Intent createIntent(Activity parent, int newRouteIdx, boolean fromSetting) {
        Intent intent = new Intent(parent, UIPrefSettingDefaultRoutingMode.class);
        intent.putExtra(newRouteIdxExtra, newRouteIdx);
        intent.putExtra("isParentFromSetting", fromSetting);
        return intent;
    }

    /** As createIntent, under the name the route screens call it by. */
    public static Intent getIntent(Activity parent, int newRouteIdx, boolean fromSetting) {
        return createIntent(parent, newRouteIdx, fromSetting);
    }

    /**
     * Registers in order, so group index 0 is routingButton1 and index 5 is routingButton6,
     * matching the indices given to setOtherRadioButtonUncheck.
     */
    private void addButtonsToGroup() {
        routingTypeGroup.registerButton(routingButton1);
        routingTypeGroup.registerButton(routingButton2);
        routingTypeGroup.registerButton(routingButton3);
        routingTypeGroup.registerButton(routingButton4);
        routingTypeGroup.registerButton(routingButton5);
        routingTypeGroup.registerButton(routingButton6);
    }

    /**
     * Chooses keys from the route index RouteManager holds, not from mode; any index outside 1 to
     * 3, including 0, maps to the unsuffixed keys. Example: current index 2 while mode is 3 makes
     * the screen show the values stored under routingMode2, vehicleType2 and avoidCostRoad2.
     */
    private void resolveKeysByMode() {
        switch (RouteManager.getCurrentRouteIndex()) {
            case 1:
                routingModeKeyOverride = "routingMode1";
                vehicleTypeKeyOverride = "vehicleType1";
                avoidCostRoadKeyOverride = "avoidCostRoad1";
                break;
            case 2:
                routingModeKeyOverride = "routingMode2";
                vehicleTypeKeyOverride = "vehicleType2";
                avoidCostRoadKeyOverride = "avoidCostRoad2";
                break;
            case 3:
                routingModeKeyOverride = "routingMode3";
                vehicleTypeKeyOverride = "vehicleType3";
                avoidCostRoadKeyOverride = "avoidCostRoad3";
                break;
            default:
                routingModeKeyOverride = "routingMode";
                vehicleTypeKeyOverride = "vehicleType";
                avoidCostRoadKeyOverride = "avoidCostRoad";
                break;
        }
    }

    private int getScreenHeight() {
        return Utility.getScreenSize(this).y;
    }

    /**
     * On a name match sets title, icon and vehicleIndex; with no match the button and vehicleIndex
     * keep their previous values, 0 on a fresh screen. It then hides routing types 3 to 6 for
     * vehicle index 1 or 2 and shows them otherwise, leaving only types 1 and 2 selectable for
     * those vehicles.
     */
    private void selectVehicle(String selectedVehicle) {
        String[] vehicles = VehicleHelper.getVehicleNameList(this);
        for (int idx = 0; idx < vehicles.length; idx++) {
            if (vehicles[idx].equals(selectedVehicle)) {
                vehicleButton.setTitle(selectedVehicle);
                vehicleButton.setLeftIcon(VehicleHelper.getRouteActivityVehicleIconResIdByType(new Vehicle(idx)));
                vehicleIndex = idx;
                break;
            }
        }

        // Runs whether or not a name matched, so visibility follows whatever vehicleIndex already
        // held.
        if (vehicleIndex == 1 || vehicleIndex == 2) {
            routingButton3.setVisibility(View.GONE);
            routingButton4.setVisibility(View.GONE);
            routingButton5.setVisibility(View.GONE);
            routingButton6.setVisibility(View.GONE);
        } else {
            routingButton3.setVisibility(View.VISIBLE);
            routingButton4.setVisibility(View.VISIBLE);
            routingButton5.setVisibility(View.VISIBLE);
            routingButton6.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes rows as multiples of a tenth of the screen height. Example: a 1920-pixel screen gives
     * 192, so the dirty layout uses 288 for the vehicle row and 192 per routing row, the other
     * layout 384 and 288; the int casts drop fractions, so a tenth of 193 gives 289 for the 1.5
     * rows.
     */
    private void updateLayoutParams() {
        LinearLayout.LayoutParams vehicle;
        LinearLayout.LayoutParams routing;
        int screenHeight = getScreenHeight() / 10;
        if (isDirty()) {
            vehicle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 1.5));
            routing = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight);
        } else {
            vehicle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight * 2);
            routing = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 1.5));

            // Padding is applied only in the taller layout.
            routingButton1.applyPadding();
            routingButton2.applyPadding();
            routingButton3.applyPadding();
            routingButton4.applyPadding();
            routingButton5.applyPadding();
            routingButton6.applyPadding();
        }
        // One params object is shared by all six routing rows.
        vehicleButton.setWidgetLayoutParams(vehicle);
        routingButton1.setWidgetLayoutParams(routing);
        routingButton2.setWidgetLayoutParams(routing);
        routingButton3.setWidgetLayoutParams(routing);
        routingButton4.setWidgetLayoutParams(routing);
        routingButton5.setWidgetLayoutParams(routing);
        routingButton6.setWidgetLayoutParams(routing);
    }

    /**
     * Offers three of the vehicles and preselects the stored one, except in mode 3, where entry 0
     * is preselected; a stored name not among the three also leaves entry 0 preselected.
     */
    private void showVehicleDialog() {
        String[] allVehicles = VehicleHelper.getVehicleNameList(this);
        // the car, the truck and the big truck
        String[] vehicles = { allVehicles[0], allVehicles[3], allVehicles[4] };
        int defaultChoice = 0;
        if (mode != 3) {
            for (int i = 0; i < vehicles.length; i++) {
                // Compares against the key of the current slot, not the override key.
                if (vehicles[i].equals(SettingEngine.getSharedPreferencesInstance(this).getString(vehicleTypeKey, SettingDefaultValue.VEHICLE_IS_CAR))) {
                    defaultChoice = i;
                    break;
                }
            }
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.please_select_vehicle))
                .setNeutralButton(getString(R.string.cancel), null)
                .setSingleChoiceItems(vehicles, defaultChoice, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dialog entries 1 and 2 map to vehicle indices 3 and 4
                        if (which == 1 || which == 2) {
                            which += 2;
                        }

                        // The full list is fetched again because which now indexes it rather than
                        // the three-entry array.
                        String[] vehicles = VehicleHelper.getVehicleNameList(UIPrefSettingDefaultRoutingMode.this);
                        selectVehicle(vehicles[which]);

                        // Stored under the slot's own key even in mode 3, where the shown vehicle
                        // came from the active route's key.
                        SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putString(vehicleTypeKey, vehicles[which]).commit();

                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Maps each tag to a stored routing mode value and clears the avoid flag, except routing_6:
     * routing_1 stores 0, routing_2 1, routing_3 4, routing_4 5, routing_5 2, and routing_6 stores
     * 0 with avoidCostRoad true. onPrepareSettings reverses this mapping, so mode 0 with the flag
     * set selects button 6.
     */
    private SettingsRadioButtonWidget.OnRadioCheckedListener routingCheckListener = new SettingsRadioButtonWidget.OnRadioCheckedListener() {
        @Override
        public void onCheckedChanged(SettingsRadioButtonWidget buttonView, boolean isChecked) {
            // Unchecking a button also reaches this listener; only the newly checked button
            // writes.
            if (!isChecked) {
                return;
            }

            // A tag matching none of the six cases stores nothing.
            String tag = (String)buttonView.getTag();

            switch (tag) {
                case "routing_1":
                    routingTypeGroup.setOtherRadioButtonUncheck(0);
                    SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putInt(routingModeKey, 0).commit();
                    SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putBoolean(avoidCostRoadKey, false).commit();
                    break;
                case "routing_2":
                    routingTypeGroup.setOtherRadioButtonUncheck(1);
                    SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putInt(routingModeKey, 1).commit();
                    SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putBoolean(avoidCostRoadKey, false).commit();
                    break;
                case "routing_3":
                    routingTypeGroup.setOtherRadioButtonUncheck(2);
                    SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putInt(routingModeKey, 4).commit();
                    SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putBoolean(avoidCostRoadKey, false).commit();
                    break;
                case "routing_4":
                    routingTypeGroup.setOtherRadioButtonUncheck(3);
                    SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putInt(routingModeKey, 5).commit();
                    SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putBoolean(avoidCostRoadKey, false).commit();
                    break;
                case "routing_5":
                    routingTypeGroup.setOtherRadioButtonUncheck(4);
                    SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putInt(routingModeKey, 2).commit();
                    SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putBoolean(avoidCostRoadKey, false).commit();
                    break;
                case "routing_6":
                    routingTypeGroup.setOtherRadioButtonUncheck(5);
                    SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putInt(routingModeKey, 0).commit();
                    SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putBoolean(avoidCostRoadKey, true).commit();
                    break;
            }
        }
    };

    private final boolean dirty = false;

    @Override
    public void bindViews() {
        vehicleButton = (SettingsButtonWidget) findViewById(R.id.btn_widget_routing_vehicle);
        routingTypeGroup = (SettingsRadioGroupWidget) findViewById(R.id.radio_group_routing_type);
        routingButton1 = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_routing1);
        routingButton2 = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_routing2);
        routingButton3 = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_routing3);
        routingButton4 = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_routing4);
        routingButton5 = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_routing5);
        routingButton6 = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_routing6);
    }

    @Override
    public void readArguments(Bundle arguments) {
        // Without arguments fromSetting stays false and mode stays 0, so the unsuffixed keys and
        // default title apply.
        if (arguments == null) {
            return;
        }

        fromSetting = arguments.getBoolean("isParentFromSetting", false);
        mode = arguments.getInt(newRouteIdxExtra, 0);
    }

    @Override
    public void bindListeners() {
        vehicleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showVehicleDialog();
            }
        });

        // All six buttons share one listener, which tells them apart by tag.
        routingButton1.setOnClick(routingCheckListener);
        routingButton2.setOnClick(routingCheckListener);
        routingButton3.setOnClick(routingCheckListener);
        routingButton4.setOnClick(routingCheckListener);
        routingButton5.setOnClick(routingCheckListener);
        routingButton6.setOnClick(routingCheckListener);
    }

    /**
     * Points the static keys at the slot's suffixed keys and sets the title: mode 3 gets the
     * reroute title, 1 and 2 the route config title, and any other value the default routing mode
     * title with the unsuffixed keys.
     */
    protected void applyModeTitleAndKeys() {
        switch (mode) {
            case 3:
                routingModeKey = "routingMode3";
                vehicleTypeKey = "vehicleType3";
                avoidCostRoadKey = "avoidCostRoad3";
                setTitle(getString(R.string.ui_name_navi_reroute));
                break;

            case 2:
                routingModeKey = "routingMode2";
                vehicleTypeKey = "vehicleType2";
                avoidCostRoadKey = "avoidCostRoad2";
                setTitle(getString(R.string.ui_name_navi_route_config));
                break;

            case 1:
                routingModeKey = "routingMode1";
                vehicleTypeKey = "vehicleType1";
                avoidCostRoadKey = "avoidCostRoad1";
                setTitle(getString(R.string.ui_name_navi_route_config));
                break;

            default:
                routingModeKey = "routingMode";
                vehicleTypeKey = "vehicleType";
                avoidCostRoadKey = "avoidCostRoad";
                setTitle(getString(R.string.pref_screen_title_default_routing_mode));
                break;
        }
    }

    @Override
    public String getAnalyticsPageName() {
        // Picks the page name by whether the route activity is on the back stack.
        return isRouteActivityOpen() ? getString(R.string.ga_page_view_pref_add_route_plan) : getString(R.string.ga_page_view_pref_default_navi_mode);
    }

    @Override
    public void onPrepareSettings() {
        // Order matters: the keys must match the slot before any read below, and the override keys
        // must be set before the mode-3 reads.
        applyModeTitleAndKeys();
        resolveKeysByMode();

        String vehicleName = SettingEngine.getSharedPreferencesInstance(this).getString(vehicleTypeKey, SettingDefaultValue.VEHICLE_IS_CAR);
        // Outside mode 3 each override value is simply the value read from the slot's own key.
        String vehicleNameOverride = (mode == 3)
                ? SettingEngine.getSharedPreferencesInstance(this).getString(vehicleTypeKeyOverride, SettingDefaultValue.VEHICLE_IS_CAR)
                : vehicleName;
        selectVehicle(vehicleNameOverride);

        int type = SettingEngine.getSharedPreferencesInstance(UIPrefSettingDefaultRoutingMode.this).getInt(routingModeKey, 0);
        int typeOverride = (mode == 3)
                ? SettingEngine.getSharedPreferencesInstance(UIPrefSettingDefaultRoutingMode.this).getInt(routingModeKeyOverride, 0)
                : type;

        boolean useHistory = SettingEngine.getSharedPreferencesInstance(UIPrefSettingDefaultRoutingMode.this).getBoolean(avoidCostRoadKey, false);
        boolean useHistoryOverride = (mode == 3)
                ? SettingEngine.getSharedPreferencesInstance(UIPrefSettingDefaultRoutingMode.this).getBoolean(avoidCostRoadKeyOverride, false)
                : useHistory;

        // Reverses the listener's mapping. Example: stored type 4 checks button 3; type 0 checks
        // button 6 when the avoid flag is set and button 1 otherwise; an unmapped type such as 3
        // changes no checks.
        switch (typeOverride) {
            case 0:
                if (useHistoryOverride) {
                    routingButton6.setChecked(true);
                    routingTypeGroup.setOtherRadioButtonUncheck(5);
                } else {
                    routingButton1.setChecked(true);
                    routingTypeGroup.setOtherRadioButtonUncheck(0);
                }
                break;

            case 1:
                routingButton2.setChecked(true);
                routingTypeGroup.setOtherRadioButtonUncheck(1);
                break;

            case 4:
                routingButton3.setChecked(true);
                routingTypeGroup.setOtherRadioButtonUncheck(2);
                break;

            case 5:
                routingButton4.setChecked(true);
                routingTypeGroup.setOtherRadioButtonUncheck(3);
                break;

            case 2:
                routingButton5.setChecked(true);
                routingTypeGroup.setOtherRadioButtonUncheck(4);
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Screen height changes with rotation, so row heights are recomputed.
        super.onConfigurationChanged(newConfig);
        updateLayoutParams();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls use the widget fields, so those must be set by the time super.onCreate
        // returns.
        addButtonsToGroup();
        updateLayoutParams();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Coming from settings, the menu offers a return to navigation. Otherwise item
        // ACTION_ADD_ROUTE applies the routing mode for any mode of 0 or above.
        if (fromSetting) {
            addBackToNaviMenu(menu);
        } else if (mode >= 0) {
            OptionMenuHelper.setMenuOptionsByMenuEvent(menu, ActionBarMenu.ACTION_ADD_ROUTE);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case ActionBarMenu.ACTION_ADD_ROUTE:
                // Plans with the stored choice; the screen closes only when planning succeeds.
                applyRoutingMode();
                break;
            case R.id.action_back_to_navi:
                backToNavi();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Android passes a null key when preferences are cleared; that is ignored here.
        if (key == null) {
            return;
        }

        // A vehicle change resets the routing type to the first option with the avoid flag
        // cleared, as types 3 to 6 may just have been hidden.
        if (key.equals(vehicleTypeKey)) {
            selectVehicle(SettingEngine.getSharedPreferencesInstance(this).getString(vehicleTypeKey, SettingDefaultValue.VEHICLE_IS_CAR));

            routingTypeGroup.setOtherRadioButtonUncheck(0);
            SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putInt(routingModeKey, 0).commit();
            SettingEngine.getEditor(UIPrefSettingDefaultRoutingMode.this).putBoolean(avoidCostRoadKey, false).commit();

            routingButton1.setChecked(true);
        }
    }

    boolean isRouteActivityOpen() {
        return isActivityInStack(A5iRouteActivity.class);
    }

    /**
     * Sets RouteManager's current index to mode before planning and restores the old index if
     * planning fails; on success the new index stays. In mode 3 guidance is cleared first. The
     * task reads the stored type and avoid flag in the background, so it plans with the latest
     * radio choice, and each call runs on a new cached thread pool.
     */
    public void applyRoutingMode() {
        if (mode == 3) {
            EngineApi.RG_GuideRemoveAll();
        }

        final int oldRouteMode = RouteManager.getCurrentRouteIndex();
        RouteManager.setCurrentRouteIndex(mode);

        new BaseRoutingPlanTask(this, false) {
            // Mode 3 applies the vehicle mark and returns to the map, clearing activities above
            // it; other modes return RESULT_OK with the slot under newRouteIdx.
            private void finishWithRoute() {
                if (mode == 3) {
                    applyVehicleMark();
                    Intent i = new Intent(UIPrefSettingDefaultRoutingMode.this, MapViewActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    UIPrefSettingDefaultRoutingMode.this.startActivity(i);
                    UIPrefSettingDefaultRoutingMode.this.finish();
                } else {
                    Intent i = new Intent();
                    i.putExtra(newRouteIdxExtra, mode);
                    UIPrefSettingDefaultRoutingMode.this.setResult(RESULT_OK, i);
                    UIPrefSettingDefaultRoutingMode.this.finish();
                }
            }

            @Override
            public void onRoutePlanResultSuccess() {
                // Starting activities and finishing are posted to the UI thread, whichever thread
                // reports success.
                UIPrefSettingDefaultRoutingMode.this.runOnUiThread(this::finishWithRoute);
            }

            @Override
            public void onRoutePlanResultFail(RoutingPlanCode result) {
                // After the base handling, the previous route index is put back, so a failed plan
                // leaves the current route unchanged.
                super.onRoutePlanResultFail(result);
                RouteManager.setCurrentRouteIndex(oldRouteMode);
            }

            @Override
            protected Object doInBackground(Object... params) {
                int routeType = SettingEngine.getSharedPreferencesInstance(UIPrefSettingDefaultRoutingMode.this).getInt(routingModeKey, 0);
                boolean avoidHistory = SettingEngine.getSharedPreferencesInstance(UIPrefSettingDefaultRoutingMode.this).getBoolean(avoidCostRoadKey, false);
                NaviEngine.doRoutePlanByAddRouting(mode, new Vehicle(vehicleIndex), routeType, avoidHistory, this);
                return null;
            }
        }
                .executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Saves the chosen vehicle for the slot, reads it back, looks up that vehicle's mark display
     * style and hands both indices to the native vehicle API.
     */
    void applyVehicleMark() {
        SettingEngine.RouteOption.setVehicleIndex(this, mode, vehicleIndex);
        int vehicleIdx = SettingEngine.RouteOption.getVehicleIndex(this, mode);
        int markIdx = SettingsManager.VehicleSetting.getCarMarkDisplayStyleIndex(this, new Vehicle(vehicleIdx));
        CitusApi.VehicleApi.setVehicleMark(vehicleIdx, markIdx);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_default_routing_mode;
    }
}
