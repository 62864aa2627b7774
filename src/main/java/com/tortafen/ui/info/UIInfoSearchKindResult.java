/*
 * Shows a list of points of interest of one or more kinds near a given point, with a row of kind
 * buttons that narrow the search. getBundle reads the launch mode, and onCreate builds the buttons
 * and starts the first search. searchKindResults queries the engine on a background thread,
 * filters and converts the results, and publishes resultList and mixResults together. It then
 * enriches the list with web POI details or with live parking or gas station data. The callbacks
 * rebuild the adapter's items from mixResults through the static build methods. The listView tag
 * holds the start time of the newest search, so late results from older searches are dropped.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.GasStationData;
import com.tortafen.model.LauncherRequiredTarget;
import com.tortafen.model.ListItem;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.model.OilPriceData;
import com.tortafen.model.POISearchListResult;
import com.tortafen.model.ParkingData;
import com.tortafen.model.bundle.BD_NDB_KIND_INFO;
import com.tortafen.model.json.UKArrayInfo;
import com.tortafen.navi.SearchEngine;
import com.tortafen.search.ListDbConverter;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIGasStationMap;
import com.tortafen.ui.UIParkingMap;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.KwBaseAdapter;
import com.tortafen.utility.Utility;
import com.tortafen.utility.adapter.POIListAdapter;
import com.tortafen.utility.gas.GasStationRealTimeManager;
import com.tortafen.utility.gas.OilPriceRealTimeManager;
import com.tortafen.utility.park.ParkingRealTimeManager;
import com.tortafen.web.WebAgent;

import com.tortafen.navi.KindSearch;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.search.IconSearch;
import com.tortafen.utility.KindManager;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoSearchKindResult extends BaseActivity {

    /**
     * Replaced by showResultList for every non-empty search result; refreshStationData and
     * showPoiList swap its items in place, and stay no-ops while it is still null.
     */
    POIListAdapter listAdapter;
    /**
     * Engine results of the current list; entry i belongs to list position i and to mixResults
     * entry i, which the item click handler and both map openers rely on.
     */
    ArrayList<NDB_RESULT> resultList;
    /**
     * Combined engine records of the current list, index-aligned with resultList; this is the
     * input of every build method.
     */
    ArrayList<NDB_RESULT_MIX> mixResults;
    ProgressBar progressBar;
    ListView listView;
    EditText searchEditText;
    LinearLayout kind3Layout;
    LinearLayout noDataHintLayout;
    TextView noDataHint;
    protected Menu mMenu;
    TextView noParkingDataHint;
    RelativeLayout totalOilPriceLayout;

    public final int requestType = 0;
    /**
     * Passed as the first argument of gaClickEvent each time a kind button is tapped.
     */
    public String gaEventCategory = "點擊POI清單";

    String kindName;
    String setTitleName;
    /**
     * Stay -1 when the extras lack them and are handed unchanged to every KindSearch call.
     */
    int projectLat = -1;
    int projectLon = -1;
    /**
     * When true addAllButton adds nothing, so the button row holds only the kind buttons.
     */
    boolean hideAllBtn = false;
    boolean hideKindBtn = false;
    /**
     * True only for intents from getIntentByKind1NameQuickSelect; it selects group buttons, the
     * distance limits and the station loaders.
     */
    boolean quickSelect = false;
    /**
     * False makes applyResults fetch web POI details; true enables the station loaders and the map
     * menu.
     */
    boolean showMapView = false;
    boolean isParkingKind = false;
    boolean isGasStationKind = false;
    boolean oilPriceAvailable = false;
    boolean oilInfoLoaded = false;
    /**
     * Kinds from the "kindInfos" extra; searchAllKinds searches all their codes at once. It is
     * null in quick select launches.
     */
    BD_NDB_KIND_INFO[] kindInfos;

    TextView oilPriceInfoText;
    /**
     * Keyed by ubcode; taken from ParkingRealTimeManager in refreshStationData and handed to the
     * parking map.
     */
    HashMap<String, ParkingData> parkingDataMap;
    HashMap<String, GasStationData> gasStationDataMap;
    /**
     * Null until loadOilPrice runs for a kind that shows prices; the banner click checks it to
     * decide between opening details and requesting prices.
     */
    OilPriceData oilPriceData;

    /**
     * The station data loaders and the oil price request share the progress display. Loaded
     * station data rebuilds the list, a loaded oil price refreshes the price banner, and a
     * failure only stops the spinner.
     */
    private class ProgressCallback implements ParkingRealTimeManager.WebCallback,
            GasStationRealTimeManager.WebCallback, OilPriceRealTimeManager.WebCallback {
        /**
         * Selects which refresh onSuccess runs: true reloads the price banner, false rebuilds the
         * list from station data.
         */
        final boolean isOilPrice;

        ProgressCallback(boolean isOilPrice) {
            this.isOilPrice = isOilPrice;
        }

        @Override
        public void onStart() {
            setProgressBarIndeterminate(true);
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onSuccess() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            if (isOilPrice) {
                loadOilPrice();
            } else {
                refreshStationData();
            }
        }

        @Override
        public void onCache() {
            // A cached answer is treated like a fresh one, so the list or banner is rebuilt from
            // the cache without waiting for the web.
            onSuccess();
        }

        @Override
        public void onFail() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * One instance is shared by the parking and gas station loaders, so both end in
     * refreshStationData.
     */
    private ProgressCallback stationCallback = new ProgressCallback(false);
    private ProgressCallback oilPriceCallback = new ProgressCallback(true);

    /**
     * Hides the button row when it holds exactly count buttons, which leaves nothing to choose
     * between.
     */
    private void hideKind3LayoutIfCount(int count) {
        if (kind3Layout != null && kind3Layout.getChildCount() == count) {
            kind3Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Quick select rows have no All button, so one child means a single group.
     */
    private void hideKind3LayoutIfOne() {
        hideKind3LayoutIfCount(1);
    }

    /**
     * Info rows hold the All button plus kind buttons, so two children mean one kind besides All.
     */
    private void hideKind3LayoutIfTwo() {
        hideKind3LayoutIfCount(2);
    }

    /**
     * Moves the selection highlight to the tapped button and searches only that button's codes;
     * the All button brings back the full search.
     */
    private void onKindSelected(String name, int[] kindCodes, View view) {
        gaClickEvent(gaEventCategory, kindName, name);
        deselectKindButtons();
        view.setSelected(true);
        searchKindResults(kindCodes);
    }

    /**
     * Every menu item is shown only while the current search has at least one result. The method
     * does nothing without a map view or before onCreateOptionsMenu has stored mMenu.
     */
    private void updateMenuItems() {
        if (!showMapView || mMenu == null) {
            return;
        }

        boolean showButton = resultList != null && resultList.size() > 0;
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem item = mMenu.getItem(i);
            item.setVisible(showButton);
        }
    }

    /**
     * Mode 16 is used only for quick parking or gas station searches with a map view, where
     * updateMenuItems then hides the items if there are no results; every other screen uses mode
     * 2.
     */
    private void updateOptionsMenu() {
        if (quickSelect && showMapView && (isParkingKind || isGasStationKind)) {
            setActionMenuMode(16);
            updateMenuItems();
        } else {
            setActionMenuMode(2);
        }
    }

    /**
     * Hands the map at most the first 20 results; with 35 results only indices 0 to 19 are passed.
     */
    private void openGasStationMap() {
        if (resultList == null || resultList.size() <= 0) {
            return;
        }
        ArrayList<NDB_RESULT> tempList = new ArrayList<>();
        if (resultList != null && resultList.size() > 0) {
            for (int i = 0; i < resultList.size() && i < 20; i++) {
                tempList.add(resultList.get(i));
            }
        }
        startActivity(UIGasStationMap.createIntent(UIInfoSearchKindResult.this, kindName,
                gasStationDataMap, tempList));
        // The map has already been started, so an unsupported map version only adds a toast and
        // does not block the screen.
        if (!GasStationRealTimeManager.getInstance().isMapVersionSupport(this)) {
            Utility.showToast(this, R.string.please_update_newest_map_data_hint);
        }
    }

    /**
     * In quick select the first group button is clicked at once, and its click starts the first
     * search, because kindInfos is null there and searchAllKinds does nothing.
     */
    private void loadKindButtons() {
        if (quickSelect) {
            loadKindButtonsFromGroups();
            clickFirstKindButton();
            hideKind3LayoutIfOne();
        } else {
            loadKindButtonsFromInfo();
            hideKind3LayoutIfTwo();
        }
    }

    /**
     * Unlike the gas station map, this one receives the whole result list.
     */
    private void openParkingMap() {
        if (resultList == null || resultList.size() <= 0) {
            return;
        }
        startActivity(UIParkingMap.createIntent(this, kindName,
                parkingDataMap, resultList));
        if (!ParkingRealTimeManager.getInstance().isMapVersionSupport(this)) {
            Utility.showToast(this, R.string.please_update_newest_map_data_hint);
        }
    }

    /**
     * Each call starts a new task and stamps listView with its start time. A task whose stamp is
     * no longer current discards its results: if A starts at 1000 and B at 1200, A finishing last
     * finds tag 1200 and is ignored.
     */
    private void searchKindResults(final int[] kinds) {
        final Long requestTime = System.currentTimeMillis();
        listView.setTag(requestTime);

        AsyncTask<Object, Object, ArrayList<ListItem>> task = new AsyncTask<Object, Object, ArrayList<ListItem>>() {

            // The task keeps its own lists so the activity fields change only in onPostExecute, on
            // the UI thread.
            ArrayList<NDB_RESULT_MIX> taskMixResults;
            ArrayList<NDB_RESULT> taskResultList;

            // Collects ubcode and road pairs for every kept result, then chooses one follow-up.
            // Without a map view, POI details are fetched from the web. Quick parking or gas
            // station searches load station data instead; stationCallback then rebuilds the list
            // and oilPriceCallback shows the oil price.
            private void applyResults() {
                ArrayList<UKArrayInfo.UKInfo> ubCodeList = new ArrayList<>();
                ArrayList<String> ubCodes = new ArrayList<>();

                // Without published results there is nothing to enrich.
                if (mixResults == null) {
                    return;
                }

                for (NDB_RESULT_MIX mixResult : mixResults) {
                    if (mixResult != null && mixResult.mPOIBodyInfo != null) {
                        NDB_POI_BODY_INFO info = mixResult.mPOIBodyInfo;
                        // Results without body info are left out here, so these lists can be
                        // shorter than resultList.
                        ubCodeList.add(new UKArrayInfo.UKInfo(info.ubcode, info.roadid_and_se));
                        ubCodes.add(info.ubcode);
                    }
                }

                if (!showMapView) {
                    loadPoiDetails(ubCodeList);
                } else if (quickSelect && isParkingKind) {
                    ParkingRealTimeManager.getInstance().syncExtraParkingDataFromWeb(
                            UIInfoSearchKindResult.this,
                            ubCodes,
                            resultList,
                            stationCallback
                    );
                } else if (quickSelect && isGasStationKind) {
                    GasStationRealTimeManager.getInstance().syncExtraGasStationsDataFromWeb(
                            UIInfoSearchKindResult.this,
                            ubCodes,
                            resultList,
                            stationCallback
                    );
                    // Only gas station searches also request oil prices, alongside the station
                    // data; oilPriceCallback fills the banner when they arrive.
                    OilPriceRealTimeManager.getInstance().syncExtraOilPriceDataFromWeb(
                            UIInfoSearchKindResult.this,
                            oilPriceCallback);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // State 100 shows only the progress bar, which hides the list and both hints.
                setViewState(100);
            }

            @Override
            protected ArrayList<ListItem> doInBackground(Object... params) {
                ArrayList<ListItem> items = null;
                try {
                    ArrayList<NDB_RESULT> result = new ArrayList<>();
                    // Quick parking searches pass 30 as the fourth argument and gas station
                    // searches pass 200; every other search uses the three-argument overload.
                    if (quickSelect && isParkingKind) {
                        result = KindSearch.getKindListByKindCode(
                                kinds,
                                projectLat,
                                projectLon,
                                30
                        );
                    } else if (quickSelect && isGasStationKind) {
                        result = KindSearch.getKindListByKindCode(
                                kinds,
                                projectLat,
                                projectLon,
                                200
                        );
                    } else {
                        result = KindSearch.getKindListByKindCode(kinds, projectLat, projectLon);
                    }
                    // An empty result leaves items null. The task lists below are still created
                    // empty, so onPostExecute clears the old lists and shows the no-data state.
                    boolean hasData = result.size() > 0;
                    // The new mixResults and resultList are built together in the same loop and
                    // published in onPostExecute. Entry i of
                    // each comes from the same NDB_RESULT, and results skipped for being null or
                    // too far away are absent from both.
                    taskMixResults = new ArrayList<>();
                    taskResultList = new ArrayList<>();
                    if (hasData) {
                        ArrayList<String> ubcodeList = new ArrayList<>();
                        for (NDB_RESULT ndbResult : result) {
                            NDB_RESULT_MIX resultMix = SearchEngine.getMixByNDBResult(ndbResult);
                            // Results the engine cannot combine are left out of both lists.
                            if (resultMix == null) continue;
                            // quick parking / gas station searches drop results beyond their distance limit
                            if ((quickSelect && isParkingKind && resultMix.dbResult.distance > 2000) ||
                                    (quickSelect && isGasStationKind && resultMix.dbResult.distance > 20000)) {
                                continue;
                            }
                            // Both adds come before the ubcode read, so an exception from that
                            // read still leaves the two lists the same length.
                            try {
                                taskMixResults.add(resultMix);
                                taskResultList.add(ndbResult);
                                ubcodeList.add(resultMix.mPOIBodyInfo.ubcode);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                        // Items follow the loop order, so list position i shows taskMixResults
                        // entry i.
                        items = ListDbConverter.NdbResultsToListItems.convertToAround(taskMixResults);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                return items;
            }

            // only the most recently started search may update the list
            boolean isCurrentRequest() {
                Long requestTag = (Long) listView.getTag();
                return (requestTag != null && requestTime.longValue() == requestTag.longValue());
            }

            @Override
            protected void onPostExecute(ArrayList<ListItem> result) {
                super.onPostExecute(result);
                if (isCurrentRequest()) {
                    // Null only when the search threw before the lists were created; the earlier
                    // lists are then kept.
                    if (taskMixResults != null) {
                        mixResults = taskMixResults;
                        resultList = taskResultList;
                    }
                    // A null result and an empty result both show state 3, the no-data hint.
                    if (result == null) {
                        setViewState(3);
                    } else if (result.size() == 0) {
                        setViewState(3);
                    } else {
                        // The new adapter is set before applyResults, because the follow-up
                        // loaders update listAdapter in place.
                        setViewState(0);
                        showResultList(result);
                        applyResults();
                    }
                    // Runs after every current result, even an empty one, so the price banner can
                    // still appear for the gas station kind.
                    loadOilPrice();
                    updateMenuItems();
                }
            }
        };

        // Each search gets its own pooled executor, so a new search does not wait behind a running
        // one.
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void reloadKinds() {
        searchAllKinds();
    }

    /**
     * Child 0 is cast to Button; in quick select it is the first group's button, since no All
     * button is added there.
     */
    private void clickFirstKindButton() {
        if (kind3Layout != null) {
            Button firstKindButton = (Button) kind3Layout.getChildAt(0);
            if (firstKindButton != null) {
                firstKindButton.performClick();
            }
        }
    }


    /**
     * Skips entries whose mix, dbResult or body info is null, and attaches the web POI data found
     * by ubcode when present. If the list changes during the loop, the items built so far are
     * returned.
     */
    public static synchronized ArrayList<ListItem> buildPoiListItems(
            ArrayList<NDB_RESULT_MIX> resultList,
            HashMap<String, POISearchListResult.POISearchList> poiSearchListMap) {

        ArrayList<ListItem> items = new ArrayList<>();
        try {
            for (NDB_RESULT_MIX info : resultList) {
                if (info == null) {
                    continue;
                }
                if (info.dbResult == null) {
                    continue;
                }
                if (info.mPOIBodyInfo == null) {
                    continue;
                }

                POISearchListResult.POISearchList poiInfo = poiSearchListMap.get(info.mPOIBodyInfo.ubcode);
                ListItem item = ListDbConverter.toListItem(info, 4);

                if (poiInfo != null) {
                    item.setExtraData(poiInfo);
                }

                items.add(item);
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns an empty list for a null input. Every kept item gets extra type 7, with a null extra
     * when the map has no entry for its ubcode.
     */
    public static synchronized ArrayList<ListItem> buildGasStationItems(
            ArrayList<NDB_RESULT_MIX> resultList,
            HashMap<String, GasStationData> gasStationDataMap) {

        ArrayList<ListItem> items = new ArrayList<>();

        if (resultList == null) {
            return items;
        }

        try {
            for (NDB_RESULT_MIX info : resultList) {
                if (info.dbResult == null) {
                    continue;
                }
                if (info.mPOIBodyInfo == null) {
                    continue;
                }

                GasStationData gasStationData = gasStationDataMap.get(info.mPOIBodyInfo.ubcode);
                ListItem item = ListDbConverter.toListItem(info, 4);

                item.setExtraData(gasStationData);
                item.setExtraDataType(7);

                items.add(item);
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns an empty list unless both inputs are present. Each kept item gets extra type 8 and
     * the parking data for its ubcode, which may be null.
     */
    public static synchronized ArrayList<ListItem> buildParkingItems(
            ArrayList<NDB_RESULT_MIX> resultList,
            HashMap<String, ParkingData> parkingDataMap) {

        ArrayList<ListItem> items = new ArrayList<>();

        if (resultList == null || parkingDataMap == null) {
            return items;
        }

        try {
            for (NDB_RESULT_MIX info : resultList) {
                if (info.dbResult == null) {
                    continue;
                }
                if (info.mPOIBodyInfo == null) {
                    continue;
                }

                ParkingData parkingData = parkingDataMap.get(info.mPOIBodyInfo.ubcode);
                ListItem item = ListDbConverter.toListItem(info, 4);

                item.setExtraData(parkingData);
                item.setExtraDataType(8);

                items.add(item);
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns 2 as soon as any group name has five or more characters, otherwise 1; for keys "A"
     * and "BCDEF" it returns 2.
     */
    private int resolveKindGroupDepth(LinkedHashMap<String, KindManager.Kind2> map) {
        for (Map.Entry<String, KindManager.Kind2> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key != null && key.length() >= 5) {
                return 2;
            }
        }
        return 1;
    }

    /**
     * Same rule as resolveKindGroupDepth, applied to the third-level names.
     */
    int resolveKind3Depth(ArrayList<NDB_KIND_INFO> kindList) {
        for (NDB_KIND_INFO kind : kindList) {
            if (kind.kind3_name.length() >= 5) {
                return 2;
            }
        }
        return 1;
    }

    /**
     * Buttons are built from kindInfos only when exactly one kind was passed.
     */
    boolean isSingleKind() {
        return kindInfos != null && kindInfos.length == 1;
    }

    /**
     * A new adapter per result, so later in-place updates always reach the adapter of the newest
     * search.
     */
    public void showResultList(ArrayList<ListItem> items) {
        listAdapter = new POIListAdapter(this, items);
        listView.setAdapter(listAdapter);
    }

    /**
     * State 0 shows the list, 100 the progress bar and 3 the no-data layout; any other value hides
     * all five views.
     */
    public void setViewState(final int state) {
        int listVisibility = View.GONE;
        int noDataHintLayoutVisibility = View.GONE;
        int progressBarVisibility = View.GONE;
        int parkingHintVisibility = View.GONE;
        int searchHintVisibility = View.GONE;

        switch (state) {
            case 0:
                listVisibility = View.VISIBLE;
                break;
            case 100:
                progressBarVisibility = View.VISIBLE;
                break;
            case 3:
                noDataHintLayoutVisibility = View.VISIBLE;
                // The parking kind gets its own empty-list hint; every other kind gets the general
                // one.
                if (kindName.equals(getString(R.string.ui_navi_menu_parking))) {
                    parkingHintVisibility = View.VISIBLE;
                } else {
                    searchHintVisibility = View.VISIBLE;
                }
                break;
        }

        noDataHintLayout.setVisibility(noDataHintLayoutVisibility);
        listView.setVisibility(listVisibility);
        progressBar.setVisibility(progressBarVisibility);
        noParkingDataHint.setVisibility(parkingHintVisibility);
        noDataHint.setVisibility(searchHintVisibility);
    }


    /**
     * Does nothing unless exactly one non-null kind was passed.
     */
    void loadKindButtonsFromInfo() {
        if (!isSingleKind() || kindInfos == null || kindInfos.length <= 0) {
            return;
        }
        if (kindInfos[0] == null) {
            return;
        }
        // The intent carries the kind code only; the engine gives the kind's place in the tree.
        NDB_KIND_INFO parentInfo = new NDB_KIND_INFO();
        EngineApi.Search.NDB_Kind_GetInfo(KindSearch.NDB_Kind_FindByCode(kindInfos[0].kind_code), parentInfo);
        // When both indices are -1 the buttons come from getKind2List; when only kind3_idx is -1
        // they come from getKind3List. A code with a kind3 index adds no buttons.
        boolean isKind2 = parentInfo.kind2_idx == -1 && parentInfo.kind3_idx == -1;
        boolean isKind3 = parentInfo.kind2_idx != -1 && parentInfo.kind3_idx == -1;
        int parentKindCode = parentInfo.kind_code;
        if (isKind2) {
            ArrayList<NDB_KIND_INFO> childrenInfoList = KindSearch.getKind2List(parentKindCode);
            int depth = resolveKind2Depth(childrenInfoList);
            addAllButton(kind3Layout);
            addKind2Buttons(childrenInfoList, depth);
        } else if (isKind3) {
            ArrayList<NDB_KIND_INFO> childrenInfoList = KindSearch.getKind3List(parentKindCode);
            int depth = resolveKind3Depth(childrenInfoList);
            addAllButton(kind3Layout);
            addKind3Buttons(childrenInfoList, depth);
        }
    }

    void loadKindButtonsFromGroups() {
        // The groups are the second-level kinds of the quick around list (UIInfoAroundQuick).
        KindManager data = UIInfoAroundQuick.getKindManager(this);
        if (data == null) {
            return;
        }

        KindManager.Kind1 entry = data.findKind1ByKind1Name(kindName);
        if (entry == null) {
            return;
        }

        LinkedHashMap<String, KindManager.Kind2> groupItems = entry.kind2s;
        int depth = resolveKindGroupDepth(groupItems);
        // LinkedHashMap keeps insertion order, so the buttons follow the group order and the first
        // group is the one clicked at start.
        for (Map.Entry<String, KindManager.Kind2> mapEntry : groupItems.entrySet()) {
            KindManager.Kind2 groupItem = mapEntry.getValue();
            // This local shadows the kindName field, so the button label is the group key, not the
            // screen's kind name.
            String kindName = mapEntry.getKey();
            int[] kinds = groupItem.getKind3s();

            BitmapDrawable icon;

            try {
                // A group whose icon index is not numeric, or is null, gets no button at all,
                // because the add is inside the same try.
                int kindCode = Integer.valueOf(groupItem.kindIconIndex);
                icon = loadKindIcon(kindCode);
                addKindButtonWithIcon(kindName, kindCode, kinds, depth, icon);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing without a network or without results; the list then keeps its plain items.
     */
    public void loadPoiDetails(final ArrayList<UKArrayInfo.UKInfo> kinds) {
        if (!Utility.isNetworkWorking(this))
            return;

        if (resultList == null || resultList.size() <= 0)
            return;

        AsyncTask<Object, Object, POISearchListResult> task = new AsyncTask<Object, Object, POISearchListResult>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgressBarIndeterminate(true);
                setProgressBarIndeterminateVisibility(true);
            }

            @Override
            protected POISearchListResult doInBackground(Object... params) {
                UKArrayInfo arrayInfo = new UKArrayInfo("", kinds);
                // The web request runs off the UI thread; the spinner shown in onPreExecute is
                // hidden again in onPostExecute.
                return WebAgent.getPOISearchList(UIInfoSearchKindResult.this, arrayInfo);
            }

            @Override
            protected void onPostExecute(POISearchListResult poiSearchListResult) {
                super.onPostExecute(poiSearchListResult);
                setProgressBarIndeterminate(false);
                setProgressBarIndeterminateVisibility(false);
                showPoiList(poiSearchListResult);
            }

            // Only result code 1 rebuilds the items, from the current mixResults; any other code
            // leaves the list unchanged.
            synchronized void showPoiList(POISearchListResult result) {
                if (result.getResultCode() == 1) {
                    HashMap<String, POISearchListResult.POISearchList> poiSearchListMap = result.getPOISearchList();
                    ArrayList<ListItem> poiListItems = buildPoiListItems(mixResults, poiSearchListMap);
                    if (listAdapter != null) {
                        listAdapter.setListItems(poiListItems);
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    result.getResultCode();
                }
            }
        };

        // Runs on AsyncTask's default executor, unlike the search task.
        task.execute();
    }


    /**
     * Searches all passed kinds in one request; with a null kindInfos it does nothing.
     */
    void searchAllKinds() {
        if (kindInfos != null) {
            int[] kinds = new int[kindInfos.length];
            for (int i = 0; i < kindInfos.length; i++) {
                kinds[i] = kindInfos[i].kind_code;
            }
            searchKindResults(kinds);
        }
    }


    @Override
    public void findViews() {
        super.findViews();
        listView = (ListView) findViewById(R.id.listView);
        searchEditText = (EditText) findViewById(R.id.editText);
        // The edit text stays hidden, although setKindNameText still writes the kind name into it.
        searchEditText.setVisibility(View.GONE);
        kind3Layout = (LinearLayout) findViewById(R.id.kind3_layout);
        noDataHintLayout = (LinearLayout) findViewById(R.id.no_data_hint_text);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        noParkingDataHint = (TextView) findViewById(R.id.no_parking_data_hint);
        noDataHint = (TextView) findViewById(R.id.no_data_hint);
        totalOilPriceLayout = (RelativeLayout) findViewById(R.id.total_oil_price_info);
    }

    /**
     * Called on every resume and from stationCallback. Parking is checked first, so a name that
     * matches both managers is treated as parking.
     */
    void refreshStationData() {

        ArrayList<ListItem> items = null;

        boolean hasParkingData = ParkingRealTimeManager.getInstance().isShowParkingMap(this, kindName);
        boolean hasGasStationData = GasStationRealTimeManager.getInstance().isShowGasStationMap(this, kindName);

        if (hasParkingData) {
            parkingDataMap = ParkingRealTimeManager.getInstance().getParkingDataMap();
            if (parkingDataMap != null) {
                items = buildParkingItems(mixResults, parkingDataMap);
            }
        } else if (hasGasStationData) {
            gasStationDataMap = GasStationRealTimeManager.getInstance().getGasStationDataMap();
            if (gasStationDataMap != null) {
                items = buildGasStationItems(mixResults, gasStationDataMap);
            }
            // The gas station path also refreshes the price banner from the manager's current
            // data.
            loadOilPrice();
        }

        // Before the first result there is no adapter, so station data that arrives early is not
        // shown until the next refresh.
        if (listAdapter != null && items != null) {
            listAdapter.setListItems(items);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setListener() {
        listView.setOnItemClickListener(itemClickListener);
        // Tapping the banner opens the price detail once prices are loaded. Before that it
        // requests prices, and oilPriceCallback then fills the banner.
        totalOilPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prices are loaded only when loadOilPrice has stored them; until then the tap
                // requests them.
                if (oilPriceData != null) {
                    Intent intent = UIInfoRealTimeOil.newIntent(
                            UIInfoSearchKindResult.this,
                            oilPriceData);
                    startActivity(intent);
                } else {
                    OilPriceRealTimeManager.getInstance().syncExtraOilPriceDataFromWeb(
                            UIInfoSearchKindResult.this,
                            oilPriceCallback
                    );
                }
            }
        });
    }

    /**
     * Writes the kind name into the search field when one was passed.
     */
    void setKindNameText() {
        if (kindName != null)
            searchEditText.setText(kindName);
    }

    /**
     * An explicit set_title_name takes precedence over the kind name; with neither, the title is
     * left as it is.
     */
    void updateTitle() {
        if (setTitleName != null) {
            setTitle(setTitleName);
        } else if (kindName != null) {
            setTitle(kindName);
        }
    }

    @Override
    public void getBundle(Bundle extras) {
        if (extras == null)
            return;

        hideAllBtn = extras.getBoolean("bHideAllBtn", false);
        hideKindBtn = extras.getBoolean("bHideKindBtn", false);
        quickSelect = extras.getBoolean("bQuickSelect", false);
        // Each flag falls back to false and each coordinate to -1 when its extra is missing.
        bFromAidl = extras.getBoolean("bFromAidl", false);
        showMapView = extras.getBoolean("bShowMapView", false);
        kindName = extras.getString("kind_name", null);
        setTitleName = extras.getString("set_title_name", null);
        projectLat = extras.getInt("mProjectLat", -1);
        projectLon = extras.getInt("mProjectLon", -1);
        // getParcelableArray returns Parcelable[], which cannot be cast to BD_NDB_KIND_INFO[] as a
        // whole, so the elements are cast one by one.
        Parcelable[] parcels = extras.getParcelableArray("kindInfos");
        if (parcels != null) {
            kindInfos = new BD_NDB_KIND_INFO[parcels.length];
            for (int i = 0; i < parcels.length; i++) {
                kindInfos[i] = (BD_NDB_KIND_INFO) parcels[i];
            }
        }

        // Only AIDL launches store the back package and activity names in LauncherRequiredTarget's
        // static fields, where other screens can read them.
        if (bFromAidl) {
            LauncherRequiredTarget.IS_OPEN_FROM_LAUNCHER = true;
            LauncherRequiredTarget.IS_COME_FROM_AIDL = true;
            LauncherRequiredTarget.BACK_PACKAGE_NAME = extras.getString("backPackageName", null);
            LauncherRequiredTarget.BACK_ACTIVITY_NAME = extras.getString("backActivityName", null);
        }
    }


    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_search_kind_result);
    }

    /**
     * The All button clears every other selection and searches all kindInfos again.
     */
    void addAllButton(LinearLayout kind3Layout) {
        if (hideAllBtn) {
            return;
        }
        kind3Layout.addView(createAllButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectKindButtons();
                v.setSelected(true);
                reloadKinds();
                updateTitle();
            }
        }));
    }

    /**
     * Returns early when prices are not shown for kindName, leaving the banner's visibility
     * unchanged. Otherwise it shows the banner with the price summary, or with a prompt to go
     * online when there is no network.
     */
    void loadOilPrice() {
        oilPriceAvailable = OilPriceRealTimeManager.getInstance().isShowOilPrice(this, kindName);
        if (!oilPriceAvailable) {
            return;
        }

        oilPriceData = OilPriceRealTimeManager.getInstance().getOilPriceData();
        oilPriceInfoText = (TextView) totalOilPriceLayout.findViewById(R.id.info_oil_price);
        totalOilPriceLayout.setVisibility(View.VISIBLE);

        boolean hasPriceUpdate = Utility.isNetworkWorking(this);
        if (hasPriceUpdate) {
            oilPriceInfoText.setText(oilPriceData.getOilPriceSimpleInfo(this));
        } else {
            oilPriceInfoText.setText(R.string.plz_open_internet_to_get_oil_price);
        }

        oilInfoLoaded = true;
    }

    /**
     * Both flags stay false when kindName is null or matches neither menu name.
     */
    void detectKindType() {
        if (kindName != null) {
            isParkingKind = kindName.equals(getString(R.string.ui_navi_menu_parking));
            isGasStationKind = kindName.equals(getString(R.string.ui_navi_menu_gas_station));
        }
    }

    /**
     * Called after the first search is started but before its onPostExecute can run on the UI
     * thread, so station data left from an earlier screen is cleared before the new loaders fill
     * it again.
     */
    void clearCaches() {
        ParkingRealTimeManager.getInstance().clearData();
        GasStationRealTimeManager.getInstance().clearData();
    }

    /**
     * Clears the highlight on every button, including All, before one is selected.
     */
    void deselectKindButtons() {
        if (kind3Layout != null && kind3Layout.getChildCount() > 0) {
            for (int i = 0; i < kind3Layout.getChildCount(); i++) {
                kind3Layout.getChildAt(i).setSelected(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first because the button row and the search read isParkingKind and
        // isGasStationKind.
        detectKindType();
        updateTitle();
        setKindNameText();
        loadKindButtons();
        searchAllKinds();
        clearCaches();
        stopAppendCallingActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the first menu it is given, which updateMenuItems later toggles after each search.
        if (mMenu == null) {
            mMenu = menu;
        }
        updateOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        int itemId = item.getItemId();
        // Item 16 opens the parking map or the gas station map, depending on the kind; the method
        // returns true for every item.
        if (itemId == 16) {
            if (isParkingKind) {
                openParkingMap();
            } else if (isGasStationKind) {
                openGasStationMap();
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list from the managers' current station data each time the screen comes
        // back to the foreground, for example after a map screen closes.
        refreshStationData();
    }


    Button createKindButton(Activity activity,
                            String label, View.OnClickListener clickListener, BitmapDrawable icon) {
        // Icons are squares whose side is the image_item_bound integer converted from dp to
        // pixels; 40 at density 2.0 gives an 80-pixel square.
        final Button btn = new Button(new ContextThemeWrapper(activity,
                R.style.button_no_background));

        float boundLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) activity.getResources().getInteger(R.integer.image_item_bound),
                activity.getResources().getDisplayMetrics());

        if (icon != null) {
            icon.setBounds(0, 0, (int) boundLength, (int) boundLength);
        }

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are raw pixels, while the fixed width of five ems follows the text size.
        p.setMargins(10, 10, 10, 10);
        btn.setLayoutParams(p);
        btn.setMaxEms(5);
        btn.setMinEms(5);
        btn.setText(label);
        if (icon != null) {
            // The icon is drawn above the label.
            btn.setCompoundDrawables(null, icon, null, null);
        }
        btn.setOnClickListener(clickListener);
        btn.setGravity(Gravity.CENTER);
        btn.setTextColor(activity.getResources().getColor(R.color.white));
        btn.setBackgroundResource(R.drawable.button_transparent);
        return btn;
    }

    Button createAllButton(View.OnClickListener clickListener) {
        // The cast needs poi_cat_all to be a bitmap resource.
        return createKindButton(this, getString(R.string.button_all), clickListener,
                (BitmapDrawable) getResources().getDrawable(R.drawable.poi_cat_all));
    }

    /**
     * One button per child kind; each tap searches only that kind's code.
     */
    void addKind2Buttons(ArrayList<NDB_KIND_INFO> kind2List, int depth) {
        for (NDB_KIND_INFO kind2Info : kind2List) {
            addKindButton(kind2Info.kind2_name, kind2Info.kind_code, depth);
        }
    }

    void addKind3Buttons(ArrayList<NDB_KIND_INFO> kind3List, int depth) {
        for (NDB_KIND_INFO kind3Info : kind3List) {
            addKindButton(kind3Info.kind3_name, kind3Info.kind_code, depth);
        }
    }

    /**
     * A single-code array, so the tap searches only this kind.
     */
    void addKindButton(final String label, final int kindCode, int depth) {
        BitmapDrawable icon = loadKindIcon(kindCode);
        addKindButtonWithIcon(label, kindCode, new int[]{kindCode}, depth, icon);
    }

    /**
     * mainKind only chooses the icon; allMergedKinds is what a tap searches.
     */
    void addKindButtonWithIcon(final String label, final int mainKind,
                               final int[] allMergedKinds, int depth, BitmapDrawable icon) {

        // medical kinds share one icon
        if (mainKind >= 80101 && mainKind <= 80110) {
            // Decoded again for every medical button and used in place of the kind's own icon.
            Bitmap cropedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.poi_cat_medical);
            icon = new BitmapDrawable(cropedBitmap);
        }

        Button kindButton = createKindButton(
                this,
                label,
                (View v) -> onKindSelected(label, allMergedKinds, v),
                icon);

        // Buttons are appended in call order after any All button.
        kind3Layout.addView(kindButton);
    }

    /**
     * Returns null after an out-of-memory error, and createKindButton then leaves the button
     * without an icon.
     */
    BitmapDrawable loadKindIcon(int kindCode) {
        BitmapDrawable icon = null;
        try {
            Bitmap bitmap = IconSearch.getIconByKindCode(kindCode);
            icon = new BitmapDrawable(bitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
        return icon;
    }

    /**
     * Same five-character rule as resolveKind3Depth, applied to the second-level names.
     */
    int resolveKind2Depth(ArrayList<NDB_KIND_INFO> kindList) {
        for (NDB_KIND_INFO kind : kindList) {
            if (kind.kind2_name.length() >= 5) {
                return 2;
            }
        }
        return 1;
    }

    private boolean isGasStationCode(int kindCode) {
        return kindCode >= 40101 && kindCode <= 40117;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Relies on list position i matching resultList entry i; a tap past the end of
            // resultList is ignored.
            if (resultList == null || position >= resultList.size()) {
                return;
            }

            NDB_RESULT info = resultList.get(position);
            // The row's icon is read from the list and attached to the detail intent, so the
            // detail screen can show the same image.
            Bitmap img = KwBaseAdapter.IconAgent.getIconBitmapFromAdapter(
                    UIInfoSearchKindResult.this,
                    listView,
                    position);
            Intent intent = BaseNaviActivity.IntentAgent.getIntentByResultAndType(
                    UIInfoSearchKindResult.this,
                    UIInfoPOIInfo.class,
                    info);

            IntentHelper.appendIconBitmap(intent, img);
            startActivity(intent);
        }
    };

    /*
     * **************** override methods (from BaseActivity) *******************
     * *
     */

    @Override
    public int getLayoutId() {
        return R.layout.info_search_kind_result;
    }


    /** As IntentAgent.getIntentByKind1NameQuickSelect; the name the voice screen calls it by. */
    public static Intent newIntent(Context context, String kindName, int projectLat, int projectLon, boolean showMapView) {
        return IntentAgent.getIntentByKind1NameQuickSelect(context, kindName, projectLat, projectLon, showMapView);
    }

    /**
     * Builds the intents for the two launch modes: quick select by a first-level kind name, or an
     * explicit list of kind infos.
     */
    public static class IntentAgent {

        /**
         * The map view is switched on when either live-data manager shows a map for this name.
         */
        public static Intent getIntentByKind1NameQuickSelect(Context context, String kindName, int projectLat, int projectLon) {
            Intent intent = new Intent(context, UIInfoSearchKindResult.class);
            intent.putExtra("bQuickSelect", true);
            intent.putExtra("kind_name", kindName);
            intent.putExtra("mProjectLat", projectLat);
            intent.putExtra("mProjectLon", projectLon);
            intent.putExtra("bShowMapView", hasMapData(context, kindName));
            return intent;
        }

        /**
         * The caller decides whether the map view is used.
         */
        public static Intent getIntentByKind1NameQuickSelect(Context context, String kindName, int projectLat, int projectLon, boolean showMapView) {
            Intent intent = new Intent(context, UIInfoSearchKindResult.class);
            intent.putExtra("bQuickSelect", true);
            intent.putExtra("kind_name", kindName);
            intent.putExtra("mProjectLat", projectLat);
            intent.putExtra("mProjectLon", projectLon);
            intent.putExtra("bShowMapView", showMapView);
            return intent;
        }

        /**
         * The added flag makes getBundle record the launcher return target.
         */
        public static Intent getIntentByKind1NameQuickSelectFromAidl(Context context, String kindName, int projectLat, int projectLon) {
            Intent intent = getIntentByKind1NameQuickSelect(context, kindName, projectLat, projectLon);
            intent.putExtra("bFromAidl", true);
            return intent;
        }

        public static Intent getIntentByKindInfo(Context context, BD_NDB_KIND_INFO kindInfo, String kindName, int projectLat, int projectLon) {
            BD_NDB_KIND_INFO[] kinds = {kindInfo};
            return createKindsIntent(context, kinds, kindName, projectLat, projectLon);
        }

        /**
         * Sets no bShowMapView, so it defaults to false and results are enriched with web POI
         * details.
         */
        public static Intent createKindsIntent(Context context, BD_NDB_KIND_INFO[] kindInfos, String kindName, int projectLat, int projectLon) {
            Intent intent = new Intent(context, UIInfoSearchKindResult.class);
            intent.putExtra("bQuickSelect", false);
            intent.putExtra("kindInfos", kindInfos);
            intent.putExtra("kind_name", kindName);
            intent.putExtra("mProjectLat", projectLat);
            intent.putExtra("mProjectLon", projectLon);
            return intent;
        }

        /**
         * True when the parking manager or the gas station manager shows a map for this kind name.
         */
        public static boolean hasMapData(Context context, String kindName) {
            boolean hasParkingData = ParkingRealTimeManager.getInstance().isShowParkingMap(context, kindName);
            boolean hasGasStationData = GasStationRealTimeManager.getInstance().isShowGasStationMap(context, kindName);
            return hasParkingData || hasGasStationData;
        }

    }
}
