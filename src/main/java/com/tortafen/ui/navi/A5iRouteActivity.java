/*
 * Shows up to three alternative routes for a planned trip and lets the user pick one, add another,
 * or browse its turn-by-turn list. After five seconds it starts navigation on its own, unless a
 * touch, menu action or button press stops the countdown first. The shared selectedIndex chooses
 * the plan list, mode widget, cost slot, vehicle model and engine display index, while
 * highestIndex decides how many plan slots are shown. Route items come from PathManager on the
 * calling thread; traffic data and toll fares are fetched on an RxJava io thread and applied on
 * the main thread. On a configuration change the whole instance is retained and restoreState
 * copies its fields into the new one.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.RouteItem;
import com.tortafen.model.tmc.CMS;
import com.tortafen.model.tmc.DT_AccidentProne;
import com.tortafen.model.tmc.DT_CityCMS;
import com.tortafen.model.tmc.DT_CityEvent;
import com.tortafen.model.tmc.GetCCTVByRoadID;
import com.tortafen.model.tmc.ViewRoadSpeed;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.settings.UIPrefSettingDefaultRoutingMode;
import com.tortafen.ui.widget.RouteModeWidget;

import com.tortafen.navi.AvoidanceManager;
import com.tortafen.navi.GetTotalTMCInfoThread;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.RouteManager;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.info.BaseMapActivity;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DialogAgent;
import com.tortafen.utility.ETagHelper;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.adapter.RouteListAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * Fills the BaseMapActivity hooks for layout id, view lookup, listeners, bundle reading and map
 * pause or resume with the route-choice behaviour.
 */
public class A5iRouteActivity extends BaseMapActivity {

    protected static String logTag = "RouteActivity";
    /**
     * A shared listener that only dismisses the dialog; launchNavigation passes it into
     * tryStartNavigation.
     */
    public static DialogInterface.OnClickListener dismissListener = (dialogInterface, i) -> dismissDialog(dialogInterface, i);

    LinearLayout routeListLayout;

    Button addRouteButton;
    Button startButton;
    ListView tbtListView;

    RouteListAdapter routeAdapter;
    /**
     * Turn-by-turn items for plan slots 0, 1 and 2, created empty in onCreate or taken over from
     * the retained instance.
     */
    ArrayList<RouteItem> routesPlan1;
    ArrayList<RouteItem> routesPlan2;
    ArrayList<RouteItem> routesPlan3;

    /**
     * Aliases one of the three plan lists through selectRouteList, so items added here land in
     * that plan's list; ensureRouteData may give it a fresh list when it is null.
     */
    ArrayList<RouteItem> currentRoutes;

    CountdownTask countdownTask;

    /**
     * Cached visibility of the route list layout, refreshed after each switch and in
     * onRetainCustomNonConfigurationInstance; onMapPause, onMapResume, loadRouteCost and
     * refreshIfListShown read it.
     */
    boolean listVisible;
    boolean doSimulate;

    /**
     * Entry i belongs to plan slot i; findViews fills all three.
     */
    RouteModeWidget[] routeModeWidgets = new RouteModeWidget[3];
    /**
     * Filled only when the layout has the plan buttons, so on other layouts the entries stay null
     * and only external-device paths touch them.
     */
    Button[] planButtons = new Button[3];

    /**
     * Plan slot in use, 0 to 2, used directly as an index into the three-element arrays.
     */
    int selectedIndex = 0;
    /**
     * Highest plan slot added so far; refreshRouteViews shows slots 0 through this value.
     */
    int highestIndex = 0;

    /**
     * Written by the countdown thread each second; the countdown loop starts from this value, so a
     * later task continues where the last one stopped instead of starting again at 0.
     */
    int elapsedSeconds = 0;
    boolean countdownStopped = false;
    /**
     * Set once stopCountdown has run, and keeps startCountdown from ever starting again;
     * skipCountdown comes from the "wontStartTimer" extra.
     */
    boolean skipCountdown = false;

    /**
     * Toll fare per plan slot; -1 means not yet computed, which makes updateRouteWidget show a
     * placeholder and request the fare.
     */
    int[] routeCosts = {-1, -1, -1};

    /**
     * Copies state from the object returned by getLastCustomNonConfigurationInstance(). It returns with nothing changed on a null
     * bundle or null result. A ClassCastException leaves the fields at their defaults. The
     * countdown is not restarted here.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        if (getLastCustomNonConfigurationInstance() == null) {
            return;
        }

        try {
            A5iRouteActivity routeActivity = (A5iRouteActivity) getLastCustomNonConfigurationInstance();
            if (routeActivity == null) {
                return;
            }

            // These are plain reference copies, so the new instance keeps working on the same list
            // objects as the retained one.
            selectedIndex = routeActivity.selectedIndex;
            highestIndex = routeActivity.highestIndex;
            listVisible = routeActivity.listVisible;

            routesPlan1 = routeActivity.routesPlan1;
            routesPlan2 = routeActivity.routesPlan2;
            routesPlan3 = routeActivity.routesPlan3;
            currentRoutes = routeActivity.currentRoutes;

            elapsedSeconds = routeActivity.elapsedSeconds;
            countdownStopped = routeActivity.countdownStopped;

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }


    /**
     * The "DoSimulate" extra set here is read back in getBundle and decides whether
     * tryStartNavigation runs a simulation.
     */
    public static Intent getIntentByIsInSimulate(Activity activity, boolean doSimulate) {
        Intent intent = new Intent(activity, A5iRouteActivity.class);
        intent.putExtra("DoSimulate", doSimulate);
        return intent;
    }

    private void selectRouteList(int idx) {
        // Only 1 and 2 pick the second and third plan; any other value, including out-of-range
        // ones, falls back to the first.
        switch (idx) {
            case 0:
            default:
                currentRoutes = routesPlan1;
                break;
            case 1:
                currentRoutes = routesPlan2;
                break;
            case 2:
                currentRoutes = routesPlan3;
                break;
        }
    }

    private void updateVehicleModel() {
        CitusApi.VehicleApi.setVehicle3dModelByIndex(this, selectedIndex);
    }

    private void onModeWidgetClicked(View view) {

        // 取消原本的選取
        RouteModeWidget oriWidget = routeModeWidgets[selectedIndex];
        // The old widget is dimmed before selectedIndex is overwritten, because afterwards the old
        // index is lost.
        oriWidget.dimBackground();

        // indexOfWidget returns 0 for a view that is not one of the three widgets, so an unknown
        // view selects the first plan.
        selectedIndex = indexOfWidget(view);
        RouteModeWidget widget = routeModeWidgets[selectedIndex];
        widget.resetBackground();

        // Select route & update vehicle model
        selectRoute(selectedIndex);
        CitusApi.VehicleApi.setVehicle3dModelByIndex(this, selectedIndex);
    }

    private void onAddRouteClicked(View view) {
        // Opening the settings screen counts as user action, so the countdown is stopped for good.
        stopCountdown();

        // Validity check
        if (selectedIndex > 2) {
            return;
        }

        // The first hidden slot receives the new route; the chosen slot comes back in the result
        // handled by onActivityResult.
        int freeIndex = findFreeModeIndex();
        Intent routingModeIntent = UIPrefSettingDefaultRoutingMode.createIntent(this, freeIndex, false);
        startActivityForResult(routingModeIntent, RouteActivity.REQUEST_CODE_ADD_NEW_ROUTE);
    }

    private void onStartClicked(View view) {
        launchNavigation();
    }

    private void onRouteItemClicked(AdapterView<?> av, View view, int position, long id) {
        stopCountdown();
        // Tapping an item stops the countdown for good and opens a map of that step.
        RouteItem routeItem = currentRoutes.get(position);

        // Only the last step of the list is drawn as a vector road on the detail map.
        Boolean atLast = position == currentRoutes.size() - 1;

        boolean shouldShowRoadInVector = atLast;

        TextView tvDist = view.findViewById(R.id.tbtTextDistance);
        // The distance is passed as the text already shown in the cell, so the map screen displays
        // the same formatting.
        String distString = tvDist.getText().toString();

        Intent mapIntent = UIRouteListMapActivity.createIntent(this, routeItem, mCallingActivity, shouldShowRoadInVector, distString);
        startActivityForResult(mapIntent, RouteActivity.REQUEST_CODE_AFTER_DETOUR);
    }

    private static void dismissDialog(DialogInterface di, int which) {
        di.dismiss();
    }

    /**
     * Runs on the io thread and emits exactly one value without completing: -1 when there is no
     * path or no traffic reply, otherwise 0.
     */
    private void loadRouteInBackground(ObservableEmitter<Integer> e) {
        int[] roadIds = PathManager.getRawPathRoadIdArray();

        final Integer FAILED = -1;
        final Integer SUCCESS = 0;
        if (roadIds == null) {
            e.onNext(FAILED);
        } else {
            CMS cms = GetTotalTMCInfoThread.getTmcFromWeb(this, roadIds);
            if (cms == null)
                e.onNext(FAILED);
            else {
                HashMap<Integer, ViewRoadSpeed> spdDict = cms.getRoadSpeed();
                ArrayList<GetCCTVByRoadID> cctvArray = cms.getCCTVByRoadId();
                HashMap<Integer, DT_AccidentProne> accDict = cms.getAccidentProne();
                HashMap<Integer, DT_CityCMS> cmsDict = cms.getCityCMS();
                HashMap<Integer, DT_CityEvent> evnDict = cms.getCityEvent();

                try {
                    // A concurrent modification during the merge is only logged, and the result is
                    // still reported as success.
                    PathManager.mergeTmc(spdDict, cctvArray, accDict, cmsDict, evnDict);
                } catch (ConcurrentModificationException e2) {
                    e2.printStackTrace();
                }
                e.onNext(SUCCESS);
            }

        }


    }

    /**
     * Runs on the io thread; afterIndex is the vehicle index from updateRouteWidget, and the fare
     * is stored in the slot for whatever selectedIndex is at the moment it runs.
     */
    private void computeRouteCost(int afterIndex, ObservableEmitter<Integer> e) {
        int cost = ETagHelper.getETagFare(this, PathManager.getRawRouteList(), afterIndex);
        routeCosts[selectedIndex] = cost;
        e.onNext(0); //success
    }

    private void showCountdown(int time) {
        final TextView countdown_cnt_tv = findViewById(R.id.countdown_cnt_tv);
        // Checked for null so layouts without the counter view skip the update.
        if (countdown_cnt_tv != null) {
            countdown_cnt_tv.setText("" + time);
        }

    }

    /**
     * Shortens four known long route-mode labels for the widget; any other string, including null,
     * is returned unchanged.
     */
    private String normalizeRouteLabel(final String raw) {
        if ("國道1號優先".equals(raw)) {
            return "國一優先";
        } else if ("國道3號優先".equals(raw)) {
            return "國三優先";
        } else if ("避走高速公路".equals(raw)) {
            return "避走高速";
        } else if ("避開收費路段".equals(raw)) {
            return "避走收費";
        }
        return raw;
    }

    private void highlightPlanButtons() {
        // Every button is reset to the normal colour first, so exactly one button carries the
        // highlight; this needs planButtons to be filled.
        planButtons[0].setBackgroundResource(R.color.route_mode_button_bg_1);
        planButtons[1].setBackgroundResource(R.color.route_mode_button_bg_1);
        planButtons[2].setBackgroundResource(R.color.route_mode_button_bg_1);
        planButtons[selectedIndex].setBackgroundResource(R.color.route_mode_button_bg);
    }

    private void resetModeWidgets() {
        for (RouteModeWidget widget : routeModeWidgets) {
            widget.dimBackground();
        }
    }

    private void showSelectedMode() {
        // On the external layout only the selected plan's widget is shown, and the plan buttons do
        // the switching.
        routeModeWidgets[0].setVisibility(View.GONE);
        routeModeWidgets[1].setVisibility(View.GONE);
        routeModeWidgets[2].setVisibility(View.GONE);

        routeModeWidgets[0].dimBackground();
        routeModeWidgets[1].dimBackground();
        routeModeWidgets[2].dimBackground();

        routeModeWidgets[selectedIndex].resetBackground();
        routeModeWidgets[selectedIndex].setVisibility(View.VISIBLE);
    }

    void launchNavigation() {
        // RouteManager is told the chosen route before navigation starts, and the countdown is
        // stopped so a running task cannot launch again.
        RouteManager.setCurrentRouteIndex(selectedIndex);

        stopCountdown();

        CitusApi.VehicleApi.setVehicle3dModelByIndex(this, selectedIndex);
        tryStartNavigation(this, doSimulate, selectedIndex, A5iRouteActivity.dismissListener);
    }


    public boolean tryStartNavigation(BaseActivity activity, boolean isSimulate, int selectedRoute, DialogInterface.OnClickListener onClickListener) {
        // Returns whether the network was usable; navigation starts only then.
        boolean isNetworkOk = Utility.isNetworkWorking(activity);

        if (isNetworkOk) {
            RouteActivity.startToCheckPermissionBeforeNavi(activity, isSimulate, selectedRoute, onClickListener);
        } else if (!isFinishing()) {
            // 其他都是彈出視窗
            // 沒網路
            DialogAgent.getNetworkUnavaliableDialog(activity).show();
        }
        return isNetworkOk;
    }


    /**
     * Cancels the task without setting countdownStopped, so startCountdown could still run again;
     * stopCountdown is the permanent version.
     */
    void cancelCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel(true);
        }
    }

    void stopCountdown() {
        countdownStopped = true;
        cancelCountdown();
        findViewById(R.id.countdown_cnt_lay).setVisibility(View.GONE);
    }

    public void selectRoute(int idx) {
        // Switches the engine's displayed route and avoidance index to idx and redraws every
        // route.
        stopCountdown();
        NaviEngine.setRouteGuide_CurrentDisplayIndex(idx);

        EngineApi.MV3D_DrawRouteAll();
        AvoidanceManager.setRpIdx(idx);

        // Update list
        if (isRouteListShown()) {
            // The list is chosen by selectedIndex rather than idx; every caller in this class
            // passes selectedIndex.
            selectRouteList(selectedIndex);
            // An empty plan list sends the work through setupRouteAdapter, which fetches the route
            // items first.
            if (currentRoutes == null || currentRoutes.size() == 0) {
                setupRouteAdapter();
            } else {
                routeAdapter.setDatas(currentRoutes);
                routeAdapter.notifyDataSetChanged();
            }

        }
    }

    void refreshRouteViews(int routeIdx, int maxIdx) {
        // Sets the engine index, shows slots 0 through maxIdx, rebuilds the list if it is visible,
        // and then fills the widget for routeIdx.
        setDisplayIndex(routeIdx);
        updateWidgetVisibility(maxIdx);
        refreshIfListShown();
        updateRouteWidget(routeIdx);
    }

    void setupRouteAdapter() {
        // 選取 routes
        selectRouteList(selectedIndex);

        // Fetches route items only when the chosen list is still empty; each call then builds a
        // new adapter.
        ensureRouteData();

        routeAdapter = new RouteListAdapter(A5iRouteActivity.this, currentRoutes, R.layout.routing_path_cell);
        tbtListView.setAdapter(routeAdapter);
    }

    void refreshAdapter() {
        selectRouteList(selectedIndex);
        routeAdapter.setDatas(currentRoutes);
        routeAdapter.notifyDataSetChanged();
    }

    /**
     * The lock only covers setting up the stream; the work and the merge happen later on other
     * threads.
     */
    synchronized void loadRouteList() {
        // The target list is taken here, so the items merge into the plan that asked for them.
        final ArrayList<RouteItem> targetRoutes = currentRoutes;
        Observable.create(this::loadRouteInBackground)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        // A failed load (-1) leaves the list untouched.
                        if (integer == 0) {
                            ArrayList<RouteItem> tmc_items = PathManager.getStorageRouteList();
                            try {
                                // The merge runs on the main thread while holding the monitor of the shared route item list.
                                synchronized (tmc_items) {
                                    RouteListActivity.mergeRouteItems(targetRoutes, tmc_items);
                                }
                            } catch (ConcurrentModificationException e2) {
                                e2.printStackTrace();
                            }
                            // refreshAdapter picks its list by the selectedIndex in force now,
                            // which may differ from the plan that targetRoutes belongs to.
                            refreshAdapter();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    synchronized void loadRouteCost(final int afterIndex) {
        // While the map is shown the adapter is built first, which may also start fetching route
        // items and traffic data.
        if (!listVisible) {
            setupRouteAdapter();
        }

        Observable<Integer> tasks = Observable.create(e -> computeRouteCost(afterIndex, e));
        tasks.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (integer == 0) {
                            showCostText();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    void showCostText() {
        // Reads selectedIndex when the result arrives; for example, a fare of 120 in slot 1 reads
        // " 120元" on widget 1.
        final String costText = " " + routeCosts[selectedIndex] + "元";
        // Already on the main thread here, so runOnUiThread runs the update at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RouteModeWidget widget = routeModeWidgets[selectedIndex];
                widget.setCost(costText);
            }
        });
    }

    @Override
    protected void onMapPause() {
        // In list mode rendering is already paused by showRouteList, so the map toggles it only
        // while the map is shown.
        if (!listVisible) {
            EngineApi.MV3D_WaitRendering(true);
        }
    }

    @Override
    protected void onMapResume() {
        EngineApi.SYS_PauseMoveCenter();

        if (!listVisible) {
            EngineApi.MV3D_WaitRendering(false);
        }
    }


    protected void onSetupExtra() {
        stopCountdown();
    }


    //外掛
    public void OnAddPlan(View view) {

        // The view tag picks the slot: "plan_2" is 1, "plan_3" is 2, and any other tag is 0.
        switch ((String) view.getTag()) {
            case "plan_2":
                selectedIndex = 1;
                break;
            case "plan_3":
                selectedIndex = 2;
                break;
            case "plan_1":
            default:
                selectedIndex = 0;
                break;
        }
        // Highlights the button, shows only that plan's widget, switches the engine route and
        // updates the vehicle model.
        highlightPlanButtons();
        showSelectedMode();
        selectRoute(selectedIndex);
        CitusApi.VehicleApi.setVehicle3dModelByIndex(this, selectedIndex);
    }


    public void updateNaviControls() {
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_route_a5i;
    }

    public String getSubTitle() {
        return null;
    }

    @Override
    public void findViews() {
        super.findViews();
        routeListLayout = findViewById(R.id.routeList);

        routeModeWidgets[0] = findViewById(R.id.routeModeWidgetRoute1);
        routeModeWidgets[1] = findViewById(R.id.routeModeWidgetRoute2);
        routeModeWidgets[2] = findViewById(R.id.routeModeWidgetRoute3);

        addRouteButton = findViewById(R.id.buttonRouteAdd);
        startButton = findViewById(R.id.buttonStart);
        tbtListView = findViewById(R.id.listViewTbt);

        //外掛
        if (isExternalDevice()) {
            planButtons[0] = findViewById(R.id.plan_1);
            planButtons[1] = findViewById(R.id.plan_2);
            planButtons[2] = findViewById(R.id.plan_3);
        }


    }

    /**
     * Items are fetched only when the current list is null or empty; otherwise the data already
     * held is kept.
     */
    void ensureRouteData() {
        // 從 DataManager. 取得目前選取之 Route
        if (currentRoutes == null || currentRoutes.size() <= 0) {
            if (currentRoutes == null) {
                currentRoutes = new ArrayList<>();
            }

            // The engine path is cleared and the raw guidance reloaded before the stored route
            // list is copied in.
            PathManager.clearPath();
            PathManager.fetchRawGuideInfo(this);
            currentRoutes.addAll(PathManager.getStorageRouteList());

            // 重新取一次 TBT 資料
            loadRouteList();
        }
    }

    /**
     * Returns the first hidden slot, or 0 when every slot is shown; with widgets 0 and 1 visible
     * and 2 gone it returns 2.
     */
    int findFreeModeIndex() {

        if (!isExternalDevice()) {
            // 找到可用的空間
            for (int i = 0; i < routeModeWidgets.length; i++) {
                if (routeModeWidgets[i].getVisibility() == View.GONE) {
                    return i;
                }
            }
        } else {
            if (planButtons != null) {
                for (int i = 0; i < planButtons.length; i++) {
                    if (planButtons[i].getVisibility() == View.GONE) {
                        return i;
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public void getBundle(Bundle b) {
        super.getBundle(b);
        if (b == null) {
            return;
        }

        // Missing keys read as false, so by default there is no simulation and the countdown runs.
        doSimulate = b.getBoolean("DoSimulate");
        skipCountdown = b.getBoolean("wontStartTimer");
    }

    public int indexOfWidget(View view) {
        RouteModeWidget widget = (RouteModeWidget) view;
        for (int i = 0; i < routeModeWidgets.length; i++) {
            // Compares against each of the three widgets and returns 0 when none matches.
            if (routeModeWidgets[i].equals(widget)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void setListener() {
        super.setListener();
        addRouteButton.setOnClickListener(view -> onAddRouteClicked(view));
        startButton.setOnClickListener(view -> onStartClicked(view));

        for (RouteModeWidget widget : routeModeWidgets) {
            widget.setOnClickListener(modeClickListener);
        }

        tbtListView.setOnItemClickListener((adapterView, view, i, l) -> onRouteItemClicked(adapterView, view, i, l));
    }

    public View.OnClickListener modeClickListener = view -> {
        onModeWidgetClicked(view);

    };


    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_routing_result);
    }

    public boolean isRouteListShown() {
        // Reads the layout's live visibility; listVisible is the cached copy of this value.
        return routeListLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A new route returns its slot index; highestIndex only grows, so for highest 0 and
            // new 1 slots 0 and 1 show and the add button stays visible.
            if (requestCode == RouteActivity.REQUEST_CODE_ADD_NEW_ROUTE) {
                if (data != null) {
                    if (data.getExtras() != null) {
                        int newRouteIdx = data.getExtras().getInt(UIPrefSettingDefaultRoutingMode.newRouteIdxExtra);
                        // 顯示新的路線
                        resetModeWidgets();
                        selectedIndex = newRouteIdx;
                        routeModeWidgets[newRouteIdx].resetBackground();

                        if (highestIndex < newRouteIdx) {
                            highestIndex = newRouteIdx;
                        }

                        // Refreshed before refreshRouteViews so refreshIfListShown sees the
                        // current state of the screen.
                        listVisible = isRouteListShown();

                        // 更新 Widget visibility, Route view content (add button & widget), 設定 EngineAPI display index
                        refreshRouteViews(selectedIndex, highestIndex);
                        CitusApi.VehicleApi.setVehicle3dModelByIndex(this, selectedIndex);
                        if (!isExternalDevice()) {
                            // On the standard layout the first widget gets weight 1 to fill the
                            // row.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            routeModeWidgets[0].setLayoutParams(layoutParams);
                        } else {
                            //外掛
                            highlightPlanButtons();
                            showSelectedMode();
                            selectRoute(selectedIndex);
                        }

                    }
                }
            } else if (requestCode == RouteActivity.REQUEST_CODE_AFTER_DETOUR) {
                // Emptying the list makes the next ensureRouteData call fetch the detoured route
                // again.
                currentRoutes.clear();
                refreshRouteViews(selectedIndex, highestIndex);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving cancels the countdown and stops routing; the target positions are cleared only
        // when RG_IsAble reports false.
        cancelCountdown();
        NaviEngine.stopRouting();
        if (!EngineApi.RG_IsAble()) {
            NaviEngine.getNaviTargetManger().clearAllPosition();
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ignoreGoCurrentIfFirstLocation();

        // 還原狀態
        if (savedInstanceState == null) {
            // initialize member variables
            routesPlan1 = new ArrayList<>();
            routesPlan2 = new ArrayList<>();
            routesPlan3 = new ArrayList<>();

            setActionMenuMode(512);
            updateVehicleModel();
            refreshRouteViews(selectedIndex, highestIndex);
            startCountdown();

            EngineApi.MV3D_SetNorthup();
            SettingEngine.reloadMapViewMode();
        } else {
            restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu choice stops the countdown for good, and the method always reports the item as
        // handled.
        super.onOptionsItemSelected(item);
        stopCountdown();
        switch (item.getItemId()) {
            // These menu ids match the values passed to setActionMenuMode. Showing the list
            // switches the item to 131072 and showing the map switches it back to 512.
            case 512:
                showRouteList();
                break;
            case 131072:
                showMapView();
                break;
            case R.id.action_back_to_navi:
                // Going back to the map stops routing, clears both target managers and the search
                // mark, and then opens the map screen without the back stack.
                boolean simuFromRoute = EngineApi.ApiProxy_getInteger(10, 0) == 1;
                if (simuFromRoute) {
                    EngineApi.ApiProxy_execute(16);
                }
                NaviEngine.stopRouting();
                NaviEngine.getNaviTargetManger().clearAllPosition();
                NaviEngine.getSimulatetargetManager().clearAllPosition();
                EngineApi.MV3D_ClearSearchMark();
                SettingEngine.reloadMapViewMode();
                Intent i = MapViewActivity.createIntentNoStack(this);
                startActivity(i);
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sets the engine's map move mode and pauses centering again.
        EngineApi.UI_SetMapMoveMode((byte) 2, true, true);
        CitusApi.Map.pauseMoveCenter();
        ignoreGoCurrentIfFirstLocation();
    }

    private void ignoreGoCurrentIfFirstLocation() {
        if (MyLocationManager.getLocationManager() != null) {
            MyLocationManager.getLocationManager().ignoreGoCurrentIfFirstLocation();
        }
    }

    /** The layout for external devices carries the three plan buttons. */
    private boolean isExternalDevice() {
        return findViewById(R.id.plan_1) != null;
    }

    @Override
    public void moveToMapCenter() {
    }

    @Override
    protected void onMapTouchDown() {
        stopCountdown();
    }

    @Override
    public String getPoiId() {
        return null;
    }

    public void updateWidgetVisibility(int routeIdx) {
        //外掛
        if (isExternalDevice()) {
            // On the external layout all widgets are hidden first; updateRouteWidget may then make
            // the current one visible again.
            routeModeWidgets[0].setVisibility(View.GONE);
            routeModeWidgets[1].setVisibility(View.GONE);
            routeModeWidgets[2].setVisibility(View.GONE);
            updateRouteWidget(routeIdx);
            for (int i = 0; i < planButtons.length; i++) {
                if (i <= routeIdx) {
                    planButtons[i].setVisibility(View.VISIBLE);
                } else {
                    planButtons[i].setVisibility(View.GONE);
                }
            }
        } else {
            for (int i = 0; i < routeModeWidgets.length; i++) {
                if (i <= routeIdx) {
                    routeModeWidgets[i].setVisibility(View.VISIBLE);
                } else {
                    routeModeWidgets[i].setVisibility(View.GONE);
                }
            }
        }
        // With routeIdx 2 all three slots are used, so the add button is hidden; any lower value
        // keeps it shown.
        boolean allRoutesShown = routeIdx >= 2;
        if (allRoutesShown) {
            addRouteButton.setVisibility(View.GONE);
        } else {
            addRouteButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Despite its name, maxIndex receives the route index to display, and both the engine and the
     * avoidance manager are set to it.
     */
    void setDisplayIndex(int maxIndex) {
        if (DebugHelper.checkOpen()) {
            Log.i(logTag, "setCurrentRouteDisplayIndex:" + maxIndex);
        }
        NaviEngine.setRouteGuide_CurrentDisplayIndex(maxIndex);
        AvoidanceManager.setRpIdx(maxIndex);
    }

    // 更新 RouteModeWidget 內容
    void updateRouteWidget(int itemIdx) {

        // The totals come from the engine for the route it is currently displaying.
        int totalTime = EngineApi.RG_GetTotalTime();
        int totalDist = EngineApi.RG_GetTotalDist(-1);

        int costWithCash = routeCosts[itemIdx];

        int rsType = SettingEngine.RouteOption.getVehicleIndex(this, itemIdx);
        int routeMode = SettingEngine.RouteOption.getVehicleIconId(this, itemIdx);
        String rsName = SettingEngine.RouteOption.getRouteModeString(this, itemIdx);

        rsName = normalizeRouteLabel(rsName);

        String formattedDist = FormalString.convertEngineDistanceToKwDistance(totalDist);
        // The total time is treated as minutes; 135 becomes " 02:15".
        int hours = totalTime / 60;
        int mins = totalTime % 60;
        String routeTimeString = String.format(" " + "%02d", (hours)) + ":" + String.format("%02d", mins);

        String routeCostString = costWithCash < 0 ? "計算中..." : costWithCash + "元";
        RouteModeWidget modeWidget = routeModeWidgets[itemIdx];

        // Fares exist only when the toll feature is supported and the vehicle index is 0, 3 or 4;
        // an unknown fare then starts loadRouteCost with that vehicle index.
        if (ETagHelper.IsSupportETagFunc(this) &&
                ((rsType == 0) || (rsType == 3) || (rsType == 4))) {
            modeWidget.setVisibility(View.VISIBLE);
            if (costWithCash < 0) {
                loadRouteCost(rsType);
            }
        } else {
            //收費顯示控制
            modeWidget.setVisibilityCost(View.INVISIBLE);
        }
        modeWidget.setRouteInfo(routeMode, rsName, formattedDist, routeTimeString, routeCostString);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        // The engine receives the new surface size before it redraws all routes and zooms to fit
        // them.
        EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), width, height);
        EngineApi.MVR_SetScreenSize(width, height);
        EngineApi.MV3D_DrawRouteAll();
        EngineApi.MVR_SetZoomRouteAll();
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The list visibility is cached so restoreState can copy it, and the old task is cancelled
        // so it cannot launch navigation from the discarded instance.
        listVisible = isRouteListShown();
        cancelCountdown();
        return this;
    }

    void showRouteList() {
        // The list is built before it becomes visible, map rendering is paused, and the menu
        // switches to the map option.
        setupRouteAdapter();
        mMapView.setVisibility(View.GONE);
        routeListLayout.setVisibility(View.VISIBLE);
        listVisible = isRouteListShown();
        EngineApi.MV3D_WaitRendering(true);
        setActionMenuMode(131072);
        invalidateOptionsMenu();
    }

    public void refreshIfListShown() {
        if (listVisible) {
            showRouteList();
        }
    }

    void showMapView() {
        mMapView.setVisibility(View.VISIBLE);
        routeListLayout.setVisibility(View.GONE);
        listVisible = isRouteListShown();
        EngineApi.MV3D_WaitRendering(false);
        // Going back to the map makes sure route data is loaded and switches the menu back to the
        // list option.
        ensureRouteData();
        setActionMenuMode(512);
        invalidateOptionsMenu();
    }

    void startCountdown() {
        // Does nothing once the user has stopped the countdown or the caller asked to skip it.
        if (countdownStopped || skipCountdown) {
            return;
        }

        findViewById(R.id.countdown_cnt_lay).setVisibility(View.VISIBLE);

        countdownTask = new CountdownTask();
        // Each start runs the task on a new cached thread pool.
        countdownTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Counts down from 5 to 1 in one-second steps and then launches navigation unless it was
     * cancelled.
     */
    class CountdownTask extends AsyncTask<Object, Integer, Object> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Progress i shows 5 - i, so steps 0 through 4 show 5, 4, 3, 2, 1.
            int time = 5 - values[0];
            showCountdown(time);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // Starts at elapsedSeconds; an interrupt from cancel(true) is caught, so the loop ends
            // at the next isCancelled check.
            for (int i = elapsedSeconds; i < 5; i++) {
                try {
                    elapsedSeconds = i;
                    publishProgress(i);
                    Thread.sleep(1000);
                    if (isCancelled()) {
                        return null;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        private void onCountdownFinished() {
            launchNavigation();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Object o) {
            super.onCancelled(o);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Navigation is launched only when the task finished without being cancelled.
            if (!isCancelled()) {
                onCountdownFinished();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
