/*
 * Runs a four-step station search screen. The user picks a departure station, an arrival station,
 * a day and a time band, each in its own list group, and the last pick runs a route query and
 * hands the results to the route list screen. onEnter loads the stations of category 1105 from the
 * native bus engine, sorts them by distance from the current position and fills the lists. Each
 * list's item click stores its choice in a field and calls setActiveGroupId to show the next
 * group. Back buttons and the back key step to the previous group, and home buttons leave for the
 * home layout.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.Coordinate;
import com.tortafen.jni.OnlyExpressPathInfo;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class UIHSRSearch extends UIControl {

    private CompositeButton mBtnDepartureHome;
    private CompositeButton mBtnDepartureBack;

    private CompositeButton mBtnArriveHome;
    private CompositeButton mBtnArriveBack;

    private CompositeButton mBtnDateHome;
    private CompositeButton mBtnDateBack;

    private CompositeButton mBtnTimeHome;
    private CompositeButton mBtnTimeBack;

    private ListBox mListDeparture;
    private ListBox mListArrive;
    private ListBox mListDate;
    private ListBox mListTime;

    private ViewGroup mGroupHSRDeparture;
    private ViewGroup mGroupHSRArrive;
    private ViewGroup mGroupHSRDate;
    private ViewGroup mGroupHSRTime;

    /**
     * Choices gathered across the steps: the POIID tags of the chosen departure and arrival items,
     * the day flag from the date list, and the zero-based row of the time list (0 to 3). Nothing
     * here resets them, so they keep their last values between entries.
     */
    private int mDepartPOIID;
    private int mArrivePOIID;
    private int mDate;
    private int mSelTime;

    /**
     * Backing lists for the four ListBoxes, rebuilt in onEnter and, for arrivals, again in
     * refreshArriveList.
     */
    private ArrayList<ListItem> mArrayDeparture;
    private ArrayList<ListItem> mArrayArrive;
    private ArrayList<ListItem> mArrayDate;
    private ArrayList<ListItem> mArrayTime;
    /**
     * Layout id of the visible group, or -1 until setActiveGroupId is first called; onEnter
     * reapplies it so the screen reopens on the same step.
     */
    private int activeGroupId = -1;

    /**
     * Station records from the last onEnter, sorted nearest first, with i_value holding the count
     * reported by the engine.
     */
    private POIInfoEx[] PIE;
    private int i_value;

    @Override
    protected void loadSubViews() {

    }

    @Override
    protected void unloadSubViews() {

    }

    /**
     * Looks up the buttons, groups and lists in the inflated view and wires the buttons; each
     * ListBox starts with an empty list until onEnter supplies the real items.
     */
    protected void init() {
        BusNtvEngineManager.getBus();

        mBtnDepartureHome = (CompositeButton) view.findViewById(R.id.departure_btn_home);
        mBtnDepartureBack = (CompositeButton) view.findViewById(R.id.departure_btn_back);
        mBtnArriveHome = (CompositeButton) view.findViewById(R.id.arrive_btn_home);
        mBtnArriveBack = (CompositeButton) view.findViewById(R.id.arrive_btn_back);
        mBtnDateHome = (CompositeButton) view.findViewById(R.id.date_btn_home);
        mBtnDateBack = (CompositeButton) view.findViewById(R.id.date_btn_back);
        mBtnTimeHome = (CompositeButton) view.findViewById(R.id.departure_time_btn_home);
        mBtnTimeBack = (CompositeButton) view.findViewById(R.id.departure_time_btn_back);

        mGroupHSRDeparture = (ViewGroup) view.findViewById(R.id.content_hsr_departure);
        mGroupHSRArrive = (ViewGroup) view.findViewById(R.id.content_hsr_arrive);
        mGroupHSRDate = (ViewGroup) view.findViewById(R.id.content_hsr_date);
        mGroupHSRTime = (ViewGroup) view.findViewById(R.id.content_hsr_departure_time);

        mListDeparture = (ListBox) view.findViewById(R.id.hsr_departure_list);
        mListDeparture.initListData(new ArrayList<ListItem>());
        mListArrive = (ListBox) view.findViewById(R.id.hsr_arrive_list);
        mListArrive.initListData(new ArrayList<ListItem>());
        mListDate = (ListBox) view.findViewById(R.id.hsr_date_list);
        mListDate.initListData(new ArrayList<ListItem>());
        mListTime = (ListBox) view.findViewById(R.id.hsr_departure_time_list);
        mListTime.initListData(new ArrayList<ListItem>());

        // All four home buttons share one listener.
        mBtnDepartureHome.setOnClickListener(onBtnHome);
        mBtnArriveHome.setOnClickListener(onBtnHome);
        mBtnDateHome.setOnClickListener(onBtnHome);
        mBtnTimeHome.setOnClickListener(onBtnHome);

        mBtnDepartureBack.setOnClickListener(onBtnDepartureBack);
        mBtnArriveBack.setOnClickListener(onBtnArriveBack);
        mBtnDateBack.setOnClickListener(onBtnDateBack);
        mBtnTimeBack.setOnClickListener(onBtnTimeBack);
    }

    private View.OnClickListener onBtnHome = new View.OnClickListener() {
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            SceneManager.setUIView(R.layout.home);
        }
    };

    /**
     * Back from the first step leaves this screen for the lines layout; the other back listeners
     * only switch groups inside it.
     */
    private View.OnClickListener onBtnDepartureBack = new View.OnClickListener() {
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            SceneManager.setUIView(R.layout.info_lines);
        }
    };

    private View.OnClickListener onBtnArriveBack = new View.OnClickListener() {
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            setActiveGroupId(R.id.content_hsr_departure);
        }
    };

    private View.OnClickListener onBtnDateBack = new View.OnClickListener() {
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            setActiveGroupId(R.id.content_hsr_arrive);
        }
    };

    private View.OnClickListener onBtnTimeBack = new View.OnClickListener() {
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            setActiveGroupId(R.id.content_hsr_date);
        }
    };

    /**
     * Returns to the departure step; the stored choices and list contents are left as they are.
     */
    @Override
    public void clearCache() {
        setActiveGroupId(R.id.content_hsr_departure);
    }

    public int getActiveGroupId() {
        return activeGroupId;
    }

    /**
     * Stores the id and shows only the matching group, hiding the other three with INVISIBLE so
     * they keep their layout space. An id that matches no case is still stored but changes no
     * visibility.
     */
    public void setActiveGroupId(int viewGroupId) {
        activeGroupId = viewGroupId;

        switch (activeGroupId) {
            case R.id.content_hsr_departure:
                mGroupHSRDeparture.setVisibility(View.VISIBLE);
                mGroupHSRArrive.setVisibility(View.INVISIBLE);
                mGroupHSRDate.setVisibility(View.INVISIBLE);
                mGroupHSRTime.setVisibility(View.INVISIBLE);
                break;

            case R.id.content_hsr_arrive:
                mGroupHSRDeparture.setVisibility(View.INVISIBLE);
                mGroupHSRArrive.setVisibility(View.VISIBLE);
                mGroupHSRDate.setVisibility(View.INVISIBLE);
                mGroupHSRTime.setVisibility(View.INVISIBLE);
                break;

            case R.id.content_hsr_date:
                mGroupHSRDeparture.setVisibility(View.INVISIBLE);
                mGroupHSRArrive.setVisibility(View.INVISIBLE);
                mGroupHSRDate.setVisibility(View.VISIBLE);
                mGroupHSRTime.setVisibility(View.INVISIBLE);
                break;

            case R.id.content_hsr_departure_time:
                mGroupHSRDeparture.setVisibility(View.INVISIBLE);
                mGroupHSRArrive.setVisibility(View.INVISIBLE);
                mGroupHSRDate.setVisibility(View.INVISIBLE);
                mGroupHSRTime.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Each entry reloads the station list from the engine, so a position change since the last
        // entry changes the order.
        final int hBus = BusNtvEngineManager.getBus();
        i_value = BusNtvEngine.GetPOIbyCategory(hBus, 1105);
        PIE = new POIInfoEx[i_value];
        for (int i = 0; i < i_value; i++) {
            PIE[i] = new POIInfoEx();
        }
        // ReadPOIData returns the array used from here on; it takes the count from
        // GetPOIbyCategory, so that call has to come first.
        PIE = BusNtvEngine.ReadPOIData(hBus, i_value);
        // Orders stations by Manhattan distance in integer coordinates from the current position,
        // which is scaled by 1e6 and truncated to match. Example: position 25.0, 121.5 gives
        // 25000000 and 121500000; a station at 25010000, 121480000 scores 10000 + 20000 = 30000
        // and sorts ahead of one scoring 40000. Equal scores return 0, and Arrays.sort on objects
        // is stable, so ties keep the engine's order.
        Comparator<POIInfoEx> comperator = new Comparator<POIInfoEx>() {
            @Override
            public int compare(POIInfoEx object1, POIInfoEx object2) {
                int result = 0;
                Coordinate p1 = BusNtvEngine.GetPOILocation(hBus, object1.POIID, 0);
                Coordinate p2 = BusNtvEngine.GetPOILocation(hBus, object2.POIID, 0);

                int cent_lat = (int) (LocationEngine.currPos.Lat * 1e6);
                int cent_lon = (int) (LocationEngine.currPos.Lon * 1e6);

                int diff1 = Math.abs(p1.Lat - cent_lat) + Math.abs(p1.Lon - cent_lon),
                        diff2 = Math.abs(p2.Lat - cent_lat) + Math.abs(p2.Lon - cent_lon);

                if (diff1 != diff2)
                    result = diff1 > diff2 ? 1 : -1;

                return result;
            }
        };
        Arrays.sort(PIE, comperator);

        mArrayDeparture = new ArrayList<ListItem>();
        // Each item shows the station name and carries its POIID as the tag that the click
        // listener reads back.
        for (int i = 0; i < i_value; i++) {
            ListItem item = new ListItem(PIE[i].POINAME);
            item.setTag(Integer.valueOf(PIE[i].POIID));
            mArrayDeparture.add(item);
        }

        mListDeparture.refreshListData(mArrayDeparture);
        mListDeparture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                NaviKingService.beepValneVelHome();
                ListItem item = (ListItem) arg0.getItemAtPosition(position);
                // Picking a departure rebuilds the arrival list before showing it, so the chosen
                // station is left out of it.
                mDepartPOIID = ((Integer) item.getTag()).intValue();
                refreshArriveList();
                setActiveGroupId(R.id.content_hsr_arrive);
            }

        });
        // Fills the arrival list once on entry, using whatever departure id is stored at that
        // moment.
        refreshArriveList();

        mArrayDate = new ArrayList<ListItem>();
        // date type ids for the engine's day names, paired with the day flags used in the search
        int[] days = {17, 11, 12, 13, 14, 15, 16};
        // Each daysEnum value is a single bit from 1 to 64, paired by index with days; the tag of
        // the clicked row becomes mDate.
        int[] daysEnum = {64, 1, 2, 4, 8, 16, 32};
        for (int i = 0; i < days.length; i++) {
            ListItem item = new ListItem(BusNtvEngine.GetDateTypeName(hBus, (byte) days[i]));
            item.setTag(Integer.valueOf(daysEnum[i]));
            mArrayDate.add(item);
        }

        mListDate.refreshListData(mArrayDate);
        mListDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                NaviKingService.beepValneVelHome();
                ListItem item = (ListItem) arg0.getItemAtPosition(position);
                mDate = ((Integer) item.getTag()).intValue();
                setActiveGroupId(R.id.content_hsr_departure_time);
            }

        });

        // Four fixed time bands. Only the row index is kept, so the order of these adds fixes what
        // mSelTime 0 to 3 means downstream.
        mArrayTime = new ArrayList<ListItem>();
        ListItem item = null;
        item = new ListItem("\u65e9\u4e0a 00:00~12:00");
        mArrayTime.add(item);
        item = new ListItem("\u4e0b\u5348 12:00~18:00");
        mArrayTime.add(item);
        item = new ListItem("\u665a\u9593 18:00~24:00");
        mArrayTime.add(item);
        item = new ListItem("\u67e5\u8a62\u5168\u5929\u73ed\u6b21");
        mArrayTime.add(item);

        mListTime.refreshListData(mArrayTime);
        mListTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                NaviKingService.beepValneVelHome();
                // The time pick is the last step, so it starts the search straight away.
                mSelTime = position;
                doSearch();
            }

        });

        // Restores the step shown before the last exit. On the first entry activeGroupId is -1,
        // and group visibility stays as the layout defines it.
        if (activeGroupId != -1) {
            setActiveGroupId(activeGroupId);
        }
    }

    @Override
    protected void onExit() {
        super.onExit();
    }

    /**
     * Queries the engine for paths between the two stored stations on the stored day, then
     * configures the route list and route info controllers before switching to the route list
     * layout. The time band is not part of the engine query; it is only passed to the route list.
     */
    private void doSearch() {
        final int hBus = BusNtvEngineManager.getBus();
        int i_value = BusNtvEngine.GetExpressPathCount(hBus, (short) 1105, mDepartPOIID, mArrivePOIID, 0, mDate);
        // ReadExpressPathData takes the count from GetExpressPathCount, so the count call has to
        // come first.
        OnlyExpressPathInfo[] OEPI = BusNtvEngine.ReadExpressPathData(hBus, i_value);

        UIRouteList reouteListControl = (UIRouteList) SceneManager.getController(R.layout.info_route_list);
        reouteListControl.clearCache();
        reouteListControl.setRouteInfo(OEPI, i_value, 1105);
        reouteListControl.setmStartStationPOIID(mDepartPOIID);
        reouteListControl.setmEndStationPOIID(mArrivePOIID);
        reouteListControl.setDepartureTime(mSelTime);

        // The route info controller gets the same station ids and the day flag now, before it is
        // ever shown.
        UIRouteInfoFixed uiri = (UIRouteInfoFixed) SceneManager.getController(R.layout.info_route_info_fixed);
        uiri.setStartStationSort(mDepartPOIID);
        uiri.setEndStationSort(mArrivePOIID);
        uiri.setDepartureDay(mDate);

        SceneManager.setUIView(R.layout.info_route_list);
    }

    /**
     * Rebuilds the arrival list from a fresh, distance-sorted engine query, leaving out the
     * station whose POIID equals mDepartPOIID. The item listener is set again on each call.
     */
    private void refreshArriveList() {
        final int hBus = BusNtvEngineManager.getBus();
        int i_value = BusNtvEngine.GetPOIbyCategory(hBus, 1105);
        POIInfoEx[] PIE = BusNtvEngine.ReadPOIData(hBus, i_value);
        Comparator<POIInfoEx> comperator = new Comparator<POIInfoEx>() {
            @Override
            public int compare(POIInfoEx object1, POIInfoEx object2) {
                int result = 0;
                Coordinate p1 = BusNtvEngine.GetPOILocation(hBus, object1.POIID, 0);
                Coordinate p2 = BusNtvEngine.GetPOILocation(hBus, object2.POIID, 0);

                int cent_lat = (int) (LocationEngine.currPos.Lat * 1e6);
                int cent_lon = (int) (LocationEngine.currPos.Lon * 1e6);

                int diff1 = Math.abs(p1.Lat - cent_lat) + Math.abs(p1.Lon - cent_lon),
                        diff2 = Math.abs(p2.Lat - cent_lat) + Math.abs(p2.Lon - cent_lon);

                if (diff1 != diff2)
                    result = diff1 > diff2 ? 1 : -1;

                return result;
            }
        };
        Arrays.sort(PIE, comperator);

        mArrayArrive = new ArrayList<ListItem>();
        for (int i = 0; i < i_value; i++) {
            // Skips the departure station so one station cannot be both ends; before any departure
            // is picked, mDepartPOIID keeps its default and may match nothing.
            if (PIE[i].POIID == mDepartPOIID)
                continue;

            ListItem item = new ListItem(PIE[i].POINAME);
            item.setTag(Integer.valueOf(PIE[i].POIID));
            mArrayArrive.add(item);
        }

        mListArrive.refreshListData(mArrayArrive);
        mListArrive.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                NaviKingService.beepValneVelHome();
                ListItem item = (ListItem) arg0.getItemAtPosition(position);
                // Picking an arrival moves on to the day step.
                mArrivePOIID = ((Integer) item.getTag()).intValue();
                setActiveGroupId(R.id.content_hsr_date);
            }

        });
    }

    /**
     * The back key is always consumed here, even when no back button qualifies; other keys go to
     * the superclass.
     */
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        boolean bReturn = false;

        Log.i("NaviKing", this.toString() + ".onKeyPressed(), " + "keyCode = " + keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                bReturn = true;

                // Each back button is tried in turn (departure, date, time, then arrival), and
                // only the first that is shown and enabled has its listener run. isShown is false
                // when the view or any ancestor is not visible, so hiding groups through
                // setActiveGroupId can decide which branch runs.
                if (mBtnDepartureBack.isShown() && !mBtnDepartureBack.isDisabled()) {
                    View.OnClickListener ClickListener = mBtnDepartureBack.getOnClickListener();

                    // The listener is read back from the button and called directly, so the key
                    // does the same as a tap, beep included.
                    if (ClickListener != null) {
                        ClickListener.onClick(mBtnDepartureBack);
                    }
                } else if (mBtnDateBack.isShown() && !mBtnDateBack.isDisabled()) {
                    View.OnClickListener ClickListener = mBtnDateBack.getOnClickListener();

                    if (ClickListener != null) {
                        ClickListener.onClick(mBtnDateBack);
                    }
                } else if (mBtnTimeBack.isShown() && !mBtnTimeBack.isDisabled()) {
                    View.OnClickListener ClickListener = mBtnTimeBack.getOnClickListener();

                    if (ClickListener != null) {
                        ClickListener.onClick(mBtnTimeBack);
                    }
                } else if (mBtnArriveBack.isShown() && !mBtnArriveBack.isDisabled()) {
                    View.OnClickListener ClickListener = mBtnArriveBack.getOnClickListener();

                    if (ClickListener != null) {
                        ClickListener.onClick(mBtnArriveBack);
                    }
                }

                break;

            default:
                bReturn = super.onKeyPressed(keyCode, event);
                break;
        }

        return bReturn;
    }
}
