/*
 * Shows details of one fixed-schedule route. onEnter reads the route's stations from the native
 * engine in forward or return order, reads a timetable for the current day value with fallbacks,
 * and passes both arrays to refreshStoplist, which builds one list row per stop. For categories
 * 1104, 1105 and 1106 it also loads fare info and shows the start and end stations on disabled
 * buttons. The text selector switches between the stop list and fare groups through
 * setActiveGroupId, which shows one content group and its index view. setDepartureDay and
 * Get_Date_Type_Value share mDepartureDay, the value sent to the engine as the schedule day.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.View;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.jni.StationArray;
import com.tortafen.jni.TimeTable;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.widget.ListItem;
import com.tortafen.widget.TextSelector;

import java.util.ArrayList;

public class UIRouteInfoFixed extends UIRouteInfo {

    public static final String TAG = "UIRouteInfoFixed";
    /**
     * Holds a day code 11 to 17 after setDepartureDay, or a day type 0, 1 or 2 after
     * Get_Date_Type_Value; onEnter passes it to the engine cast to a byte.
     */
    protected int mDepartureDay = 0;

    private int mSelectorIndex = 0;

    @Override
    protected void init() {
        // Set before super.init(), so it is already true while the base initialisation runs.
        nophoto = true;
        super.init();
        mSelectorInfo.setTextSelectorEventListener(selectInfo);
    }

    protected TextSelector.TextSelectorEventListener selectInfo = new TextSelector.TextSelectorEventListener() {
        // The stored index is reset in onEnter. Text equal to entry 0 of route_info_fixed shows
        // the stop list and entry 1 shows the fare; any other text leaves the active group as it
        // was.
        public void OnTextContentChanged(int index, CharSequence txtOri, CharSequence txtDest) {
            mSelectorIndex = index;
            String[] arry = activity.getResources().getStringArray(R.array.route_info_fixed);
            if (txtDest.equals(arry[0])) {
                setActiveGroupId(R.id.content_route_info_stoplist);
            } else if (txtDest.equals(arry[1])) {
                setActiveGroupId(R.id.content_route_info_fare);
            }
        }

        public void onTextLeftClick() {
        }

        public void onTextRightClick() {
        }
    };

    @Override
    protected void onEnter() {
        onSuperEnter();
        Log.v(TAG, " Init title ");
        mLabelTitle.setText(mTitleString);
        // Every entry starts the selector at its first entry, whatever was chosen on the previous
        // visit.
        mSelectorIndex = 0;
        mSelectorInfo.setTextContent(mSelectorIndex);

        // Reapplies the group kept from earlier, so group visibility and the index views match it.
        setActiveGroupId(activeGroupId);

        // With useCache set, nothing is read from the engine and the lists from an earlier entry
        // stay on screen.
        if (!useCache) {
            // Fetch Info
            if (mRouteID != 0) {

                int bus = BusNtvEngineManager.getBus();
                // Stop List
                int StationCount = 0;
                if (mStoplistReturnSort != true) {
                    StationCount = BusNtvEngine.GetFStationCount(bus, mRouteID, mCategoryID, 0);
                } else //Return
                {
                    StationCount = BusNtvEngine.GetRStationCount(bus, mRouteID, mCategoryID);
                }
                mStationArray = new StationArray[StationCount];
                mStationArraySize = StationCount;

                // The array allocated just above is replaced by the one the engine returns for
                // StationCount records.
                mStationArray = BusNtvEngine.ReadStationData(bus, StationCount);

                // Time Table
                int TimetableCount = BusNtvEngine.GetTimeScheduleCount(bus, mRouteID, (byte) mDepartureDay, mCategoryID);
                // Fallback example: mDepartureDay 13 finds no schedules, Get_Date_Type_Value(13)
                // changes it to 1 and the count is retried with 1; if that is also zero, day type
                // 0 is tried, but mDepartureDay stays 1.
                if (TimetableCount == 0) {
                    Get_Date_Type_Value(mDepartureDay);
                    TimetableCount = BusNtvEngine.GetTimeScheduleCount(bus, mRouteID, (byte) mDepartureDay, mCategoryID);
                    if (TimetableCount == 0) {
                        TimetableCount = BusNtvEngine.GetTimeScheduleCount(bus, mRouteID, (byte) 0, mCategoryID);
                    }
                }
                TimeTable[] TTE = BusNtvEngine.ReadTimeScheduleData(bus, TimetableCount);

                // Duplicated entries per station: keep every second time
                if (TTE.length > 1 && TTE[0].Time == TTE[1].Time && (StationCount * 2) == TimetableCount) {
                    // Example with 3 stations and 6 times [a,a,b,b,c,c]: the loop copies TTE[0],
                    // TTE[2], TTE[4] into TTE[0..2]. It can run in place because index i*2 is
                    // never below i, so it reads only slots not yet overwritten.
                    for (int i = 0; i < TTE.length / 2; i++)
                        TTE[i].Time = TTE[i * 2].Time;
                }

                // refreshStoplist reads TTE[i] for each station, so TTE must hold at least
                // StationCount entries.
                refreshStoplist(StationCount, mStationArray, TTE);
            }
            // Init Price Info
            if (mCategoryID == 1104 || mCategoryID == 1105 || mCategoryID == 1106) {
                // For these categories both stations are set from mStartStationSort and
                // mEndStationSort and cannot be changed; all other categories get enabled buttons.
                updateFareInfo();
                String strStationName = "";
                // The sort value is reduced by one before being used as an index in the name
                // lookup.
                int iStationIndex = GetPOISortByPOIID(mStartStationSort) - 1;
                strStationName = GetPOINameByIndex(iStationIndex);
                setBtnStartStationLabel(strStationName);
                setBtnStartStationEnabled(false);
                iStationIndex = GetPOISortByPOIID(mEndStationSort) - 1;
                strStationName = GetPOINameByIndex(iStationIndex);
                setBtnEndStationLabel(strStationName);
                setBtnEndStationEnabled(false);
            } else {
                setBtnStartStationEnabled(true);
                setBtnEndStationEnabled(true);
            }
        }
    }

    @Override
    protected void onExit() {
        onSuperExit();
    }

    /**
     * Builds one row per station with the category icon, the stop's POI name and its time as
     * HH:MM, then replaces the list. SA and TTE must both hold at least StationCount entries.
     */
    protected void refreshStoplist(int StationCount, StationArray[] SA, TimeTable[] TTE) {
        int bus = BusNtvEngineManager.getBus();
        ArrayList<ListItem> stopsArray = new ArrayList<ListItem>();

        int ROAD_TYPE_ICO_ON = 0;

        // Categories outside 1101 to 1107 keep icon 0.
        switch (mCategoryID) {
            case 1101:
                ROAD_TYPE_ICO_ON = R.drawable.icon_small_stops_off;
                break;
            case 1102:
                ROAD_TYPE_ICO_ON = R.drawable.icon_small_mrttp_off;
                break;
            case 1103:
                ROAD_TYPE_ICO_ON = R.drawable.icon_small_highwaybus_off;
                break;
            case 1104:
                ROAD_TYPE_ICO_ON = R.drawable.icon_small_railwaytw_off;
                break;
            case 1105:
                ROAD_TYPE_ICO_ON = R.drawable.icon_small_highspeedrail_off;
                break;
            case 1106:
                ROAD_TYPE_ICO_ON = R.drawable.icon_small_airline_off;
                break;
            case 1107:
                ROAD_TYPE_ICO_ON = R.drawable.icon_small_liner_off;
                break;
            default:
                break;
        }

        for (int i = 0; i < StationCount; i++) {
            // read POI data
            int inxPOI = 0;
            POIInfoEx[] PIE4;
            if (mStoplistReturnSort != true) {
                inxPOI = BusNtvEngine.GetPOIbyID(bus, SA[i].StationID);
                PIE4 = BusNtvEngine.ReadPOIData(bus, inxPOI);
            } else //Return
            {
                // Return order reads stations from the end: with 5 stations, i = 0 reads SA[4].
                // Times are still taken as TTE[i] in forward order.
                inxPOI = BusNtvEngine.GetPOIbyID(bus, SA[StationCount - 1 - i].StationID);
                PIE4 = BusNtvEngine.ReadPOIData(bus, inxPOI);
            }

            // Time is split into hours and minutes, e.g. 545 gives hour 9 and min 5, shown as
            // "09:05".
            int hour = TTE[i].Time / 60;
            int min = TTE[i].Time - (hour * 60);

            String inxStopName = PIE4[0].POINAME;
            String inxStopTime = getTimeString(hour, min);

            ListItem item = new ListItem(ROAD_TYPE_ICO_ON, ROAD_TYPE_ICO_ON, inxStopName, inxStopTime);
            // The tag carries the stop's POI id for use when a row is clicked.
            item.setTag(PIE4[0].POIID);
            stopsArray.add(item);

        }
        mListStoplist.refreshListData(stopsArray);
        mListStoplist.setOnItemClickListener(onItemSelected);
        if (mStartStationSort == 0 && mEndStationSort == 0) {
        }
    }

    /**
     * Turns a day code into a schedule day type: 11 to 15 give 1, 16 and 17 give 2, anything else
     * gives 0. Calling it on a value already converted gives 0, e.g. 1 becomes 0.
     */
    public void Get_Date_Type_Value(int dateType) {
        switch (dateType) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15: {
                mDepartureDay = 1;
                break;
            }
            case 16:
            case 17: {
                mDepartureDay = 2;
                break;
            }
            default: {
                mDepartureDay = 0;
                break;
            }
        }
    }

    /**
     * Maps single-bit flags to day codes. 1, 2, 4, 8, 16, 32 and 64 give 11 to 17. Any other
     * value, including 0 or combined bits, leaves mDepartureDay unchanged.
     */
    public void setDepartureDay(int Departure) {
        switch (Departure) {
            case 1: {
                mDepartureDay = 11;
                break;
            }
            case 2: {
                mDepartureDay = 12;
                break;
            }
            case 4: {
                mDepartureDay = 13;
                break;
            }
            case 8: {
                mDepartureDay = 14;
                break;
            }
            case 16: {
                mDepartureDay = 15;
                break;
            }
            case 32: {
                mDepartureDay = 16;
                break;
            }
            case 64: {
                mDepartureDay = 17;
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void setActiveGroupId(int resId) {
        // Exactly one of the four content groups is made visible and the rest INVISIBLE, which
        // keeps their layout space. An id outside the four cases only updates activeGroupId.
        activeGroupId = resId;

        // Mirror Active Group ID to Content Index
        View timetableIndex1 = (View) view.findViewById(R.id.timetable_index_count);
        View fixedStopsIndex1 = (View) view.findViewById(R.id.fixed_stoplist_index_count);
        View photoIndex1 = (View) view.findViewById(R.id.photos_index_count);
        switch (activeGroupId) {
            case R.id.content_route_info_timetable:
                mGroupStoplist.setVisibility(View.INVISIBLE);
                mGroupTimetable.setVisibility(View.VISIBLE);
                mGroupFare.setVisibility(View.INVISIBLE);
                mGroupPhoto.setVisibility(View.INVISIBLE);
                if (timetableIndex1 != null)
                    timetableIndex1.setVisibility(View.VISIBLE);
                if (fixedStopsIndex1 != null)
                    fixedStopsIndex1.setVisibility(View.INVISIBLE);
                if (photoIndex1 != null)
                    photoIndex1.setVisibility(View.INVISIBLE);
                break;
            case R.id.content_route_info_stoplist:
                mGroupStoplist.setVisibility(View.VISIBLE);
                mGroupTimetable.setVisibility(View.INVISIBLE);
                mGroupFare.setVisibility(View.INVISIBLE);
                mGroupPhoto.setVisibility(View.INVISIBLE);
                if (timetableIndex1 != null)
                    timetableIndex1.setVisibility(View.INVISIBLE);
                if (fixedStopsIndex1 != null)
                    fixedStopsIndex1.setVisibility(View.VISIBLE);
                if (photoIndex1 != null)
                    photoIndex1.setVisibility(View.INVISIBLE);
                break;
            case R.id.content_route_info_fare:
                mGroupStoplist.setVisibility(View.INVISIBLE);
                mGroupTimetable.setVisibility(View.INVISIBLE);
                mGroupFare.setVisibility(View.VISIBLE);
                mGroupPhoto.setVisibility(View.INVISIBLE);
                if (timetableIndex1 != null)
                    timetableIndex1.setVisibility(View.INVISIBLE);
                if (fixedStopsIndex1 != null)
                    fixedStopsIndex1.setVisibility(View.INVISIBLE);
                if (photoIndex1 != null)
                    photoIndex1.setVisibility(View.INVISIBLE);
                break;
            case R.id.content_route_info_photo:
                mGroupStoplist.setVisibility(View.INVISIBLE);
                mGroupTimetable.setVisibility(View.INVISIBLE);
                mGroupFare.setVisibility(View.INVISIBLE);
                mGroupPhoto.setVisibility(View.VISIBLE);
                if (timetableIndex1 != null)
                    timetableIndex1.setVisibility(View.INVISIBLE);
                if (fixedStopsIndex1 != null)
                    fixedStopsIndex1.setVisibility(View.INVISIBLE);
                if (photoIndex1 != null)
                    photoIndex1.setVisibility(View.VISIBLE);
                break;
        }
    }
}
