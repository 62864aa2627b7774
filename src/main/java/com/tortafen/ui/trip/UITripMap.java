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
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;

import util.DistanceFormatter;
import util.LocationUtil;
import util.MapViewHolder;
import util.NetworkUtil;
import util.PlanStore;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

import service.AddressSearchService;
import service.AddressSearchService.AddressUtil;
import service.NaviController;
import cache.BrandIconCache;
import base.BaseActivity;

public class UITripMap extends BaseActivity {
	
	TripMapPickInfo pickInfo;
	int selectedPoiIndex;
	ArrayList<ArrayList<TripPoiDetail>> dayPoiLists;
	TabHost tabHost;
	String planId;
	int selectedDay;
	
	String ubCode;
	POIInfoResult poiInfo;

	ViewPager viewPager;
	
	/**
	 * A non-empty address on the result wins; otherwise resolveAddress builds one.
	 */
	String addressOf(NDB_RESULT_MIX result) 
	{
		String mixAddress = result.address;
		
		boolean hasDescription = mixAddress != null && mixAddress.length() > 0;
		if (hasDescription) {
			return result.address;
		}
		
		return resolveAddress(selectedResult);
	}
	
	/**
	 * An engine result's stored distance is used first. Otherwise the WGS84 distance from the
	 * current location to selectedPosition is computed. The text is empty when neither is
	 * available.
	 */
	String distanceText()
	{
		String text = "";
		
		if (hasSelectedResult()) {
			text = DistanceFormatter.format(selectedResult.dbResult.distance);
		}
		else if (selectedPosition != null) {
			text = DistanceFormatter.format(CitusApi.calcDistanceByWGS84(LocationUtil.currentPosition(this), selectedPosition));
		}
		
		return text;
	}
	
	String resolveAddress(NDB_RESULT_MIX result)
	{
		String address = selectedResult.address;
		// An address containing a comma is returned unchanged. Every other case goes through
		// AddressUtil.normalize.
		boolean hasDetailedAddress = address != null && address.contains(",");

		if (hasDetailedAddress) {
			return address;
		}

		boolean blank = AddressUtil.isBlank(address);
		if (!blank) {
			try {
				address = selectedResult.admin_name;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		return AddressUtil.normalize(address);
	}
	
	private void hideDetailViews()
	{
		mapViewHolder.clear();
		
		if (isPresent(addressView)) 
		{
			addressView.setVisibility(View.GONE);
		} 
		else 
		{
			addressPlaceholder.setVisibility(View.GONE);
		}

		if (isPresent(ratingView)) 
		{
			ratingView.setVisibility(View.GONE);
		} 
		else 
		{
			ratingPlaceholder.setVisibility(View.GONE);
		}
	}
	
	private boolean hasNoPois(int day)
	{
		// A null list and an empty list both count as no POIs. A day outside the list's range
		// throws.
		return dayPoiLists.get(day) == null || dayPoiLists.get(day).size() == 0;
	}
	
	/**
	 * A fresh pickInfo drops the previous day's pick. selectedDay must be set before
	 * markSearchResults, which marks the POIs of that day.
	 */
	private void selectDay(int day) 
	{
		mapViewHolder.reset();
		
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
		// Adding the first tab selects tab 0, and onTabSelected then calls selectDay(0), which
		// overwrites selectedDay. The saved value is restored below.
		int originalPosition = selectedDay;
		
		if (dayPoiLists != null) 
		{
			for (int i = 0; i < dayPoiLists.size();) 
			{
				// Labels count from 1 while positions stay 0-based, the same as the day list
				// index.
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
		// Called directly because re-selecting an already selected tab, such as day 0, fires
		// onTabReselected, which does nothing.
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
		// The result is null when there are no saved arguments, nothing is saved, or the saved
		// object is of another type.
		if (getSavedPickInfo() == null) return null;

		TripMapPickInfo info = null;
		
		try {
			info = (TripMapPickInfo) getSavedPickInfo();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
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
		mapViewHolder.reset();

		if (isPresent(addressView)) 
		{
			addressView.setVisibility(View.VISIBLE);
		} 
		else 
		{
			addressPlaceholder.setVisibility(View.VISIBLE);
		}

		if (isPresent(ratingView)) 
		{
			ratingView.setVisibility(View.VISIBLE);
		} 
		else 
		{
			ratingPlaceholder.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void pauseRendering()
	{
		EngineApi.MV3D_WaitRendering(true);
	}
	
	@Override
	protected void resumeRendering()
	{
		EngineApi.MV3D_WaitRendering(false);
	}

	@Override
	public void findViews()
	{
		super.findViews();
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		
		ViewGroup container = (ViewGroup) findViewById(R.id.layout_ui_map);
		mapViewHolder = MapViewHolder.create(getApplicationContext(), container);
	}

	@Override
	public void readArguments(Bundle args)
	{
		boolean hasArgs = args != null;
		if (hasArgs)
		{
			// A missing plan id becomes an empty string, and a missing day becomes day 0.
			planId = args.getString("trip_plan_id", "");
			selectedDay = args.getInt("trip_daily_page_index", 0);
		}
	}
	
	void loadTripPlan()
	{
		dayPoiLists = PlanStore.load(this, planId);
	}
	
	void restoreSelection()
	{
		// A restored pick overrides the day from the intent. A negative day resets both day and
		// POI index to 0.
		if (isPresent(pickInfo)) 
		{
			selectedPoiIndex = pickInfo.selectedPoiIndex;
			selectedDay = pickInfo.selectedDay;
		}
		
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
		
		// Without a pick, the first POI is the one highlighted.
		int selectedIndex = (pickInfo != null) ? pickInfo.selectedPoiIndex : 0;
		
		// get throws if selectedDay is outside the day list.
		if (dayPoiLists.get(selectedDay) != null && dayPoiLists.get(selectedDay).size() > 0) 
		{
			int total = dayPoiLists.get(selectedDay).size();
			
			// Marks are added from the last POI to the first and are numbered i + 1, so mark 1 is
			// POI index 0.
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
					
					// When nothing was picked yet, a pick is built from this POI with index 0, so
					// later taps and redraws have coordinates and a name to show.
					if (pickInfo == null) 
					{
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
		
		// This also runs when the day has no POIs and no marks were added.
		CitusApi.Map.zoomAllSearchMark();
	}
	
	void refreshViews()
	{
		updateTitles();
		updateImage();
		updateRating(poiInfo);
		refreshView(addressView);
		refreshView(addressPlaceholder);
	}
	
	@Override
	public String getGaScreenName()
	{
		return getString(R.string.ga_page_view_trip_map);
	}
	
	/**
	 * The image is chosen in this order: picked bitmap, image resource (-1 means none), brand icon
	 * of the engine result, pick cursor, then the generic POI image.
	 */
	public void updateImage() 
	{
		if (selectedBitmap != null)
		{
			mapViewHolder.image.setImageBitmap(selectedBitmap);
		}
		else if (selectedImageRes != -1)
		{
			mapViewHolder.image.setImageResource(selectedImageRes);
		}
		else
		{
			Bitmap brandIcon = null;
			
			if (selectedResult != null && selectedResult.mKindInfo != null) {
				NDB_KIND_INFO poi = selectedResult.mKindInfo;
				NDB_RESULT result = selectedResult.dbResult;
				brandIcon = BrandIconCache.getIcon(poi.kind_code, result.brd_code);
			}
				
			if (brandIcon != null)
			{
				mapViewHolder.image.setImageBitmap(brandIcon);
			}
			else if (isPresent(pickInfo))
			{
				// 地圖上的標示游標
				mapViewHolder.image.setImageResource(R.drawable.icon_search_axis);
			}
			else
			{
				// 一般 POI 底圖
				mapViewHolder.image.setImageResource(R.drawable.poi_cat_car);
			}
		}	
		
	}
	
	@Override
	protected String getSubtitle() 
	{
		String text = "";
		// Later checks overwrite earlier ones, so the selected result's address takes priority.
		boolean hasDescription = hasPosition();
		if (hasDescription)
		{
			text = AddressUtil.format(selectedPosition);
		}
		
		hasDescription = hasAddress();
		if (hasDescription)
		{
			text = AddressUtil.format(selectedPosition);
		}
		
		hasDescription = hasSelectedResult();
		if (hasDescription)
		{
			text = addressOf(selectedResult);
		}
		
		return text;
	}
	
	@Override
	protected String getDisplayName()
	{
		// The name is chosen in this order: non-empty query, then the result's name, then
		// selectedName.
		String query = searchInfo.getQuery();
		boolean hasDescription = query != null && query.length() > 0;
		if (hasDescription)
		{
			return query;
		}

		if (hasSelectedResult())
		{
			return selectedResult.name;
		}
		
		return selectedName;
	}
	
	@Override
	public void moveToSelectedPoi() {
		// This always moves to the day's first POI, not the picked one. A day with no POIs throws.
		TripPoiDetail origins = dayPoiLists.get(selectedDay).get(0);
		// Stored coordinates are degrees times 1e6, so 25033000 becomes 25.033.
		NaviController.navigator.moveTo(new KwPosition(origins.mLat/1E6, origins.mLon/1E6),
				origins.mPoiname, -1);
	}
	
	private void updateTitles() 
	{
		String name = getDisplayName();
		String address = getSubtitle();
		String distance = distanceText();

		mapViewHolder.title.setText(name);
		mapViewHolder.subtitle.setText(address);
		mapViewHolder.distance.setText(distance);
		
		setHeaderBackground(R.color.map_poi_background_color_a5i);
	}
	
	private void updateRating(POIInfoResult poiInfoResult)
	{
		if (poiInfoResult != null)
		{
			mapViewHolder.showRating(poiInfo.getRating(), String.valueOf(poiInfo.getReviewsCount()));
		}
	}
	
	@Override
	public void onMapPick(int x, int y)
	{
		// search marks are numbered from 1, POI indexes from 0
		selectedPoiIndex = CitusApi.Map.getSearchResultOnPick(x, y);
        // Results of 0 or below are kept as they are. A negative index leads showPickInfo to show
        // only base info.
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
		// This clears the selection fields, including selectedPoiIndex, but not the index inside
		// the argument.
		resetState();
		
		// A negative index shows base info from the field pickInfo. An index past the end of the
		// day's list only notifies listeners.
		if (pickInfo.selectedPoiIndex < 0) 	
		{
			showBaseInfo(this.pickInfo);
		}
		else if ((dayPoiLists.get(selectedDay) != null) && (dayPoiLists.get(selectedDay).size() -1 >= pickInfo.selectedPoiIndex)) 
		{
			TripPoiDetail origins = dayPoiLists.get(selectedDay).get(pickInfo.selectedPoiIndex);
			
			boolean hasUbcode = NetworkUtil.isUbCode(origins.mUbCode);

			// POIs with a UB code are looked up in the engine and use the first match. Those
			// without one use their stored name and position.
			if (hasUbcode) 
			{
				ubCode = origins.mUbCode;
				ArrayList<NDB_RESULT> ubResults = AddressSearchService.searchByUbCode(ubCode);
				selectedPosition = null;
				// selectionSource is 0 for engine lookups and 1 for POIs without a UB code.
				selectionSource = 0;
				selectedDbResult = ubResults.get(0);
				selectedResult = AddressSearchService.toMix(selectedDbResult);
				mapViewHolder.showSearchResult(this, pickInfo, selectedResult, getMapListener());
			}
			else 
			{
				// 沒有 UBCODE 表示為圖資沒有的 POI
				selectedResult = null;
				selectedDbResult = null;
				
				if (pickInfo.map_x != 0 && pickInfo.map_x != 0) 
				{
					selectedPosition = CitusApi.PROJ_MaptoWGS84(pickInfo.map_x, pickInfo.map_y);
				}
				selectedName = origins.mPoiname;
				
				selectionSource = 1;					
				
				mapViewHolder.showPoi(pickInfo, getMapListener());
			}
		}
		
		notifyPickChanged(pickInfo);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		ActionBar actionBar = getActionBar();
		if (actionBar == null) return;

		// Tabs are cleared before rebuilding, and addDayTabs restores the current day.
		actionBar.removeAllTabs();
		setupActionBar();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The saved pick must be loaded before restoreSelection reads it, and both must run before
		// loadData and setupActionBar use selectedDay.
		pickInfo = loadPickInfo(savedInstanceState);
		restoreSelection();
		loadData();
		
		setupActionBar();
		
		if (statusReceivers != null) 
		{
			statusReceivers.setEnabled(false);
		}
		 
		onCreateComplete();
	}
	
	@Override
	public String getHeaderText()
	{
		return null;
	}
	
	@Override
	public int getLayoutResId()
	{
		return R.layout.trip_map;
	}
	
	@Override
	public void resetState() 
	{
		ubCode = null;
		selectedBitmap = null;
		// -1 is the value updateImage treats as no image resource.
		selectedImageRes = -1;
		selectedDbResult = null;
		selectedResult = null;
		selectedPoiIndex = -1;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		this.surfaceHolder = holder;
		EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
		
		// A new surface needs the day's marks drawn again.
		markSearchResults();
	}
	
	@Override
	public Object getPickInfo() 
	{
		return this.pickInfo;
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		CitusApi.Map.pauseMoveCenter();
	}
	
	@Override
	protected void onMapSetup()
	{
	}
}
