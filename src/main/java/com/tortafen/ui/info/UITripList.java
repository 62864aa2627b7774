/*
 * Lists the stops of one trip, day by day. setTripData hands over a trip and marks it for reload,
 * and the next onEnter reads the trip's XML through TripManager and builds one label per day.
 * initSelectedDay then fills the day selector and the list for the kept day index. Changing the
 * selector calls refreshSelectedDay, which rebuilds the rows from the matching day's POIs that
 * have non-zero coordinates. Tapping a row finds that POI again, fills the POI info screen with it
 * and switches to that screen.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.model.TripPOIData;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.TripManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;
import com.tortafen.widget.TextSelector;

import java.util.ArrayList;

public class UITripList extends UIControl {
	
	private static final String TAG = UITripList.class.getSimpleName();
	
	private static final boolean DEBUG = DebugHelper.checkOpen();

	/**
	 * Shown in place of the list and count when the selected day has no listed POIs.
	 */
	TextView mTxtTitleHint;
	private ListBox mList;
	TextView mTxtCount;
	TextView mTxtTitle;
	ArrayList<ListItem> mArray;
	private TextSelector mDaySelector;
	private String[] mDayArray;
	/**
	 * Set by setTripData; mTripDay is the day last matched in refreshSelectedDay, and row clicks
	 * index into it.
	 */
	TripManager.TripData mTripData;
	TripManager.TripDay mTripDay;
	/**
	 * Zero-based selector index; day records use a one-based mIndex, so index 0 is day 1.
	 */
	private int mIndex = 0;
	/**
	 * Starts true and is set again by setTripData, so the XML is read on the first entry after a
	 * new trip, not on every entry; mTripData must be set before that entry.
	 */
	private boolean bRefresh = true;
	
	@Override
	protected void init() {
		
		mTxtTitleHint = (TextView)view.findViewById(R.id.trip_hint);

		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mTxtCount = (TextView)view.findViewById(R.id.poi_list_index_count);
		mTxtTitle = (TextView) view.findViewById(R.id.label_name);
		mList = (ListBox) view.findViewById(R.id.list);
		mDaySelector = (TextSelector) view.findViewById(R.id.selector_days);
		
		mArray = new ArrayList<ListItem>();
		mList.initListData(mArray);

		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_trip_all_list);
			}
		});

		mDaySelector.setTextSelectorEventListener(new TextSelector.TextSelectorEventListener() {
			
			@Override
			public void onTextRightClick() {
			}
			
			@Override
			public void onTextLeftClick() {
			}

			@Override
			public void OnTextContentChanged(int index, CharSequence previousValue, CharSequence currentValue) {
				if (null == currentValue)
					return;
				// Only a real change of the shown value refreshes the list, so choosing the same
				// day again does nothing.
				if (!previousValue.equals(currentValue)){
					mIndex = index;
					refreshSelectedDay(mIndex);
				}
				
			}

		});
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				NaviKingService.beepValneVelHome();
				// Position counts only the listed POIs, those with both coordinates non-zero.
				TripPOIData poiData = null;
				for (TripPOIData p : mTripDay.mPOILists) {
					if (p.lon != 0 && p.lat != 0 && position-- == 0) {
						poiData = p;
						break;
					}
				}

				UIPOIInfo ctrl = (UIPOIInfo)SceneManager.getController(R.layout.info_poi_info);
				POIInfo poiInfo = new POIInfo();

				// title
				poiInfo.poiTitle = activity.getResources().getString(R.string.info_poi_info);
				poiInfo.poiDetailInfoType = 6;
				ctrl.setTripNoteData(poiData.mNotes);

				// subbranch
				poiInfo.subBranch = "";

				// POI type
				poiInfo.poiType = 11;
				
				// address
				SPOIData spoi = new SPOIData();
				spoi.address = poiData.location;

				// poiName
				spoi.Name = poiData.poiName;
				// The stored coordinates go through as whole numbers here, while
				// refreshSelectedDay divides them by 1,000,000 before the distance call.
				spoi.Lon = (int) poiData.lon;
				spoi.Lat = (int) poiData.lat;
				spoi.tel = poiData.phoneNumber;
				spoi.SubBranch =  "";
				
				ctrl.setPOIInfo(poiInfo);
				ctrl.setSPOIData(spoi);
				ctrl.setUKCode(poiData.bufferString);
				SceneManager.setUIView(R.layout.info_poi_info);
			}
		});
	}
	
	@Override
	protected void loadSubViews() {
		
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		if(bRefresh){
			bRefresh = false;
			// Loads the day lists from the trip's XML; getTripDayList returns what this read
			// produced, so the read must come first.
			TripManager.readXML(activity, mTripData.userId, mTripData.tripDetail);
			mTripData.mTripDayLists = TripManager.getTripDayList();
			// the day count is taken from the index of the last day
			if (mTripData.mTripDayLists.size() > 0) {
				mDayArray = new String[mTripData.mTripDayLists.get(mTripData.mTripDayLists.size() -1 ).mIndex];
				for(int i=0 ; i < mTripData.mTripDayLists.get(mTripData.mTripDayLists.size() -1 ).mIndex; i++){
					mDayArray[i] = "第" + switchChineseDigital(i+1) + "天"; 
				}
			}
		}
		// Runs on every entry, so returning from the POI info screen redraws the day that was
		// selected.
		initSelectedDay();
	}
	
	void initSelectedDay(){
		// Returns quietly when no trip has been set or the views have not been found yet.
		if(mTripData == null || mTxtTitle == null){
			return ;
		}
		mTxtTitle.setText(mTripData.planName);
		if (mTripData.mTripDayLists.size()== 0) {
			return;
		}
		// The selector is filled only when the trip has at least one day; otherwise only the title
		// is set.
		mDaySelector.setStringList(mDayArray, false);
		mDaySelector.setTextContent(mIndex);
		refreshSelectedDay(mIndex);
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	protected void unloadSubViews() {
		
	}

	void refreshSelectedDay(int index){
		mArray.clear();
		mArray = new ArrayList<>();
		// Converts the zero-based selector index to the one-based day index, e.g. selector 2
		// matches mIndex 3.
		index +=1;
		
		for(int i=0 ; i<mTripData.mTripDayLists.size(); i++){
			// If several records share the index, rows from each are appended and mTripDay ends as
			// the last of them.
			if(mTripData.mTripDayLists.get(i).mIndex == index ){
				mTripDay = mTripData.mTripDayLists.get(i);
				for(TripPOIData poiData : mTripDay.mPOILists){
					if(poiData.lon != 0 && poiData.lat != 0){
						// Coordinates are stored times 1,000,000, so a stored 121500000 is passed
						// as 121.5 for the distance lookup.
						String dist = KwnEngine.getDistByXY(((float)poiData.lon)/1000000, ((float)poiData.lat)/1000000, 2);
						Bitmap mBmp = null;
						// An empty note gets the plain point icon; any other note gets the note
						// icon.
						if(poiData.mNotes.equals("")){
							mBmp = BitmapFactory.decodeResource(
									activity.getResources(), R.drawable.icon_small_trip_point_normal);
						}
						else {
							mBmp = BitmapFactory.decodeResource(
									activity.getResources(), R.drawable.icon_small_trip_point_notes);
						}
						String cityTownName = "";
						
						
						if(poiData.lon != 0 && poiData.lat != 0){
							cityTownName = KwnEngine.GetCityTownNameFromPosition((int)poiData.lon,(int)poiData.lat);
							// A lookup that yields only a comma falls back to the POI's own
							// location text.
							if(cityTownName.equals(",")){
								cityTownName = poiData.location;
							}
						}
						else {
							cityTownName = poiData.location;
						}
						mArray.add(new ListItem(
								mBmp,
								poiData.poiName,
								cityTownName,
								dist,
								"公里"));
					}
				}
			}
		}

		// An empty day hides the list and count and shows the hint instead; the list data is
		// refreshed only when there are rows.
		if( mArray == null || mArray.size() <= 0 )
		{
			mList.setVisibility(View.GONE);
			mTxtCount.setVisibility(View.GONE);
			
			mTxtTitleHint.setVisibility(View.VISIBLE);
		}
		else
		{
			mList.setVisibility(View.VISIBLE);
			mTxtCount.setVisibility(View.VISIBLE);
			
			mTxtTitleHint.setVisibility(View.GONE);
			
			mList.refreshListData(mArray);
		}
	
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean bHandled = true;
		
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			{
				CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
				// The hardware back key reuses the on-screen Back listener, but only while that
				// button is shown and enabled; the key counts as handled either way.
				if( btnBack.isShown() && !btnBack.isDisabled() ) {
					// TODO: 按实体 Back 和画面上的 Back 键：用同一个 OnClickListener 来实现，现在是简单的直接调用。
					
					View.OnClickListener ClickListener = btnBack.getOnClickListener();
					if (ClickListener != null) {
						ClickListener.onClick(btnBack);
					}
				}
			}
			break;
			
		default:
			bHandled = super.onKeyPressed(keyCode, event);
			break;
		}
		
		return bHandled;
	}
	
	/**
	 * Call before entering the screen with a new trip: this resets to the first day and forces the
	 * XML reload on the next onEnter.
	 */
	public void setTripData(TripManager.TripData triplist){
		bRefresh = true;
		mIndex = 0;
		mTripData = triplist;
	}
	
	/**
	 * Maps 1 to 7 to Chinese numerals for the day labels, e.g. 3 gives 三; other values keep their digits.
	 */
	public String switchChineseDigital(int num){
		String mChinNum = "一";
		switch (num){
			case 1:mChinNum="一";break;
			case 2:mChinNum="二";break;
			case 3:mChinNum="三";break;
			case 4:mChinNum="四";break;
			case 5:mChinNum="五";break;
			case 6:mChinNum="六";break;
			case 7:mChinNum="七";break;
			default:mChinNum=String.valueOf(num);break;
		}
		return mChinNum;
	}
}
