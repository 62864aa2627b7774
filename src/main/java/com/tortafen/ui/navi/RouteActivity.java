/*
 * Shows up to three planned routes on a map, one button per route, with that route's total time,
 * distance and, for some vehicle types, an eTag fare. The user can switch to a turn-by-turn list.
 * The selected route index is the shared key: it picks the engine's display route, the cached list
 * in mTBTDataArray0..2 and the fare slot in mFare. Road-speed traffic data and fares are fetched
 * on background AsyncTasks and written back on the UI thread. A five-second CountDownTimerTask
 * starts navigation unless the user touches something first. On rotation the whole activity is
 * retained, and the next instance copies its selection, lists, list mode and countdown progress.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.RouteItem;
import com.tortafen.model.tmc.CMS;
import com.tortafen.model.tmc.DT_AccidentProne;
import com.tortafen.model.tmc.DT_CityCMS;
import com.tortafen.model.tmc.DT_CityEvent;
import com.tortafen.model.tmc.GetCCTVByRoadID;
import com.tortafen.model.tmc.ViewRoadSpeed;
import com.tortafen.navi.AvoidanceManager;
import com.tortafen.navi.GetTotalTMCInfoThread;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.RouteManager;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.info.BaseMapActivity;
import com.tortafen.ui.settings.UIPrefSettingDefaultRoutingMode;
import com.tortafen.ui.widget.CountDownView;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.ETagHelper;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.adapter.RouteListAdapter;
import com.tortafen.utility.auther.AuthManager;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.concurrent.Executors;

import kr.co.citus.engine.struct.RG_GUIDE_INFO;

public class RouteActivity extends BaseMapActivity {

	/**
	 * Request codes that onActivityResult uses to tell the add-route screen's result apart from a
	 * return from the detour map.
	 */
	public static final int REQUEST_CODE_ADD_NEW_ROUTE = 999;
	public static final int REQUEST_CODE_AFTER_DETOUR = 888;
	
    protected static String TAG = "RouteActivity";

    public static final int UPDATE_TMC_SPEED = 1;
    
    /**
     * MAX_ROUTE sizes mBtnRoute; MAX_ROUTE_INDEX (2) is the highest slot, and reaching it hides
     * the add button.
     */
    public static final int MAX_ROUTE = 3;
    public static final int MAX_ROUTE_INDEX = MAX_ROUTE - 1;

    LinearLayout mRouteListGroup;
    ImageView m_imageVehicleIicon;
    Button mBtnStart;
    Button mBtnAdd;
    LinearLayout mTBTContents;
    LinearLayout mUnderButtonColorBar;
    /**
     * The array position of each button is the route index it stands for, as getButtonIndex relies
     * on.
     */
    Button mBtnRoute[] = new Button[MAX_ROUTE];
    TextView mTextViewTotalFare;
    TextView mTextViewTotalDistance;
    TextView mTextViewTotalTime;
    public static int mUserSelectedRouteIndex = 0;
    TextView mTextViewRouteMode;
    ListView mListView;
    RouteListAdapter mListAdapter;

    /**
     * Selected route; it indexes mFare and picks which cached list getTBTDataArray aliases.
     */
    int mCurrentSelectedRouteIndex = 0;
    /**
     * Highest route index whose button is visible; set from the new route's index after an add.
     */
    int mCurrentMaxIndex = 0;
    int mActivityPageBeforeRoutePlane;
    CountDownView mCountDownView;

    /**
     * Seconds already counted, written by the timer's background thread and carried to the next
     * instance on rotation, so the countdown resumes instead of restarting.
     */
    int mCurrentCountDownValue = 0;
    CountDownTimerTask mCountDownTimerTask;
    /**
     * Once true, addCountDownViewToMap and startCountDownTask return early, so no countdown comes
     * back even after rotation.
     */
    boolean mStopUsingTimerWhileUserTouch = false;
    
    /**
     * Read from the "wontStartTimer" extra in getBundle; missing means false.
     */
    boolean mNotStartTimer = false;


    /**
     * Read from the "DoSimulate" extra and passed to the permission check that starts navigation.
     */
    boolean mDoSimulate;

    /**
     * Indexed by route index; updateColorBar reads only indices 0 to 2.
     */
    final int[] UNDER_BUTTON_BAR_COLORS = new int[] {R.color.routing_plan_color1, R.color.routing_plan_color3, R.color.routing_plan_color2};

    /**
     * Whether the list is shown instead of the map; captured before rotation and reapplied by
     * showRouteListIfListModeOn.
     */
    boolean mIsShowRouteListMode;

    /**
     * Alias for one of the three per-route lists below, set by getTBTDataArray; clearing it
     * empties that route's cache.
     */
    ArrayList<RouteItem> mTBTDataArray;
    /**
     * Filled lazily by buildTbtListThenUpdateTmcInfo only while empty, so a route's list is
     * fetched once and reused.
     */
    ArrayList<RouteItem> mTBTDataArray0;
    ArrayList<RouteItem> mTBTDataArray1;
    ArrayList<RouteItem> mTBTDataArray2;
    
    /**
     * Fare per route; -1 means not yet computed, which shows the in-progress text and starts
     * updateTotalFare.
     */
    int [] mFare = {-1,-1,-1};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists are created before the restore step so that lists retained from a previous
        // instance replace these fresh ones.
        mTBTDataArray0 = new ArrayList<RouteItem>();
        mTBTDataArray1 = new ArrayList<RouteItem>();
        mTBTDataArray2 = new ArrayList<RouteItem>();


        // 512: action menu offering the route list
        setActionMenuMode(512);

        // Must run before initFirstVehicleCarType and updateInfo, which read the restored index
        // and max index.
        getCurrentRouteIndexIfExist(savedInstanceState);

        initFirstVehicleCarType();
        updateInfo(mCurrentSelectedRouteIndex, mCurrentMaxIndex);

        // The view is added before the task starts because onProgressUpdate writes to
        // mCountDownView; both calls skip when the timer is suppressed.
        addCountDownViewToMap();
        startCountDownTask();

        EngineApi.MV3D_SetNorthup();

        SettingEngine.reloadMapViewMode();

        ignoreGoCurrentIfFirstLocation();
    }

    private void ignoreGoCurrentIfFirstLocation() {
        
        if (MyLocationManager.getLocationManager() != null) {
            MyLocationManager.getLocationManager().ignoreGoCurrentIfFirstLocation();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_route;
    }

    private void initFirstVehicleCarType() {
        CitusApi.VehicleApi.setVehicle3dModelByIndex(this, mCurrentSelectedRouteIndex);
    }

    /**
     * Anchors the countdown at the map's bottom right inside the routeListGroup layout, using the
     * view's circle-based padding as margin on every side.
     */
    void addCountDownViewToMap() {

        if (mStopUsingTimerWhileUserTouch || mNotStartTimer) {
            return;
        }

        mCountDownView = CountDownView.createByScreenSize(this);
        int paddingValue = mCountDownView.getPaddingValueByCircleSize();
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.map_view);
        param.setMargins(paddingValue, paddingValue, paddingValue, paddingValue);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.routeListGroup);
        relativeLayout.addView(mCountDownView, param);
    }

    /**
     * Runs on its own cached thread pool, so the one-second ticks are not queued behind other
     * AsyncTasks on the default serial executor.
     */
    void startCountDownTask() {

        if (mStopUsingTimerWhileUserTouch || mNotStartTimer) {
            return;
        }

        mCountDownTimerTask = new CountDownTimerTask();
        mCountDownTimerTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * The engine display index is set first because showRouteInfo asks the engine for totals
     * without passing a route index.
     */
    void updateInfo(final int currentRouteIdx, int currentMaxIndex) {
        setCurrentRouteDisplayIndex(currentRouteIdx);
        setCurrentMaxButtonCountStatus(currentMaxIndex);
        updateColorBar(currentRouteIdx);
        showRouteListIfListModeOn();
        showRouteInfo();
    }

    

    /**
     * Fetches traffic data for the road ids of the path PathManager currently holds and merges it
     * into PathManager. The result is then copied into the current cached list. A null fetch
     * returns NOT_REFRESH and the list is left alone.
     */
    synchronized void updateRoadspeed() {

        new AsyncTask<Void, Void, Integer>() {
            final int SUCCESS = 0;
            final int NOT_REFRESH = -1;

            @Override
            protected Integer doInBackground(Void... params) {

                int[] intRoadIdList = PathManager
                        .getRawPathRoadIdArray();
                CMS tmcData = GetTotalTMCInfoThread.getTmcFromWeb(RouteActivity.this,
                        intRoadIdList);

                if (tmcData == null) {
                    return NOT_REFRESH;
                }

                HashMap<Integer, ViewRoadSpeed> viewRoadSpeeds = null;
                ArrayList<GetCCTVByRoadID> cctvByRoadIDs = null;
                HashMap<Integer, DT_AccidentProne> accidentPrones = null;
                HashMap<Integer, DT_CityCMS> cityCMSs = null;
                HashMap<Integer, DT_CityEvent> cityEvents = null;

                if (tmcData != null) {
                    viewRoadSpeeds = tmcData.getRoadSpeed();
                    cctvByRoadIDs = tmcData.getCCTVByRoadId();
                    accidentPrones = tmcData.getAccidentProne();
                    cityCMSs = tmcData.getCityCMS();
                    cityEvents = tmcData.getCityEvent();
                }

                try {
                    PathManager.mergeTmc(viewRoadSpeeds, cctvByRoadIDs, accidentPrones, cityCMSs, cityEvents);

                    //merge tmc data
                    ArrayList<RouteItem> storageRouteItems = PathManager.getStorageRouteList();
                    // Holds the storage list's monitor during the merge, so code locking the same
                    // list cannot change it meanwhile.
                    synchronized (storageRouteItems) {
                        RouteListActivity.mergeRouteItems(mTBTDataArray, storageRouteItems);
                    }

                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }

                return SUCCESS;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result.intValue() == SUCCESS) {
                    updateListSpeedInfo();
                }
            }

        }.execute();
    }

    /**
     * Keeps the engine's displayed route and AvoidanceManager on the same index.
     */
    void setCurrentRouteDisplayIndex(int idx) {

        if (DebugHelper.checkOpen()) {
            Log.i(TAG, "setCurrentRouteDisplayIndex:" + idx);
        }
        NaviEngine.setRouteGuide_CurrentDisplayIndex(idx);
        AvoidanceManager.setRpIdx(idx);
    }

    /**
     * Restores state only when there is both a saved bundle and a retained object. That object is
     * the previous activity itself, as onRetainCustomNonConfigurationInstance returns this. A cast
     * failure is logged and defaults stay.
     */
    private void getCurrentRouteIndexIfExist(Bundle savedInstanceState) {
        if (savedInstanceState == null || getLastCustomNonConfigurationInstance() == null) {
            return;
        } else if (savedInstanceState != null) {
            try {
                RouteActivity old = (RouteActivity) getLastCustomNonConfigurationInstance();

                if (old != null) {
                    this.mCurrentSelectedRouteIndex = old.mCurrentSelectedRouteIndex;
                    this.mCurrentMaxIndex = old.mCurrentMaxIndex;
                    this.mIsShowRouteListMode = old.mIsShowRouteListMode;
                    this.mTBTDataArray0 = old.mTBTDataArray0;
                    this.mTBTDataArray1 = old.mTBTDataArray1;
                    this.mTBTDataArray2 = old.mTBTDataArray2;
                    this.mTBTDataArray = old.mTBTDataArray;
                    this.mCurrentCountDownValue = old.mCurrentCountDownValue;
                    this.mStopUsingTimerWhileUserTouch = old.mStopUsingTimerWhileUserTouch;
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

    }


    public void showRouteListIfListModeOn() {
        if (mIsShowRouteListMode) {
            showRouteList();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        mIsShowRouteListMode = isRouteListVisibilty();
        stopCountDownTimer();
        return this;
    }


    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_routing_result);
    }

    @Override
    public void findViews() {
        super.findViews();
        mRouteListGroup = (LinearLayout) findViewById(R.id.routeList);
        mUnderButtonColorBar = (LinearLayout) findViewById(R.id.grouptRouteColorBar);
        m_imageVehicleIicon = (ImageView)findViewById(R.id.vehicle_icon);
        mTextViewRouteMode = (TextView)findViewById(R.id.route_mode);
        mTextViewTotalDistance = (TextView)findViewById(R.id.textViewTotalDistance);
        mTextViewTotalTime = (TextView)findViewById(R.id.textViewTotalTime);
        mTextViewTotalFare = (TextView)findViewById(R.id.textViewTotalCost);
        // Button order here defines route indices 0 to 2.
        mBtnRoute[0] = (Button)findViewById(R.id.buttonRoute1);
        mBtnRoute[1] = (Button)findViewById(R.id.buttonRoute2);
        mBtnRoute[2] = (Button)findViewById(R.id.buttonRoute3);
        mBtnAdd = (Button)findViewById(R.id.buttonRouteAdd);
        mBtnStart = (Button)findViewById(R.id.buttonStart);
        mListView = (ListView)findViewById(R.id.listViewTbt);
    }

    /**
     * Returns the first hidden route button, which is the next free slot; 0 if all are visible.
     * For example, with only button 0 visible, it returns 1.
     */
    int findLastButtonIndex() {
        for (int i = 0; i < mBtnRoute.length; i++) {
            if (mBtnRoute[i].getVisibility() == View.GONE) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void setListener() {
        super.setListener();
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a route stops the countdown for good; the routing-mode screen gets the
                // free slot index and reports back through REQUEST_CODE_ADD_NEW_ROUTE.
                stopCountDownTimerAndWontContinueIfRotate();
                if (mCurrentSelectedRouteIndex <= MAX_ROUTE_INDEX) {
                    int lastButtonIndex = findLastButtonIndex();
                    Intent intent = UIPrefSettingDefaultRoutingMode.getIntent(RouteActivity.this, lastButtonIndex, false);
                    startActivityForResultWithDefaultParams(intent, REQUEST_CODE_ADD_NEW_ROUTE);
                }
            }
        });

        mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNavi();
            }
        });

        for (Button btn : mBtnRoute) {
            btn.setOnClickListener(onRouteButtonClick);
        }


        // The detour option is offered for the last item or when the engine reports that the
        // item's road id matches the current detour part. The non-short-circuit | evaluates both
        // checks. The row's shown distance text is passed along unchanged.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
                stopCountDownTimerAndWontContinueIfRotate();
                RouteItem item = mTBTDataArray.get(position);
                
                Boolean blastItem = position == (mTBTDataArray.size() - 1);
                Boolean bSameRoadId = NaviEngine.isDetourRoadIdSameWithCurrentPartRoadId(item.getRoadId());
                Boolean bShowDetour = blastItem | bSameRoadId;
                
                TextView textDistanceView = (TextView) view.findViewById(R.id.tbtTextDistance);
                String dist = textDistanceView.getText().toString();

                Intent intent = UIRouteListMapActivity.createIntent(RouteActivity.this, item, mCallingActivity, bShowDetour, dist);
                startActivityForResultWithDefaultParams(intent, REQUEST_CODE_AFTER_DETOUR);
            }
        });

    }
    /**
     * Installs a list click handler with the same behaviour as the one set in setListener.
     */
    void resetListClick(){
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
                stopCountDownTimerAndWontContinueIfRotate();
                RouteItem item = mTBTDataArray.get(position);
                
                Boolean blastItem = position == (mTBTDataArray.size() - 1);
                Boolean bSameRoadId = NaviEngine.isDetourRoadIdSameWithCurrentPartRoadId(item.getRoadId());
                Boolean bShowDetour = blastItem | bSameRoadId;
                
                TextView textDistanceView = (TextView) view.findViewById(R.id.tbtTextDistance);
                String dist = textDistanceView.getText().toString();

                Intent intent = UIRouteListMapActivity.createIntent(RouteActivity.this, item, mCallingActivity, bShowDetour, dist);
                startActivityForResultWithDefaultParams(intent, REQUEST_CODE_AFTER_DETOUR);
            }
        });
    }

    /**
     * The route index is committed to RouteManager and the vehicle model is matched before the GPS
     * and permission checks, which take over from here.
     */
    void startNavi() {
    	RouteManager.setCurrentRouteIndex(mCurrentSelectedRouteIndex);
        stopCountDownTimerAndWontContinueIfRotate();
        CitusApi.VehicleApi.setVehicle3dModelByIndex(this, mCurrentSelectedRouteIndex);
        startToCheckPermissionBeforeNavi(this, mDoSimulate, mCurrentSelectedRouteIndex, onOpenGPSDialogCancle);
    }

    /**
     * Dismisses the GPS dialog and does nothing else.
     */
    public static DialogInterface.OnClickListener onOpenGPSDialogCancle = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * With GPS on, AuthManager's navigation permission check takes over with the simulate flag and
     * route index; otherwise the GPS dialog is shown with the given close listener.
     */
    public static void startToCheckPermissionBeforeNavi(BaseActivity activity, boolean isSimulate, int currentSelectedRouteIndex, DialogInterface.OnClickListener dialogCloseListener) {
        boolean isGPSOpen = Utility.checkIsGPSOpen(activity);

        if (isGPSOpen) {
            AuthManager.checkNavigationPermission(activity, isSimulate, currentSelectedRouteIndex);

        } else {
            Utility.getGPSOpenDialog(activity, dialogCloseListener).show();
        }
    }

    public View.OnClickListener onRouteButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The index comes from which array element the view is; switchButtonAt also relies on
            // this field being set first.
            mCurrentSelectedRouteIndex = getButtonIndex(view);

            switchButtonAt(mCurrentSelectedRouteIndex);

            CitusApi.VehicleApi.setVehicle3dModelByIndex(RouteActivity.this, mCurrentSelectedRouteIndex);
        }
    };


    @Override
    public void getBundle(Bundle bundle) {
        // Keys match getIntentByIsInSimulate and setNotStartTimer; an absent key reads as false.
        if (bundle != null) {
            mDoSimulate = bundle.getBoolean("DoSimulate");
            mNotStartTimer = bundle.getBoolean("wontStartTimer");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        // After a size change the engine gets the new size, redraws every route and zooms so all
        // routes fit.
        EngineApi.MVR_SetScreenSize(width, height);
        EngineApi.MV3D_DrawRouteAll();
        EngineApi.MVR_SetZoomRouteAll();
    }

    @Override
    protected void onMapPause() {
        // In list mode rendering is already paused by showRouteList, so pausing is skipped here.
        if (!mIsShowRouteListMode) {
            EngineApi.MV3D_WaitRendering(true);
            EngineApi.MV_SetCameraNormal();
        }
    }

    @Override
    protected void onMapResume() {
        // Map centring is paused on every resume; rendering resumes only when the map is the
        // visible view.
        EngineApi.SYS_PauseMoveCenter();
        if (!mIsShowRouteListMode) {
            EngineApi.MV3D_WaitRendering(false);
        }
    }

    /**
     * Buttons up to currentMaxIndex are shown. For example, 1 shows buttons 0 and 1, hides 2 and
     * keeps the add button. A value of 2 shows all three and hides the add button.
     */
    public void setCurrentMaxButtonCountStatus(int currentMaxIndex) {

        if (DebugHelper.checkOpen()) {
            Log.i(TAG, "setCurrentButtonStatus:" + currentMaxIndex);
        }

        for (int i = 0; i < mBtnRoute.length; i++) {
            if (i <= currentMaxIndex) {
                mBtnRoute[i].setVisibility(View.VISIBLE);
            } else {
                mBtnRoute[i].setVisibility(View.GONE);
            }
        }

        boolean bHideAddButton = currentMaxIndex >= MAX_ROUTE_INDEX;

        if (bHideAddButton) {
            mBtnAdd.setVisibility(View.GONE);
        } else {
            mBtnAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the engine, map drawing, colour bar and summary for index. The list is refreshed
     * only if visible: it selects the list through mCurrentSelectedRouteIndex, not index. An empty
     * cache is built through updateList; a filled one just rebinds the existing adapter.
     */
    public void switchButtonAt(int index) {
        stopCountDownTimerAndWontContinueIfRotate();
        NaviEngine.setRouteGuide_CurrentDisplayIndex(index);
        EngineApi.MV3D_DrawRouteAll();
        updateColorBar(index);
        showRouteInfo();

        AvoidanceManager.setRpIdx(index);

        boolean isRouteListVisiable = isRouteListVisibilty();
        if (isRouteListVisiable) {
        	getTBTDataArray(mCurrentSelectedRouteIndex);
            if (mTBTDataArray == null || mTBTDataArray.size() == 0) {
                updateList();
            } else {
                mListAdapter.updateDatas(mTBTDataArray);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    public int getButtonIndex(View view) {
        Button btn = (Button)view;
        for (int i = 0; i < mBtnRoute.length; i++) {
            if (mBtnRoute[i].equals(btn)) {
                return i;
            }
        }
        // A view that is not one of the route buttons maps to route 0.
        return 0;
    }

    public void updateColorBar(int index) {
        Log.i(TAG, "updateColorBar:" + index);
        // Indices above 2 leave the bar's colour unchanged.
        if (index <= 2) {
            int resColorId = UNDER_BUTTON_BAR_COLORS[index];
            mUnderButtonColorBar.setBackgroundColor(getResources().getColor(resColorId));
        }
    }

    void showRouteInfo() {
        // Time and distance come from the engine's current display route; fare comes from this
        // activity's per-route cache.
        int time = EngineApi.RG_GetTotalTime();
        int dist = EngineApi.RG_GetTotalDist(-1);
        int fare = mFare[mCurrentSelectedRouteIndex];
        
        int vehicleType = SettingEngine.RouteOption.getVehicleIndex(this, mCurrentSelectedRouteIndex);
        
        String stDist = FormalString.convertEngineDistanceToKwDistance(dist);
        // The time is split by 60: 135 gives 2 for the hour part and 15 for the minute part.
        String stTime = "約" + String.valueOf(time / 60) + "小時" + String.valueOf(time % 60) + "分";
        String stFare;
        
        if(fare < 0)
        	stFare = "計算中...";
        else
        	stFare = "花費" + fare + "元";
        
        mTextViewTotalTime.setText(stTime);
        mTextViewTotalDistance.setText(stDist);
        
        // The fare row is shown only when eTag is supported and the vehicle type is 0, 3 or 4. For
        // those, an uncomputed fare starts the background calculation.
        if( ETagHelper.IsSupportETagFunc(this) && (vehicleType == 0 || vehicleType == 3 || vehicleType == 4) ) {
	        mTextViewTotalFare.setVisibility(View.VISIBLE);
	        mTextViewTotalFare.setText(stFare);
	        if (fare < 0) {
	            updateTotalFare(vehicleType);
	        }
        } else {
        	mTextViewTotalFare.setVisibility(View.INVISIBLE);
        }

        m_imageVehicleIicon.setImageResource(SettingEngine.RouteOption.getVehicleIconId(this, mCurrentSelectedRouteIndex));
        mTextViewRouteMode.setText(SettingEngine.RouteOption.getRouteModeString(this, mCurrentSelectedRouteIndex));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu choice stops the countdown for good; the method returns true whatever the item.
        super.onOptionsItemSelected(item);
        stopCountDownTimerAndWontContinueIfRotate();
        // 512 opens the route list, 131072 returns to the map
        switch (item.getItemId()) {
            case 512:
                showRouteList();
                break;
            case 131072:
                showRouteMap();
                break;
        }

        return true;
    }

    /**
     * The list is built before the map is hidden. The mode flag is read back from the new
     * visibility. Rendering waits while the map is hidden, and the menu switches to its map-return
     * form.
     */
    void showRouteList() {
        Log.i(TAG, "showRouteList");
        updateList();
        mMapView.setVisibility(View.GONE);
        mRouteListGroup.setVisibility(View.VISIBLE);

        mIsShowRouteListMode = isRouteListVisibilty();

        EngineApi.MV3D_WaitRendering(true);
        setActionMenuMode(131072);
        invalidateOptionsMenu();

    }

    /**
     * Rebinds the existing adapter after a traffic merge, so it expects updateList to have created
     * mListAdapter already.
     */
    void updateListSpeedInfo() {
    	getTBTDataArray(mCurrentSelectedRouteIndex);
        mListAdapter.updateDatas(mTBTDataArray);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Selects the current route's cache, fills it if empty, then attaches a new adapter.
     */
    void updateList() {
    	getTBTDataArray(mCurrentSelectedRouteIndex);
        buildTbtListThenUpdateTmcInfo();
        mListAdapter = new RouteListAdapter(RouteActivity.this, mTBTDataArray, R.layout.routing_path_cell);
        mListView.setAdapter(mListAdapter);
    }


    /**
     * Rebuilding here refills the current route's cache if it was cleared, such as after a detour.
     */
    void showRouteMap() {
        mMapView.setVisibility(View.VISIBLE);
        mRouteListGroup.setVisibility(View.GONE);

        mIsShowRouteListMode = isRouteListVisibilty();

        EngineApi.MV3D_WaitRendering(false);

        buildTbtListThenUpdateTmcInfo();
        setActionMenuMode(512);
        invalidateOptionsMenu();
    }


    /**
     * Runs only for an empty cache. It clears PathManager, fetches the guide info for the engine's
     * current route, copies the result into this route's list, then starts the traffic update. A
     * cached route skips the fetch, so PathManager keeps the path of whichever route was last
     * built.
     */
    void buildTbtListThenUpdateTmcInfo() {
        new RG_GUIDE_INFO();
        if (mTBTDataArray == null || mTBTDataArray.size() <= 0) {
            PathManager.clearPath();
            PathManager.fetchRawGuideInfo(this);
            mTBTDataArray.addAll(PathManager.getStorageRouteList());
            
            updateRoadspeed();

        }
    }


    @Override
    public void onBackPressed() {
        // Leaving stops the countdown and routing; target positions are cleared unless in
        // simulation mode.
        stopCountDownTimer();
        NaviEngine.stopRouting();
        boolean isClearPosition = (!(isSimulateMode()));
        if (isClearPosition) {
            NaviEngine.getNaviTargetManger().clearAllPosition();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A new route takes the next slot, so its index becomes both the selection and the max
        // index.
        if (requestCode == REQUEST_CODE_ADD_NEW_ROUTE && resultCode == RESULT_OK) {

            if (data != null && data.getExtras() != null) {
                int requestIdx = data.getExtras().getInt(UIPrefSettingDefaultRoutingMode.BUNDLE_NEW_ROUTE_INDEX);
                mCurrentSelectedRouteIndex = requestIdx;
                mCurrentMaxIndex = requestIdx;
                mIsShowRouteListMode = isRouteListVisibilty();
                updateInfo(mCurrentSelectedRouteIndex, mCurrentMaxIndex);
                CitusApi.VehicleApi.setVehicle3dModelByIndex(RouteActivity.this, mCurrentSelectedRouteIndex);
            }
        } else if (requestCode == REQUEST_CODE_AFTER_DETOUR && resultCode == RESULT_OK) {
            // Clearing the alias empties the current route's cache, so its list is refetched from
            // the engine when next built.
            mTBTDataArray.clear();
            updateInfo(mCurrentSelectedRouteIndex, mCurrentMaxIndex);
        }
    }

    public boolean isRouteListVisibilty() {
        return mRouteListGroup.getVisibility() == View.VISIBLE;
    }

    public int getCurrentSelectedIndex() {
        return mCurrentSelectedRouteIndex;
    }

    public int getCurrentMaxIndex() {
        return mCurrentMaxIndex;
    }


    @Override
    public void moveToMapCenter() {
        //do nothing
    }

    public static Intent getIntentByIsInSimulate(Activity activity, boolean isSimulateMode) {
        Intent intent = new Intent(activity, RouteActivity.class);
        intent.putExtra("DoSimulate", isSimulateMode);
        return intent;
    }
    
    public static Intent setNotStartTimer(Intent intent) {
    	intent.putExtra("wontStartTimer", true);
    	return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public ArrayList<RouteItem> getRoutingListForDebug() {
        return mTBTDataArray;
    }
    
    /**
     * Indices 1 and 2 map to their lists; any other value, including 0, maps to list 0.
     */
    private void getTBTDataArray(int index){
        switch(index){
            case 1:
                mTBTDataArray = mTBTDataArray1;
                break;
            case 2:
                mTBTDataArray = mTBTDataArray2;
                break;
            default:
                mTBTDataArray = mTBTDataArray0;
                break;
        }
    }

    void stopCountDownTimer() {
        // cancel(true) interrupts the sleeping thread. A cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so no automatic navigation follows. The view is hidden only
        // when a task exists.
        if (mCountDownTimerTask != null) {
            mCountDownTimerTask.cancel(true);
            mCountDownView.setVisibility(View.GONE);
        }
    }

    /**
     * Setting the flag before stopping makes the stop last for this screen and for retained
     * instances after rotation.
     */
    void stopCountDownTimerAndWontContinueIfRotate() {
        mStopUsingTimerWhileUserTouch = true;
        stopCountDownTimer();
    }

    @Override
    protected void onMapTouchDown() {
        stopCountDownTimerAndWontContinueIfRotate();
    }

    /**
     * Ticks once a second on a background thread, from mCurrentCountDownValue up to
     * COUNT_DOWN_TIMER_IN_SEC, showing the seconds left. If not cancelled, it then starts
     * navigation.
     */
    class CountDownTimerTask extends AsyncTask<Object, Integer, Object> {

        public static final int COUNT_DOWN_TIMER_IN_SEC = 5;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Shows seconds remaining: a tick value of 2 displays 3.
            int displayCountDown = COUNT_DOWN_TIMER_IN_SEC - values[0].intValue();
            mCountDownView.updateDisplayValue(displayCountDown);

        }

        @Override
        protected void onCancelled(Object o) {
            super.onCancelled(o);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Object doInBackground(Object... params) {

            // Starts from the saved count, so a countdown saved at 3 ticks 3 and 4 and starts
            // navigation after about two seconds.
            for (int i = mCurrentCountDownValue; i < COUNT_DOWN_TIMER_IN_SEC; i++) {
                try {
                	
                    // Written on the background thread; the activity reads it when handing state
                    // across rotation.
                    mCurrentCountDownValue = i;

                    Integer currentCount = i;
                    publishProgress(currentCount);

                    currentCount++;

                    Thread.sleep(1000);

                    // Checked after the sleep, so a cancel during the sleep returns before the
                    // next tick is published.
                    if (isCancelled()) {
                        return null;
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (!isCancelled()) {
                startAutoNavi();
            }
        }

        private void startAutoNavi() {
            startNavi();
        }
    }

    /**
     * Formats the current selection's fare and posts the text change to the UI thread.
     */
    void updateTotalFareInfo() {
        final String stFare = "花費" + mFare[mCurrentSelectedRouteIndex] + "元";

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextViewTotalFare.setText(stFare);
            }
        });
    }
    
    /**
     * The list is built first so PathManager holds this route's path before the fare is computed
     * from it.
     */
    synchronized void updateTotalFare(final int Vehicle) {

    	updateList();
    	// Captured so the result goes to the slot that started the calculation, even if the user
    	// switches routes meanwhile.
    	final int routeIndex = mCurrentSelectedRouteIndex;
    	
        new AsyncTask<Void, Void, Integer>() {
        final int SUCCESS = 0;

        @Override
        protected Integer doInBackground(Void... params) {

            // Reads the route PathManager holds, which updateList has just refreshed only if this
            // route's cache was empty.
            int totalFare = ETagHelper.getETagFare(RouteActivity.this, PathManager.getRawRouteList(), Vehicle );
            // The fare is stored under the route index that was selected when the calculation
            // started.
            mFare[routeIndex] = totalFare;
        	
        	return SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Shown only if the same route is still selected; otherwise it stays in mFare and
            // showRouteInfo displays it when that route is picked again.
            if (result.intValue() == SUCCESS && routeIndex == mCurrentSelectedRouteIndex) {
                updateTotalFareInfo();
            }
        }
    }.executeOnExecutor(Executors.newCachedThreadPool());

    }
    
    /**
     * This screen has no POI, so it returns null.
     */
    @Override
	public String getPoiId() {
    	return null;
	}    

}
