/*
 * Shows the POIs of one trip day as numbered search marks on the engine map, with one action bar
 * tab per day, and fills a detail panel with the name, the address or coordinates, the distance,
 * an icon and a rating for the picked POI. onCreate restores any saved pick, loads every day's POI
 * list from TripManager and builds the tabs. Building the tabs ends in selectDay, which redraws
 * the marks and refreshes the panel. Tapping the map or selecting a day goes through showPickInfo.
 * That method resets the selection fields and fills them from an engine lookup by UB code, or from
 * the stored POI record when there is no UB code. The selected* fields are the state that the
 * panel's text and image methods read.
 */
package com.tortafen.ui.trip;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import com.tortafen.R;
import com.tortafen.model.KwPosition;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.model.POIInfoResult;
import com.tortafen.model.TripMapPickInfo;
import com.tortafen.model.TripPoiDetail;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.search.IconSearch;
import com.tortafen.ui.info.BaseMapActivity;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.MapPickHelper;
import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.TripManager;
import com.tortafen.utility.Utility;

import java.util.ArrayList;

import kr.co.citus.engine.struct.MAP_PICK_INFO;
import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

public class UITripMap extends BaseMapActivity {
	
	/**
	 * Current pick; its POI index and day are written by onSaveInstanceState and read back by
	 * loadPickInfo.
	 */
	TripMapPickInfo pickInfo;
	int selectedPoiIndex;
	/**
	 * Outer index is the zero-based day and inner index is the POI's position in that day; the map
	 * mark for POI i is numbered i + 1.
	 */
	ArrayList<ArrayList<TripPoiDetail>> dayPoiLists;
	TabHost tabHost;
	String planId;
	int selectedDay;
	
	String ubCode;
	POIInfoResult poiInfo;

	ViewPager viewPager;

	MapPickHelper mapViewHolder;
	MAP_PICK_INFO pickOnMap;
	NDB_RESULT selectedDbResult;
	NDB_RESULT_MIX selectedResult;
	KwPosition selectedPosition;
	String selectedName;
	Bitmap selectedBitmap;
	/**
	 * -1 means no image resource is chosen; resetState puts it back to -1.
	 */
	int selectedImageRes = -1;
	// 0 for engine lookups and 1 for POIs without a UB code
	int selectionSource;
	
	String addressOf(NDB_RESULT_MIX result) 
	{
		// A non-empty address on the result is returned as is; otherwise resolveAddress is used
		// with selectedResult, the same object every caller passes here.
		String mixAddress = result.address;
		
		boolean hasDescription = mixAddress != null && mixAddress.length() > 0;
		if (hasDescription) {
			return result.address;
		}
		
		return resolveAddress(selectedResult);
	}
	
	String distanceText()
	{
		String text = "";
		
		// An engine result carries its own distance; without one, the distance is measured from
		// the last known location to selectedPosition; with neither, the text is empty.
		if (selectedResult != null) {
			text = FormalString.convertEngineDistanceToKwDistance(selectedResult.dbResult.distance);
		}
		else if (selectedPosition != null) {
			text = FormalString.convertEngineDistanceToKwDistance(CitusApi.calcDistanceByWGS84(MyLocationManager.getLastKnowKwPositionLocation(this), selectedPosition));
		}
		
		return text;
	}
	
	String resolveAddress(NDB_RESULT_MIX result)
	{
		// Works on selectedResult. An empty address falls back to admin_name, and the result is
		// then null-adjusted and trimmed, so "  Main St  " becomes "Main St".
		String address = selectedResult.address;
		// An address containing a comma is returned unchanged. Every other case is trimmed.
		boolean hasDetailedAddress = address != null && address.contains(",");

		if (hasDetailedAddress) {
			return address;
		}

		boolean blank = !Utility.checkStringNotEmpty(address);
		if (blank) {
			try {
				address = selectedResult.admin_name;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		return Utility.adjustNull(address).trim();
	}
	
	private void hideDetailViews()
	{
		mapViewHolder.setViewInvisible();
	}
	
	private boolean hasNoPois(int day)
	{
		return dayPoiLists.get(day) == null || dayPoiLists.get(day).size() == 0;
	}
	
	private void selectDay(int day) 
	{
		
		// A new pick for the day replaces the old one, so the marks and the panel are rebuilt for
		// the new day.
		pickInfo = new TripMapPickInfo();
		selectedDay = day;
		pickInfo.selectedDay = day;
		
		markSearchResults();
		refreshViews();
		
		if (hasNoPois(day)) 
		{
			hideDetailViews();
		} 
		else 
		{
			showDetailViews();
		}
	}

	private void addDayTabs(ActionBar bar) 
	{
		// Adding tabs can select a tab through tabListener, which calls selectDay and overwrites
		// selectedDay, so the day is saved first and put back afterwards.
		int originalPosition = selectedDay;
		
		if (dayPoiLists != null) 
		{
			// One tab per day list, labelled from 1, so day index 0 has the first label.
			for (int i = 0; i < dayPoiLists.size();) 
			{
				i++;
				String tabName = "第"+i+"天";
				bar.addTab(bar.newTab()
						.setText(tabName)
						.setTabListener(tabListener));
			}
		}
		
		
		// 恢復到 ActionBar Tab 消失前的原始 position
		selectedDay = originalPosition;
		viewPager.setCurrentItem(originalPosition);
		bar.setSelectedNavigationItem(originalPosition);
		selectDay(originalPosition);
	}

	ActionBar.TabListener tabListener = new ActionBar.TabListener() {
		
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) 
		{
		}
		
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
		{
			viewPager.setCurrentItem(tab.getPosition());
			selectDay(tab.getPosition());
		}
		
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) 
		{
		}
	};
	
	private TripMapPickInfo loadPickInfo(Bundle args) {
		if (args == null) return null;
		// The result is null when there are no saved arguments or no POI was picked.
		if (args.getInt("selectedPoiIndex", -1) < 0) return null;

		TripMapPickInfo info = new TripMapPickInfo();
		info.selectedPoiIndex = args.getInt("selectedPoiIndex");
		info.selectedDay = args.getInt("selectedDay");
		return info;
	}
	
	
	void setupActionBar() 
	{
		ActionBar actionBar = getActionBar();
		if (actionBar == null) return;
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		addDayTabs(actionBar);
	}
	
	private void showDetailViews()
	{
		mLayoutPoiPanel.setVisibility(View.VISIBLE);
		mapViewHolder.mImageIcon.setVisibility(View.VISIBLE);
		mapViewHolder.setViewShow();
	}

	@Override
	public void findViews()
	{
		super.findViews();
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		
		ViewGroup container = (ViewGroup) findViewById(R.id.layout_ui_map);
		mapViewHolder = mMapPickerHelper = MapPickHelper.createByViewGroup(getApplicationContext(), container);
	}

	@Override
	public void getBundle(Bundle args)
	{
		GA_PAGEVIEW = getString(R.string.ga_page_view_trip_map);
		boolean hasArgs = args != null;
		if (hasArgs)
		{
			planId = args.getString("trip_plan_id", "");
			selectedDay = args.getInt("trip_daily_page_index", 0);
		}
	}
	
	void loadTripPlan()
	{
		dayPoiLists = TripManager.getAllOfDailyPois(this, planId);
	}
	
	void restoreSelection()
	{
		if (pickInfo != null) 
		{
			selectedPoiIndex = pickInfo.selectedPoiIndex;
			selectedDay = pickInfo.selectedDay;
		}
		
		// A negative day is reset to day 0, POI 0.
		if (selectedDay < 0)
		{
			selectedPoiIndex = 0;
			selectedDay = 0;
		}
	}
	
	void loadData()
	{
		loadTripPlan();
	}
	
	void markSearchResults() 
	{
		CitusApi.Map.clearSearchMark();
		
		// Without a pick, the first POI of the day is treated as selected.
		int selectedIndex = (pickInfo != null) ? pickInfo.selectedPoiIndex : 0;
		
		if (dayPoiLists.get(selectedDay) != null && dayPoiLists.get(selectedDay).size() > 0) 
		{
			int total = dayPoiLists.get(selectedDay).size();
			
			// For 3 POIs with selectedIndex 1, marks 3, 2 and 1 are added in that order, and only
			// mark 2 is highlighted and filled into the panel.
			for (int i = total - 1; i >= 0; i--) 
			{
				TripPoiDetail tripPoiDetail = dayPoiLists.get(selectedDay).get(i);
				Point pt = CitusApi.convertWgs84LonLatToMap(tripPoiDetail.mLon, tripPoiDetail.mLat);
				
				boolean isSelected = i == selectedIndex;
				if (isSelected) 
				{
					CitusApi.Map.addSearchMark(i + 1, pt.x, pt.y, true);
					selectedPosition = KwPosition.createBy10_6(tripPoiDetail.mLat, tripPoiDetail.mLon);
					selectedName = tripPoiDetail.mPoiname;
					
					if (pickInfo == null) 
					{
						// With no earlier pick, a pick is built from this POI's map point,
						// coordinates and name so that showPickInfo has a point to use.
						pickInfo = new TripMapPickInfo();
						selectedPosition = KwPosition.createBy10_6(tripPoiDetail.mLat, tripPoiDetail.mLon);
						pickInfo.map_x = pt.x;
						pickInfo.map_y = pt.y;
						pickInfo.lat = selectedPosition.getLat();
						pickInfo.lon = selectedPosition.getLon();
						pickInfo.name = tripPoiDetail.mPoiname;
						pickInfo.selectedPoiIndex = 0;
						selectedName = pickInfo.name;
					}
					showPickInfo(pickInfo);
					refreshViews();
				} 
				else 
				{
					CitusApi.Map.addSearchMark(i + 1, pt.x, pt.y, false);
				}
			}
		}
		
		// Zooms the map to fit all of the day's marks, including when the day has no POIs.
		CitusApi.Map.zoomAllSearchMark();
	}
	
	void refreshViews()
	{
		updateTitles();
		updateImage();
		updateRating(poiInfo);
	}
	
	public void updateImage() 
	{
		// The icon is chosen in this order: a stored bitmap, a stored resource, the brand icon of
		// the engine result, the map cursor icon when there is a pick, and otherwise a default POI
		// image.
		if (selectedBitmap != null)
		{
			mapViewHolder.mImageIcon.setImageBitmap(selectedBitmap);
		}
		else if (selectedImageRes != -1)
		{
			mapViewHolder.mImageIcon.setImageResource(selectedImageRes);
		}
		else
		{
			Bitmap brandIcon = null;
			
			if (selectedResult != null && selectedResult.mKindInfo != null) {
				NDB_KIND_INFO poi = selectedResult.mKindInfo;
				NDB_RESULT result = selectedResult.dbResult;
				brandIcon = IconSearch.getIcon(poi.kind_code, result.brd_code);
			}
				
			if (brandIcon != null)
			{
				mapViewHolder.mImageIcon.setImageBitmap(brandIcon);
			}
			else if (pickInfo != null)
			{
				// 地圖上的標示游標
				mapViewHolder.mImageIcon.setImageResource(R.drawable.icon_search_axis);
			}
			else
			{
				// 一般 POI 底圖
				mapViewHolder.mImageIcon.setImageResource(R.drawable.poi_cat_car);
			}
		}	
		
	}
	
	protected String getSubtitle() 
	{
		String text = "";
		boolean hasDescription = selectedPosition != null;
		if (hasDescription)
		{
			text = selectedPosition.toLatELonFormat();
		}
		
		// An engine result's address replaces the coordinates that were set from selectedPosition.
		hasDescription = selectedResult != null;
		if (hasDescription)
		{
			text = addressOf(selectedResult);
		}
		
		return text;
	}
	
	protected String getDisplayName()
	{
		// The name is chosen in this order: the result's name, then selectedName.
		if (selectedResult != null)
		{
			return selectedResult.name;
		}
		
		return selectedName;
	}
	
	@Override
	public void moveToMapCenter() {
		// The day's marks are fitted by markSearchResults; the map keeps that view.
	}

	@Override
	protected void onMapTouchDown() {
	}

	@Override
	public String getPoiId() {
		return ubCode;
	}
	
	private void updateTitles() 
	{
		String name = getDisplayName();
		String address = getSubtitle();
		String distance = distanceText();

		mapViewHolder.mTextName.setText(name);
		mapViewHolder.mTextCityTown.setText(address);
		mapViewHolder.mTextDistance.setText(distance);
		
		mLayoutPoiPanel.setBackgroundResource(R.color.map_poi_background_color_a5i);
	}
	
	private void updateRating(POIInfoResult poiInfoResult)
	{
		if (poiInfoResult != null)
		{
			mapViewHolder.updatePoiExtraInfo(poiInfo.getRating(), String.valueOf(poiInfo.getReviewsCount()));
		}
	}
	
	@Override
	public void onMapClick(int x, int y)
	{
		// search marks are numbered from 1, POI indexes from 0
		selectedPoiIndex = CitusApi.Map.getSearchResultOnPick(x, y);
        // A pick result of 0 or below is kept unchanged.
        if (selectedPoiIndex > 0) {
            selectedPoiIndex--;
        }
        pickOnMap = CitusApi.getPickOnMap(x, y);
		
		pickInfo = new TripMapPickInfo(pickOnMap);
		pickInfo.selectedPoiIndex = selectedPoiIndex;
		pickInfo.selectedDay = selectedDay;
		
		showPickInfo(pickInfo);
		showDetailViews();
	}
	
	public void showPickInfo(TripMapPickInfo pickInfo)
	{
		// resetState clears the UB code, image, results and the field selectedPoiIndex; the index
		// read below comes from the pickInfo argument.
		resetState();
		
		if (pickInfo.selectedPoiIndex < 0) 	
		{
			// A pick that matched no trip POI is handled by updateMapByPickInfo with the
			// activity's own pickInfo.
			updateMapByPickInfo(this.pickInfo);
		}
		else if ((dayPoiLists.get(selectedDay) != null) && (dayPoiLists.get(selectedDay).size() -1 >= pickInfo.selectedPoiIndex)) 
		{
			TripPoiDetail origins = dayPoiLists.get(selectedDay).get(pickInfo.selectedPoiIndex);
			
			boolean hasUbcode = Utility.checkStringNotEmpty(origins.mUbCode);

			if (hasUbcode) 
			{
				ubCode = origins.mUbCode;
				ArrayList<NDB_RESULT> ubResults = SearchEngine.getNdbResultByUbcode(ubCode);
				// Clearing the position makes distanceText and getSubtitle use the engine result,
				// which is the first entry found for this UB code.
				selectedPosition = null;
				selectionSource = 0;
				selectedDbResult = ubResults.get(0);
				selectedResult = SearchEngine.getMixByNDBResult(selectedDbResult);
				mapViewHolder.mUbcode = ubCode;
				mapViewHolder.updateUiAndFetchWebDataWhileClickOnPoi(this, pickInfo, selectedResult);
			}
			else 
			{
				// 沒有 UBCODE 表示為圖資沒有的 POI
				selectedResult = null;
				selectedDbResult = null;
				
				// The position is taken from the map point only when both coordinates are
				// non-zero; otherwise the earlier selectedPosition is kept.
				if (pickInfo.map_x != 0 && pickInfo.map_y != 0) 
				{
					selectedPosition = CitusApi.PROJ_MaptoWGS84(pickInfo.map_x, pickInfo.map_y);
				}
				selectedName = origins.mPoiname;
				
				selectionSource = 1;					
				
				mapViewHolder.updateUiWhileClickOnAddressOrRoad(pickInfo);
			}
		}
		
		// Set even when the index is past the end of the day's list, in which case the selection
		// fields stay reset.
		mMapPickInfo = pickInfo;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		ActionBar actionBar = getActionBar();
		if (actionBar == null) return;

		actionBar.removeAllTabs();
		// Rebuilding the tabs runs addDayTabs, which selects selectedDay again.
		setupActionBar();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// pickInfo must be loaded before restoreSelection reads it, and the data must be loaded
		// before setupActionBar, because selectDay reads dayPoiLists.
		pickInfo = loadPickInfo(savedInstanceState);
		restoreSelection();
		loadData();
		
		setupActionBar();
	}
	
	@Override
	public int getLayoutId()
	{
		return R.layout.trip_map;
	}
	
	public void resetState() 
	{
		ubCode = null;
		selectedBitmap = null;
		selectedImageRes = -1;
		selectedDbResult = null;
		selectedResult = null;
		selectedPoiIndex = -1;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
		
		// Marks are drawn again once the map surface exists.
		markSearchResults();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (pickInfo != null)
		{
			// With no pick nothing is stored, so on restore loadPickInfo returns null and
			// restoreSelection keeps the day taken from the intent.
			outState.putInt("selectedPoiIndex", pickInfo.selectedPoiIndex);
			outState.putInt("selectedDay", pickInfo.selectedDay);
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		CitusApi.Map.pauseMoveCenter();
	}
}
