/*
 * Shows a list of parking lots as marks on the map engine's view, with an info panel for the one
 * the user selects. The results arrive as NDB_RESULT entries through getBundle and are turned into
 * NDB_RESULT_MIX items. Positions in resultMixList are the mark indexes handed to CitusApi.Map, so
 * a map tap, a saved index and pickInfo all refer to the same lot. addParkingMarks labels each
 * mark with a rate, a pre-pay time or a stall count from ParkingRealTimeManager, chosen by the
 * static menuMode, and selectPoi fills the panel for one index. Marks are drawn once the surface
 * exists, redrawn on menu changes and after a web refresh, and cleared in onPause.
 */
package com.tortafen.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.model.ParkingData;
import com.tortafen.model.ParkingMapPickInfo;
import com.tortafen.model.KwPosition;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.search.IconSearch;
import com.tortafen.ui.info.BaseMapActivity;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.MapPickHelper;
import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.park.ParkingRealTimeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.citus.engine.struct.MAP_PICK_INFO;

import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

public class UIParkingMap extends BaseMapActivity {

    static final String TAG = "UIParkingMap";

    MapPickHelper viewHolder;
    LinearLayout infoLayout;
    Menu optionsMenu;
    /**
     * Raw engine pick from the last map tap; it builds pickInfo and drives the direction display.
     */
    MAP_PICK_INFO pickedMapInfo;
    KwPosition currentLocation;
    NDB_RESULT selectedResult;
    NDB_RESULT_MIX selectedMix;
    String poiName;
    /**
     * Name of the lot chosen in selectPoi; getTitleText prefers it over the other names.
     */
    String pickedPoiName;
    /**
     * iconBitmap and iconResId take priority over the icon lookup in updateIcon; -1 means no
     * resource id is set.
     */
    Bitmap iconBitmap;
    int iconResId = -1;

    /**
     * Real-time data keyed by ubcode. It is read in onCreate and after a successful web sync, and
     * selectPoi uses it for the panel's extra texts.
     */
    HashMap<String, ParkingData> parkingDataMap;
    /**
     * Static, so it outlives the activity instance. -1, set in initView, makes the next
     * addParkingMarks record the zoom that fits all marks.
     */
    static int zoomLevel;
    /**
     * Static mode code that decides which value the marks show; the codes are listed in
     * onOptionsItemSelected.
     */
    static int menuMode;
    String kindName;

    /**
     * Only getBundle builds it, and only from a non-empty list, so null means there are no
     * results.
     */
    ArrayList<NDB_RESULT_MIX> resultMixList;
    ArrayList<NDB_RESULT> dbResultList;

    /**
     * Current selection; null means none. Its selectedPoiIndex is a position in resultMixList.
     */
    ParkingMapPickInfo pickInfo;

    /**
     * The keys written here must match the ones getBundle reads. Both collections travel as
     * Serializable values, so their elements must be serializable too.
     */
    public static Intent createIntent(
            Context context,
            String kindName,
            HashMap<String, ParkingData> parkingDataMap,
            ArrayList<NDB_RESULT> dbKindResultList) {

        Intent intent = new Intent(context, UIParkingMap.class);

        intent.putExtra("kind_name", kindName);
        Bundle bundle = new Bundle();
        bundle.putSerializable("parking_data", parkingDataMap);
        bundle.putSerializable("dbKindResultList", dbKindResultList);
        intent.putExtras(bundle);

        return intent;
    }

    //秀指定點
    private void showPoiInfo() {
        // Returns early until selectPoi has set an ubcode and a pick exists, so showInfoView
        // called before any selection only shows the layout.
        if (viewHolder.mUbcode == null || pickInfo == null)
            return;
        viewHolder.setParkingViewShow();
    }

    private void updateInfoTexts() {
        final String name = getTitleText();
        final String addr = getAddressLine();
        final String distance = getDistanceText();

        viewHolder.mTextName.setText(name);
        viewHolder.mTextCityTown.setText(addr);
        viewHolder.mTextDistance.setText(distance);
    }




    /**
     * Name order: the picked lot name when it is non-empty, then the selected mix's name, then
     * poiName as set by selectFirstResult or addParkingMarks.
     */
    protected String getTitleText() {

        String name = pickedPoiName;

        if(name != null && name.length() > 0)
            return name;


        //名稱若無，從基礎中取
        if (selectedMix != null) return selectedMix.name;

        return poiName;
    }
    @Override
    public int getLayoutId() {
        return R.layout.parking_map;
    }

    @Override
    public void moveToMapCenter() {
        // The marks are fitted by addParkingMarks; the map keeps that view.
    }

    @Override
    protected void onMapTouchDown() {
    }

    @Override
    public String getPoiId() {
        return viewHolder.mUbcode;
    }

    /**
     * A tap counts only when the engine reports a parking-lot mark under it; otherwise the current
     * selection stays. A hit rebuilds pickInfo from the engine pick, fills the panel through
     * selectPoi, then clears the engine's pick flag.
     */
    @Override
    public void onMapClick(final int x, final int y) {

        // The value is used as a resultMixList position; a negative one is ignored.
        int currentSelected = CitusApi.Map.getParkingLotResultOnPick(x, y);
        DebugHelper.debugLog(TAG, "currentSelected:" + currentSelected);
        //1. 按下的點是否有效?
        if(currentSelected < 0) {
            return;
        }

        pickedMapInfo = CitusApi.getPickOnMap(x, y);
        pickInfo = new ParkingMapPickInfo(pickedMapInfo);
        pickInfo.selectedPoiIndex = currentSelected;
        selectPoi(currentSelected);
        clearPickFlag();
        // The engine pick can be null; the direction update is then skipped while the selection is
        // kept.
        if(pickedMapInfo != null)
            viewHolder.updateDirection(pickedMapInfo);
    }

    /**
     * When hideByPick is true the selection is dropped and the panel hides; otherwise the panel
     * follows whether a lot is still selected.
     */
    @Override
    protected void updatePoiPanelVisible(boolean hideByPick) {
        // saveZoom runs on every touch, so a zoom the user picks is kept and reapplied by
        // addParkingMarks.
        super.updatePoiPanelVisible(hideByPick);
        saveZoom();

        //若實際上為捲動地圖導致,沒有被選中,則清除記號!
        if(hideByPick) pickInfo = null;


        if(pickInfo != null)
            showInfoView();
        else
            hideInfoView();
    }

    //Pick情況下,清掉旗標
    void clearPickFlag() {
        CitusApi.Map.clearFlag();
    }
    @Override
    public void findViews() {
        super.findViews();
        ViewGroup root = (ViewGroup)findViewById(R.id.layout_ui_map);
        infoLayout = (LinearLayout) findViewById(R.id.layout_poi_info);
        // The helper holds the panel views and the selected ubcode; it must exist before any
        // selectPoi call.
        viewHolder = MapPickHelper.createByParkingViewGroup(getApplicationContext(), root);
    }
    /**
     * Prefers the result's own address; a null or empty one falls back to formatAddress.
     */
    String getAddressText(NDB_RESULT_MIX mix) {
        String address = mix.address;
        if(address != null && address.length() > 0)
            return mix.address;
        return formatAddress(selectedMix);
    }

    /**
     * The manager's map may be null when nothing has been synced; initView turns that case into
     * mode 515.
     */
    void loadParkingData() {
        parkingDataMap = ParkingRealTimeManager.getInstance().getParkingDataMap();
    }
    /**
     * With a selection, this is the engine distance stored in its result. Without one, it is the
     * distance from the last known position to currentLocation. With neither, it is empty.
     */
    String getDistanceText() {
        //若有選中,直接取結果
        if (selectedMix != null) return FormalString.convertEngineDistanceToKwDistance(selectedMix.dbResult.distance);

        if (currentLocation != null) {

            return FormalString.convertEngineDistanceToKwDistance(
                    CitusApi.calcDistanceByWGS84(MyLocationManager.getLastKnowKwPositionLocation(this), currentLocation));
        }

        return "";
    }
    /**
     * An address containing a comma, such as "12 Main Rd, Town", is returned as is. An empty one
     * is replaced by admin_name. The result is null-adjusted and trimmed.
     */
    String formatAddress(NDB_RESULT_MIX mix) {

        String address = selectedMix.address;

        if(address != null && address.contains(",")) {
            return address;
        }
        boolean validAddr = Utility.checkStringNotEmpty(address);
        if(!validAddr) {
            try { address = selectedMix.admin_name;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return Utility.adjustNull(address).trim();
    }
    void hideInfoView() {
        // INVISIBLE keeps the panel's space in the layout, unlike GONE.
        infoLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * Preselects index 0 so the first lot is highlighted on the first draw; the pick carries only
     * coordinates, name and index, with no engine pick.
     */
    void selectFirstResult() {
        // resultMixList is either null or non-empty, so get(0) always finds an element.
        if(resultMixList == null) return;

        NDB_RESULT_MIX mix = resultMixList.get(0);

        pickInfo = new ParkingMapPickInfo();

        pickInfo.map_x = mix.dbResult.x;
        pickInfo.map_y = mix.dbResult.y;
        pickInfo.name = mix.name;
        pickInfo.selectedPoiIndex = 0;

        poiName = pickInfo.name;
    }

    void initView() {
        DebugHelper.debugLog(TAG, "initView()");

        // -1 makes addParkingMarks store the zoom that fits all marks, instead of reapplying a
        // zoom left by an earlier instance.
        zoomLevel = -1;

        selectFirstResult();

        //515: 需重新取得停車資料, 514: 費率
        if(parkingDataMap == null)
            menuMode = 515;
        else
            menuMode = 514;

    }

    @Override
    public void getBundle(Bundle args) {
        boolean hasArg = args != null;
        if (hasArg) {
            kindName = args.getString("kind_name", null);

            Serializable raw = args.getSerializable("dbKindResultList");
            // Without a result list, resultMixList stays null; addParkingMarks then draws no marks
            // and selectFirstResult selects nothing.
            if(raw == null)return;

            dbResultList = (ArrayList<NDB_RESULT>) raw;

            if (dbResultList != null && dbResultList.size() != 0) {
                //將原始結果都轉成NDB_RESULT_MIX
                resultMixList = new ArrayList<NDB_RESULT_MIX>();
                // Items are converted in order, so position i here matches dbResultList position i
                // and mark index i.
                for(NDB_RESULT info : dbResultList) {
                    NDB_RESULT_MIX mix = SearchEngine.getMixByNDBResult(info);
                    resultMixList.add(mix);
                }
            }
        }
    }

    /**
     * Redraws all marks for the given mode, then either reselects the current lot, which refreshes
     * the panel, or hides the panel.
     */
    void setPoisOnMap(int mode) {
        DebugHelper.debugLog(TAG, "setCurrentPoisOnMap()");

        addParkingMarks(mode);

        if(pickInfo != null) {
            //若有被選中,重新選取該點
            selectPoi(pickInfo.selectedPoiIndex);
        }
        else
            //若無被選中,隱藏資訊欄
            hideInfoView();
    }


    void saveZoom() {
        zoomLevel = CitusApi.Map.getZf();
    }



    /**
     * Marks are rebuilt from scratch on every call. The loop runs from the last index down to 0
     * and holds back the selected lot, which is added after the others with the selected flag. For
     * example, with 3 lots and index 1 selected, the order is 2, 0, then 1.
     */
    void addParkingMarks(int mode) {
        int currentIndex = pickInfo == null ? -1 : pickInfo.selectedPoiIndex;
        int selectedRateInt = 0;
        int x = 0, y = 0;
        int markType = 0;
        int selectedMarkType = 0;
        CitusApi.Map.clearParkingLotMark();

        // This local copy is fetched fresh from the manager and shadows the field, so the marks
        // use the latest synced data even when the field is older.
        HashMap<String, ParkingData> parkingDataMap = ParkingRealTimeManager.getInstance().getParkingDataMap();

        for(int index = resultMixList == null ? -1 : resultMixList.size() - 1; index >= 0; index--) {
            NDB_RESULT_MIX mix = resultMixList.get(index);

            // -1 stays for a lot with no real-time data, and for any mode other than 514 and 513.
            int usageInt = -1;

            if( parkingDataMap == null || parkingDataMap.get(mix.getUbcode()) == null) {
                usageInt = -1;
            } else {
                ParkingData pData = parkingDataMap.get(mix.getUbcode());

                if(mode == 514) {

                    //计费
                    int rateInt = pData.getRateInt();
                    // A lot with a positive pre-pay time and a negative rate shows the time with
                    // markType 2; for example, time 30 with rate -1 shows 30. Otherwise the rate
                    // is shown with markType 1; for example, rate 40 shows 40.
                    int rateTimeInt = pData.getRatePreTimeInt();

                    //Show 付費前時間(計時制)
                    if(rateTimeInt > 0 && rateInt < 0) {
                        usageInt = pData.getRatePreTimeInt();
                        markType = 2;
                    }
                    else {
                        usageInt = pData.getRateInt();
                        markType = 1;
                    }
                } else if(mode == 513) {
                    //车位
                    usageInt = pData.getE_StallInt();
                }
            }


            // The selected lot's values are kept aside so its mark can be added last.
            if(index == currentIndex) {
                selectedRateInt = usageInt;
                selectedMarkType = markType;
                poiName = mix.name;
                x = mix.dbResult.x;
                y = mix.dbResult.y;
            }
            else {
                //markType: 1:費率 2:付費前時間
                CitusApi.Map.addParkingLotMark(index, usageInt, mix.dbResult.x, mix.dbResult.y, false, markType);
            }
        }

        //Setting Current Index
        if(currentIndex >= 0) {
            CitusApi.Map.addParkingLotMark(currentIndex, selectedRateInt, x, y, true, selectedMarkType);
        }

        // Fitting all marks changes the zoom. The first time, with zoomLevel at -1, that fitted
        // zoom is recorded. The saved level is then applied, so later redraws keep the zoom saved
        // by updatePoiPanelVisible instead of refitting.
        CitusApi.Map.zoomAllParkingLotMark();

        if(zoomLevel < 0)
            saveZoom();

        CitusApi.Map.setZf(zoomLevel);
    }


    void showInfoView() {

        infoLayout.setVisibility(View.VISIBLE);

        showPoiInfo();
    }

    /**
     * With no network, a toast is shown and nothing is sent; otherwise the sync result arrives on
     * callback.
     */
    void requestParkingData() {

        if(!Utility.isNetworkWorking(this)) {
            Utility.showToast(this, R.string.not_connect_internet);
            return;
        }

        ArrayList<String> ubcodes = new ArrayList<String>();
        // Every result in the list is sent, keyed by ubcode.
        for(NDB_RESULT_MIX mix : resultMixList)
            ubcodes.add(mix.getUbcode());

        ParkingRealTimeManager.getInstance().syncExtraParkingDataFromWeb(this, ubcodes, dbResultList, callback);
    }

    /**
     * Progress shows on start. Success reloads the map data, switches to rate mode 514 and redraws
     * the menu and marks. Failure only hides progress and shows the no-connection toast, leaving
     * menuMode at 515.
     */
    ParkingRealTimeManager.WebCallback callback = new ParkingRealTimeManager.WebCallback() {
        @Override
        public void onStart() {
            setProgressBarIndeterminate(true);
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onSuccess() {

            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);

            parkingDataMap = ParkingRealTimeManager.getInstance().getParkingDataMap();
            menuMode = 514;
            updateMenu(menuMode);
            setPoisOnMap(menuMode);
        }

        @Override
        public void onFail() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);

            Utility.showToast(UIParkingMap.this, R.string.not_connect_internet);
        }
    };

    /**
     * Icon order: an explicit bitmap, then a resource id, then the kind icon looked up by kind
     * code and brand code, then a picked or default drawable. clearSelection resets the first two,
     * so each new selection goes through the lookup.
     */
    public void updateIcon() {
        if (iconBitmap != null)
            viewHolder.mImageIcon.setImageBitmap(iconBitmap);
        else if (iconResId != -1) {
            viewHolder.mImageIcon.setImageResource(iconResId);
        }
        else {

            Bitmap iconBitmap = null;
            NDB_KIND_INFO kindInfo;
            if (selectedMix != null && (kindInfo = selectedMix.mKindInfo) != null) {
                iconBitmap = IconSearch.getIcon(kindInfo.kind_code, selectedMix.dbResult.brd_code);
            }

            if (iconBitmap != null)
                viewHolder.mImageIcon.setImageBitmap(iconBitmap);
            else {
                //看有無[被按過]的圖示
                if(pickInfo != null)
                    viewHolder.mImageIcon.setImageResource(R.drawable.icon_search_axis);
                else
                    viewHolder.mImageIcon.setImageResource(R.drawable.poi_cat_car);
            }
        }
    }


    /**
     * The guards reject a negative index, a missing result list and a result without ubcode,
     * showing only a debug toast. Otherwise the selection is rebuilt from the search engine's
     * record for that ubcode. The panel extras come from parkingDataMap or are blanked, and the
     * panel is refreshed and shown.
     */
    public void selectPoi(int selectedIndex) {
        if(selectedIndex < 0 || resultMixList == null || resultMixList.get(selectedIndex) == null) {
            Utility.showDebugToast(this, "Invalid selectedIndex:" + selectedIndex);
            return;
        }

        clearSelection();

        //取值
        NDB_RESULT_MIX selected = resultMixList.get(selectedIndex);
        if(!Utility.checkStringNotEmpty(selected.getUbcode())) {
            Utility.showDebugToast(this, "Invalid selectedIndex:" + selectedIndex);
            return;
        }
        viewHolder.mUbcode = selected.getUbcode();


        //以下意旨為,代入的值是唯一Id!
        ArrayList<NDB_RESULT> dbResultList = SearchEngine
                .getNdbResultByUbcode(selected.getUbcode());


        // currentLocation is reset so that distance and address come from the selected result.
        currentLocation = null;
        selectedResult = dbResultList.get(0);
        selectedMix = SearchEngine.getMixByNDBResult(selectedResult);


        if(parkingDataMap != null && parkingDataMap.get(viewHolder.mUbcode) != null) {
            ParkingData parkingData = parkingDataMap.get(viewHolder.mUbcode);
            String stallStr = parkingData.getStallInfo(UIParkingMap.this);
            String rateStr = parkingData.getRateInfo(UIParkingMap.this);
            viewHolder.mExtraInfo01.setText(stallStr);
            viewHolder.mExtraInfo02.setText(rateStr);
        } else {
            viewHolder.mExtraInfo01.setText("");
            viewHolder.mExtraInfo02.setText("");
        }

        pickedPoiName = selectedMix.name;
        refreshInfo();
        showInfoView();
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored a menu. The menu is emptied, the mode is
     * applied and configured through OptionMenuHelper, and then R.menu.main is inflated into it.
     */
    public void updateMenu(int menuMode) {
        if (optionsMenu != null) {
            optionsMenu.clear();
            setActionMenuMode(menuMode);
            OptionMenuHelper.setMenuOptionsByMenuEvent(optionsMenu, menuMode);
            getMenuInflater().inflate(R.menu.main, optionsMenu);
        }
    }
    /**
     * 收集地址資訊等更新資訊欄
     */
    void refreshInfo() {

        updateInfoTexts();
        updateIcon();
    }

    void updateTitle() {
        // A null kind name leaves the default title.
        String title = kindName;
        if(title != null)
            setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final ActionBar bar = getActionBar();
        if (bar == null) return;

        //移除全部tab動作
        bar.removeAllTabs();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initView so the mode choice sees whether data exists.
        loadParkingData();

        // zoomLevel and menuMode are static. They survive activity recreation, so a restored
        // instance skips initView and keeps the previous mode.
        CitusApi.Map.pauseMoveCenter();

        // A fresh start preselects the first lot and picks the mode. A recreated instance keeps
        // the static mode and rebuilds the pick from the saved index.
        if(savedInstanceState == null) {
            initView();
        }
        else {
            pickInfo = restorePickInfo(savedInstanceState);
        }

        setActionMenuMode(menuMode);
        updateTitle();
    }

    private ParkingMapPickInfo restorePickInfo(Bundle savedInstanceState) {
        if(savedInstanceState == null)
            return null;

        // The pick is rebuilt from the saved lot index, on the result list getBundle read again.
        int index = savedInstanceState.getInt("selectedPoiIndex", -1);
        // With no valid saved index, such as -1, or 7 with 5 results, the current pickInfo is
        // returned unchanged. Index 3 with 5 results gives a pick at result 3's coordinates and
        // name.
        if(index < 0 || resultMixList == null || index >= resultMixList.size())
            return pickInfo;

        NDB_RESULT_MIX mix = resultMixList.get(index);
        ParkingMapPickInfo temp = new ParkingMapPickInfo();
        temp.map_x = mix.dbResult.x;
        temp.map_y = mix.dbResult.y;
        temp.name = mix.name;
        temp.selectedPoiIndex = index;
        return temp;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only the first menu object is kept, and updateMenu works on that one.
        if(optionsMenu == null) {
            optionsMenu = menu;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        //512: 離開, 513: 車位, 514: 費率, 515: 重新取得停車資料
        switch (item.getItemId()) {

            case 514:
                menuMode = 514;
                updateMenu(menuMode);
                setPoisOnMap(menuMode);
                break;

            case 515:
                menuMode = 515;
                // Mode 515 redraws nothing here; the marks change only when the sync succeeds.
                requestParkingData();
                break;

            case 513:
                menuMode = 513;
                updateMenu(menuMode);
                setPoisOnMap(menuMode);
                break;

            case 512:
                finish();
            break;

        }
        return true;
    }
    @Override
    public void onPause() {
        super.onPause();

        // Marks are removed and the map is sent back to the current position when the screen
        // leaves the foreground.
        CitusApi.Map.clearParkingLotMark();

        EngineApi.UI_SetMapMoveMode((byte) 0, true, true);
        EngineApi.UI_GoCurrent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The menu is rebuilt on each resume so it matches the static menuMode.
        updateMenu(menuMode);

    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), width, height);
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
        // Marks need a live surface, so they are drawn here, both on first start and after
        // recreation or a return from the background.
        setPoisOnMap(menuMode);
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        EngineApi.MV3D_OnSurfaceDestroyed(holder.getSurface());
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the lot index is saved; restorePickInfo rebuilds the rest from the result list.
        if (pickInfo != null) outState.putInt("selectedPoiIndex", pickInfo.selectedPoiIndex);
    }

    public void clearSelection() {
        iconBitmap = null;
        iconResId = -1;
        selectedResult = null;
        selectedMix = null;
    }

    protected String getAddressLine() {
        // Empty when there is neither a location nor a selection.
        String addr = "";

        // A selected result overrides the location.
        if(currentLocation != null)
            addr = currentLocation.toLatELonFormat();

        if(selectedMix != null) addr = getAddressText(selectedMix);

        return addr;
    }
}
