/*
 * Builds a nearest-first list of airports around the current position from the native bus data
 * file, and opens the POI detail screen for the chosen one. init loads the airplane bitmap, builds
 * a POIInfo template and binds mArray to the list widget once. onEnter rebuilds the list only
 * while the needRefresh flag is set, then hides the list and counter if nothing was found. Each
 * query opens its own native engine handle and releases it before returning. mAirportList and
 * mSelIndex are shared between the click handler and getPOIInfoEx/getAirportShortName, so those
 * getters reflect the latest refresh and the last clicked row.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.Coordinate;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class UIAirportList extends UIControl
{
    private static final String TAG = "UIAirportList";

    private ListBox mList;
    private TextView mIndexCount;
    private ArrayList<ListItem> mArray;
    private POIInfo mPOIInfo;
    private Bitmap mAirplaneBmp;
    private int mSelIndex;
    private POIInfoEx[] mAirportList;
    private KwnBranch mKwnBranchData;
    private boolean needRefresh;

    @Override
    protected void init()
    {
        Log.v(TAG, " init() ");
        // Starts true so the first onEnter builds the list; afterwards only needRefresh() re-arms
        // it.
        needRefresh = true;

        new CategoryMappingHelper();
        String CATEID_AIR = "0806";
        mAirplaneBmp = KwnEngine.getEngineBmp(CATEID_AIR);
        Log.v(TAG, " CATEID_AIR 碼 = " + CATEID_AIR);
        // The instance initializer reads mAirplaneBmp, so the bitmap must be loaded before this
        // object is built; the same template goes to UIPOIInfo with every selected airport.
        mPOIInfo = new POIInfo() {
            {
                poiType = 3;
                poiDetailInfoType = 4;
                returnType = 3 ;
                poiTitle=activity.getString(R.string.airport_type);
                poiIcon = mAirplaneBmp;
            }
        };

        mIndexCount = (TextView) view.findViewById(R.id.airport_list_index_count);

        mList = (ListBox) view.findViewById(R.id.airport_list);
        mArray = new ArrayList<ListItem>();
        // mArray is the single list that refreshList clears and refills, so the widget is bound to
        // it only here.
        mList.initListData(mArray);

        CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                NaviKingService.beepValneVelHome();
                SceneManager.setUIView(R.layout.home);
            }
        });
        CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                NaviKingService.beepValneVelHome();
                SceneManager.setUIView(R.layout.info_main);
            }
        });
        //Set OnItemClickListener
        mList.setOnItemClickListener(onSelectAirport);
    }

    @Override
    protected void loadSubViews()
    {
    }

    @Override
    protected void onEnter()
    {
        super.onEnter();
        // When the flag is clear, the previous results are reused even if the position has moved
        // since.
        if (needRefresh)
        {
            refreshList();
            needRefresh = false;
        }

        // mArray stays empty when refreshList returned early (engine failure or zero airports), so
        // both views are hidden.
        if (mArray.size() > 0)
        {
            mIndexCount.setVisibility(View.VISIBLE);
            mList.setVisibility(View.VISIBLE);
        }
        else
        {
            mIndexCount.setVisibility(View.INVISIBLE);
            mList.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onExit()
    {
        super.onExit();
    }

    @Override
    protected void unloadSubViews()
    {
    }

    private void refreshList()
    {
        int myLat;
        int myLon;

        // Cleared first so an early return below leaves an empty list rather than stale rows.
        mArray.clear();

        // Degrees are scaled to integer micro-degrees for the native engine, e.g. 25.0339 becomes
        // 25033900; the cast truncates.
        myLat = (int) (LocationEngine.currPos.Lat * 1E06);
        myLon = (int) (LocationEngine.currPos.Lon * 1E06);

        // A handle of 0 means the engine failed to open; any nonzero handle is released with
        // DestroyBusEngine before the method returns.
        int hBus = BusNtvEngine.NewBusEngine(DataDirectoryHelper.GetNaviKingDataPath() + "BUS.BIN");

        if (hBus == 0)
        {
            Log.e("AirportList", "Bus engine init error!");
            return;
        }

        // The returned count sizes the ReadPOIData call below and bounds the formatting loop.
        int airportCount = BusNtvEngine.GetPOIbyCategoryLocationBound(hBus, 1106,
                myLat, myLon, 1000000);

        if (airportCount == 0)
        {
            Log.e("AirportList", "No airports found!");
            BusNtvEngine.DestroyBusEngine(hBus);
            return;
        }

        mAirportList = BusNtvEngine.ReadPOIData(hBus, airportCount);

        // Sorted ascending by ref_distance so the nearest airport is first; the row position in
        // the widget then equals the index into mAirportList, which onSelectAirport relies on.
        Arrays.sort(mAirportList, new Comparator<POIInfoEx>()
        {
            @Override
            public int compare(POIInfoEx object1, POIInfoEx object2)
            {
                return (object1.ref_distance - object2.ref_distance);
            }
        });

        for (int i = 0; i < airportCount; i++)
        {
            // A new NumberFormat per row because the fraction digits depend on each distance; it
            // uses the default locale.
            NumberFormat nf = NumberFormat.getInstance();

            // ref_distance is divided by 1000 for the km label, e.g. 123456 shows as 123.5 with
            // one decimal, while 8420 shows as 8.42 with two; exactly 100000 already takes one
            // decimal (100.0).
            if (mAirportList[i].ref_distance >= 100000)
            {
                nf.setMaximumFractionDigits(1);
                nf.setMinimumFractionDigits(1);
            }
            else
            {
                nf.setMaximumFractionDigits(2);
                nf.setMinimumFractionDigits(2);
            }

            double distance = mAirportList[i].ref_distance / 1000.0;
            String strDist = nf.format(distance);
            // The server ID must be fetched while the handle is open; the click handler later uses
            // it as the branch ubcode.
            mAirportList[i].serverPOIId=BusNtvEngine.GetServerPOIID(hBus,mAirportList[i].POIID);
            mArray.add(new ListItem(mAirplaneBmp, mAirportList[i].POINAME,
                    mAirportList[i].CITYNAME + "," + mAirportList[i].TOWNNAME,
                    strDist, "公里"));
        }

        BusNtvEngine.DestroyBusEngine(hBus);

        mList.refreshListData(mArray);
    }

    /**
     * Only marks the list stale; the rebuild happens on the next onEnter.
     */
    public void needRefresh()
    {
        this.needRefresh = true;
    }

    private AdapterView.OnItemClickListener onSelectAirport = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            NaviKingService.beepValneVelHome();

            // Kept so getPOIInfoEx and getAirportShortName return this same airport after the
            // detail screen opens.
            mSelIndex = position;

            UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
            POIInfoEx poiInfoEx = mAirportList[mSelIndex];

            // A fresh branch per click; only the name, ubcode and coordinates come from the
            // airport, and the other fields are blanked.
            mKwnBranchData = new KwnBranch();

            mKwnBranchData.name = poiInfoEx.POINAME;
            mKwnBranchData.address = "";
            mKwnBranchData.phone = "";
            mKwnBranchData.category = 0;
            mKwnBranchData.ubcode = String.valueOf(poiInfoEx.serverPOIId);

            // Search for Coordinate!
            int hBus = BusNtvEngine.NewBusEngine(DataDirectoryHelper.
                    GetNaviKingDataPath() + "BUS.BIN");

            // On engine failure the click only logs and the screen stays put without navigating.
            if (hBus == 0)
            {
                Log.e("AirportList", "Bus engine init error!");
            }
            else
            {
                // When the engine has no location, the coordinates fall back to 0,0 instead of
                // stopping.
                Coordinate loc = BusNtvEngine.GetPOILocation(hBus, poiInfoEx.POIID, 1106);
                if (loc != null)
                {

                    mKwnBranchData.longitude = loc.Lon;
                    mKwnBranchData.latitude = loc.Lat;

                    Log.v(TAG, "longitude = " + mKwnBranchData.longitude);
                    Log.v(TAG, "longitude = " + mKwnBranchData.latitude);
                }
                else
                {
                    mKwnBranchData.longitude = 0;
                    mKwnBranchData.latitude = 0;
                }

                BusNtvEngine.DestroyBusEngine(hBus);

                // The data is handed over before switching views so the detail screen has it when
                // shown.
                mPOIInfoControl.setKwnBranchData(mKwnBranchData, mPOIInfo);
                SceneManager.setUIView(R.layout.info_poi_info);
            }
        }
    };

    public POIInfoEx getPOIInfoEx()
    {
        // mSelIndex is 0 until a row is clicked, so this returns the first entry of the latest
        // refresh in that case.
        return mAirportList[mSelIndex];
    }

    public String getAirportShortName()
    {
        // Return first 2 chars of the airport's city name
        return mAirportList[mSelIndex].CITYNAME.substring(0, 2);
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event)
    {
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
        boolean ret;

        // The Back key reuses the back button's own listener, so it acts like a tap, but only when
        // that button is shown and enabled; the key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

            if (btnBack.isShown() && !btnBack.isDisabled())
            {
                View.OnClickListener ClickListener = btnBack.getOnClickListener();

                if (ClickListener != null)
                {
                    ClickListener.onClick(btnBack);
                }
            }

            ret = true;
        }
        else
        {
            ret = super.onKeyPressed(keyCode, event);
        }

        return ret;
    }
}
