/*
 * Shows the recently visited POIs stored through HistoryListDBAdapter as a list, and opens a
 * detail page for a tapped entry. init wires the buttons and the list click. Unless needRefresh is
 * false, onEnter checks the database on the UI thread, builds list items in fillHistoryList on a
 * worker thread, then hands them to the UI thread to display. rowIndexArray and poiDataArray are
 * parallel lists indexed by list position, and mBackup holds the items built off the UI thread. A
 * tap clears needRefresh so returning from the details keeps the list; refreshList and the
 * delete-all confirmation set it again.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIData;
import com.tortafen.model.POIInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.HistoryListDBAdapter;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

/**
 * Display a list of POI which are recently visited by user.
 */
public class UIHistoryList extends UIControl {

    // 用來記錄Log用的tag
    private static final String TAG = "UIHistoryList";
    // 紀錄選單
    private ListBox mHistoryList;
    /* 保存足跡清單用的Adapter */
    private HistoryListDBAdapter mAdapter;
    /* 當前選項index */
    private int mSelIndex = 0;

    /* Array list保存POI Data資料表中的資料 */
    private ArrayList<Long> rowIndexArray;
    /**
     * Holds each entry's POIData at the same index as its row id in rowIndexArray; the click
     * handler reads both with the tapped position, so the two lists must grow and be cleared
     * together.
     */
    private ArrayList<POIData> poiDataArray;
    private ArrayList<ListItem> mHistoryListArray;
    /**
     * Items built by fillHistoryList on the worker thread; only the UI-thread runnable in onEnter
     * copies them into mHistoryListArray, the list the ListBox is given.
     */
    private ArrayList<ListItem> mBackup;

    private TextView textIndexCount;
    /**
     * When false, onEnter returns before touching the views, so the previous list and selection
     * stay as they were; it starts true so the first entry loads.
     */
    private boolean needRefresh = true;

    private CompositeButton btnHome;
    private CompositeButton btnBack;
    /**
     * May be null when the layout has no such button, so each use below checks it first.
     */
    private CompositeButton btnDelAll;    


    @Override
    protected void init() {

        Log.v(TAG, "init()");
        rowIndexArray = new ArrayList<Long>();
        poiDataArray = new ArrayList<POIData>();

        mHistoryListArray = new ArrayList<ListItem>();
        mBackup = new ArrayList<ListItem>();

        mAdapter = new HistoryListDBAdapter(activity);
        needRefresh = true;

        textIndexCount = (TextView) view.findViewById(R.id.info_history_list_index_count);

        btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        btnDelAll = (CompositeButton) view.findViewById(R.id.btn_delete_all);

        mHistoryList = (ListBox) view.findViewById(R.id.info_history_list);

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	NaviKingService.beepValneVelHome();
            	SceneManager.setUIView(R.layout.home);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	NaviKingService.beepValneVelHome();
            	SceneManager.setUIView(R.layout.info_main);
            }
        });
        if (btnDelAll != null)
            btnDelAll.setOnClickListener(onClickDelAll);

        // Starts with an empty list; onEnter later replaces the data through refreshListData.
        mHistoryList.initListData(new ArrayList<ListItem>());
        mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	
            	NaviKingService.beepValneVelHome();

                // Ignore a click past the last history entry.
                if (position != poiDataArray.size()) {
                    // Keep the current list when coming back from the detail page
                    needRefresh = false;

                    // mSelIndex must be set before the POIInfo below is built, because its
                    // initializer reads poiDataArray at mSelIndex; it is also the selection
                    // restored by onEnter.
                    mSelIndex = position;
                    /* 取得POI資訊頁面的控制器 */
                    UIPOIInfo ctrl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);

                    // 取得共用POIDetailList需要的參數
                    POIData poiData = poiDataArray.get(position);

                    // An anonymous subclass whose instance initializer copies the title, type,
                    // detail type, photo path and category from the selected entry; a detail type
                    // of 6 is passed on as 0, and returnType is always 0 here.
                    POIInfo poiInfo = new POIInfo() {
                        {
                            Log.v(TAG, "POIInfo poiInfo = new POIInfo()");

                            this.poiTitle = activity.getResources().getString(R.string.info_history_title);
                            this.poiType = poiDataArray.get(mSelIndex).basicOption;
                            this.poiDetailInfoType = poiDataArray.get(mSelIndex).extraOption;

                            // 特定需求需要做些改變
                            if (poiDetailInfoType == 6)
                                poiDetailInfoType = 0;

                            this.gpsPhotoPath = poiDataArray.get(mSelIndex).poiPhotoPath;
                            this.subBranch = poiDataArray.get(mSelIndex).categoryName;
                            this.returnType = 0;
                        }
                    };
                    
                    // An entry whose resource image id is not -1 is drawn from app resources;
                    // otherwise its icon comes from the engine by poiImageName.
                    if (poiData.poiImageId != -1)
                    	poiInfo.poiIcon = NaviKingUtils.readBitmap(activity.getResources(), poiData.poiImageId);
                    else                    	
                    	poiInfo.poiIcon = KwnEngine.getEngineBmp(poiDataArray.get(mSelIndex).poiImageName);
                    
                    ctrl.setPOIInfo(poiInfo);
                    // Passes the database row id taken from the same position, so the detail page
                    // gets both the data and its row.
                    ctrl.setPOIDataAndIndex(poiData, rowIndexArray.get(position));

                    SceneManager.setUIView(R.layout.info_poi_info);
                }
            }
        });

    }

    @Override
    protected void loadSubViews() {
    }

    @Override
    protected void onEnter() {
        super.onEnter();


        // A list tap sets this false, so coming back from the detail page leaves the list, its
        // visibility and its selection untouched.
        if (!needRefresh)
        	return;  

        // Hide the list until it has been filled
        mHistoryList.setVisibility(View.INVISIBLE);
        textIndexCount.setVisibility(View.INVISIBLE);
        if (btnDelAll != null)
            btnDelAll.setVisibility(View.INVISIBLE);

        String title = activity.getResources().getString(R.string.info_history_title);
        String msg = activity.getResources().getString(R.string.info_kw_querying_msg);

        // Checked synchronously: with no rows, no progress dialog or worker thread is started and
        // the list stays hidden.
        if(isHistoryEmpty()) {
        	showNoHistoryData();
        	   
        } else {  

	        // Shown before the thread starts and dismissed in both branches of the UI-thread
	        // runnable, so it closes whether or not any item was built.
	        final ProgressDialog dialog = ProgressDialog.show(activity, title,msg);
	        new Thread(new Runnable() {
	
	            @Override
	            public void run() {
	
	                // The database reads and bitmap loading in fillHistoryList run here, off the
	                // UI thread.
	                if (needRefresh)
	                    fillHistoryList();
	
	                activity.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	
	                        /* Fill list into our parent view */
	                        mHistoryListArray.clear();
	
	                        // The ListBox data is replaced only here, on the UI thread, from the
	                        // items the worker left in mBackup.
	                        mHistoryListArray.addAll(mBackup);
	
	                        if (mHistoryListArray.size() > 0) {
	                            mHistoryList.refreshListData(mHistoryListArray);
	                            // Restores the last tapped position; resetSelection sets it back
	                            // to 0.
	                            mHistoryList.setSelection(mSelIndex);
	
	                            mHistoryList.setVisibility(View.VISIBLE);
	                            textIndexCount.setVisibility(View.VISIBLE);
	                            view.findViewById(R.id.info_history_list_nodata_suggest).setVisibility(View.INVISIBLE);
	
	                            if (btnDelAll != null)
	                                btnDelAll.setVisibility(View.VISIBLE);
	
	                        } else {
	                        	// Reached when rows existed at the empty check but fillHistoryList
	                        	// produced no items.
	                        	showNoHistoryData();
	                        }
	
	                        dialog.dismiss();
	                    }
	                });
	            }
	        }).start();
	      }


    }
    
    
    /**
     * Shows the no-data hint and hides the count and the delete button; it leaves the list's own
     * visibility as the caller set it.
     */
    private void showNoHistoryData() {
    	textIndexCount.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.info_history_list_nodata_suggest).setVisibility(View.VISIBLE);

        if (btnDelAll != null)
            btnDelAll.setVisibility(View.INVISIBLE);
    	
    }

    @Override
    protected void onExit() {
        super.onExit();
    }

    @Override
    protected void unloadSubViews() {
    }
    
    /**
     * Opens the adapter only long enough to count all entries, then closes both the cursor and the
     * adapter; true means zero rows.
     */
    private boolean isHistoryEmpty() {
    	boolean isEmpty = true;
    	
        Cursor cursor = mAdapter.open().getAllEntries();
        int count = cursor.getCount();
        cursor.close();
        mAdapter.close();
        
        if(count != 0)
        	isEmpty = false;
        
        return isEmpty;
    }

    /**
     * Rebuilds rowIndexArray, poiDataArray and mBackup from scratch. One pass over the cursor
     * collects each row's _id and its POIData, and the category check then gets both lists. A
     * second pass over poiDataArray turns each entry into a ListItem. Runs on the worker thread
     * started in onEnter.
     */
    private void fillHistoryList() {
        Log.v(TAG, "fillHistoryList()");
        rowIndexArray.clear();
        poiDataArray.clear();
        mBackup.clear();
        
        Cursor cursor = mAdapter.open().getAllEntries();
        activity.startManagingCursor(cursor);

        /* 加資料入array */
        if (cursor.moveToFirst()) {
            do {
                // getColumnIndexOrThrow throws if the cursor has no _id column.
                long rowIndex = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                POIData poiData = mAdapter.getPOIData(rowIndex);

                rowIndexArray.add(rowIndex);
                poiDataArray.add(poiData);
            } while (cursor.moveToNext());
        }
        
        
        /* Check data's category with the latest database */
        CategoryMappingHelper.CheckUpdateCatogoryIcon(mAdapter, rowIndexArray, poiDataArray);

        // Moving to the first row again only gates the loop on the cursor having rows; the loop
        // itself walks poiDataArray, not the cursor.
        if (cursor.moveToFirst()) {
            for (POIData poiData : poiDataArray) {
            	
            	String dist;
            	String unit;
            	
            	// When both coordinates are 0, or the region is just a comma, the entry shows the
            	// unknown-distance text with an empty unit; otherwise getDistByXY builds the
            	// distance text from lon and lat.
            	if ((poiData.lon == 0 && poiData.lat  == 0 ) || poiData.region.equals(",")){
            		dist = activity.getString(R.string.info_history_unknown);
            		unit = "";
            	}
            	else{
            		dist = KwnEngine.getDistByXY(poiData.lon, poiData.lat, 2);
            		unit = "公里";            		
            	}                	
            	
            	ListItem item;
            	
                // A non-empty engine image name takes priority; otherwise the icon resource comes
                // from getImageId using basicOption and bufferIndex.
                if (poiData.poiImageName != null && poiData.poiImageName.length() > 0)
                    item = new ListItem(KwnEngine.getEngineBmp(poiData.poiImageName),
                                        poiData.poiName, poiData.region, dist, unit);
                else {
                	int resIdNormal = getImageId(poiData.basicOption, poiData.bufferIndex);
                	int resIdHighlight;
                    
                    // Every branch leaves resIdHighlight equal to resIdNormal, so the normal and
                    // highlighted icons match.
                    if (resIdNormal == R.drawable.icon_small_pin)
                    	resIdHighlight = R.drawable.icon_small_pin;
                    else if (resIdNormal == R.drawable.icon_small_friends_online_off)
                    	resIdHighlight = resIdNormal;
                    else                    	
                    	resIdHighlight = resIdNormal;                    	
                	
                	item = new ListItem(resIdNormal, resIdHighlight, poiData.poiName, poiData.region
                                              , dist, unit);
                }

                mBackup.add(item);
            }
        }

        // The cursor and adapter are released only after both passes, since the second pass still
        // checks the cursor.
        activity.stopManagingCursor(cursor);
        cursor.close();
        mAdapter.close();

    }
    

    /**
     * Lets other screens reset the position that the next refresh in onEnter restores.
     */
    public void resetSelection() {
    	mSelIndex = 0;
    }

    /**
     * Only flags the next onEnter to reload; it does not touch the views itself.
     */
    public void refreshList() {
    	needRefresh = true;
    }

    /**
     * Asks for confirmation first. Only the positive button empties the table, flags a reload and
     * shows this layout again, so onEnter can rebuild it; with no rows left, that shows the
     * no-data hint.
     */
    private View.OnClickListener onClickDelAll = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	NaviKingService.beepValneVelHome();

            final UIMessage dialog = new UIMessage(activity, 0);
            dialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));
            dialog.setMessageBody(activity.getString(R.string.share_delete_all));
            dialog.setPositiveButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	NaviKingService.beepValneVelHome();
                    mAdapter.open().removeAllEntries();
                    mAdapter.close();

                    refreshList();
                    SceneManager.showUIView(R.layout.info_history_list);

                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    };


    /**
     * Maps a POI type and sub number to a small icon resource. Type 0 uses subNo: 2 gives
     * around03, 3 gives around16, and 1 or any other value gives around15. Types 7, 8 and 10 share
     * the search icon, while 9 and any unlisted type give the pin. For example, getImageId(0, 5)
     * falls to the inner default and returns icon_small_around15_off.
     */
    public static int getImageId (int poiType, int subNo) {

        switch (poiType) {
            case 0:
                switch (subNo) {
                    case 1:
                        return R.drawable.icon_small_around15_off;
                    case 2:
                        return R.drawable.icon_small_around03_off;
                    case 3:
                        return R.drawable.icon_small_around16_off;
                    default:
                        return R.drawable.icon_small_around15_off;
                }
            case 5:
                return R.drawable.icon_small_friends_online_off;
            case 6:
                return R.drawable.icon_small_gpsphoto_off;
            case 7:
            case 8:
            case 10:
                return R.drawable.icon_small_search_off;
            case 9:
                return R.drawable.icon_small_pin;
            case 11:
                return R.drawable.icon_small_trip_point_normal;
	        default:
	        	return R.drawable.icon_small_pin;
        }
    }
    
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {

        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

        // Back is always consumed; it runs the back button's listener only when that button is
        // shown and enabled, and otherwise does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (btnBack.isShown() && !btnBack.isDisabled()) {
                View.OnClickListener ClickListener = btnBack.getOnClickListener();
                if (ClickListener != null) { ClickListener.onClick(btnBack); }
            }
            return true;
        }
        return super.onKeyPressed(keyCode, event);
    }
    

}
