/*
 * Shows gas station search results as marks on the native map engine, with an info panel for the
 * selected station. The extras are read by getBundle, which turns each result into an
 * NDB_RESULT_MIX. onCreate loads any real-time station data, and initView preselects the first
 * result. Marks are drawn when the engine surface is created, and map clicks call selectPoi to
 * fill the panel. Menu item 516 fetches real-time data from the web; the callback stores it,
 * switches the menu to 512 and redraws. menuMode and savedZoom are static, so they keep their
 * values across instances of this screen.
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
import com.tortafen.model.GasStationData;
import com.tortafen.model.GasStationMapPickInfo;
import com.tortafen.model.NDB_RESULT_MIX;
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
import com.tortafen.utility.gas.GasStationRealTimeManager;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.citus.engine.struct.MAP_PICK_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

public class UIGasStationMap extends BaseMapActivity {

	/**
	 * Real-time data keyed by ubcode, or null until loaded; selectPoi fills the extra info lines
	 * only for stations that have an entry.
	 */
	HashMap<String, GasStationData> gasStationDataMap;

	/**
	 * Holds one entry per NDB_RESULT, in the same order, so a list index serves as both the mark
	 * id on the map and selectedPoiIndex.
	 */
	ArrayList<NDB_RESULT_MIX> resultMixList;
	String kindName;
	GasStationMapPickInfo pickInfo;
	/**
	 * addPoiMarks walks the results from last to first, so after a draw this holds the brand code
	 * of result 0.
	 */
	int lastBrdCode;

	// 512: gas station data loaded, 516: gas station data still to be requested
	static int menuMode;
	// -1 until the zoom level has been saved
	static int savedZoom;
	static final String TAG = "UIGasStationsMap";

	MapPickHelper mapViewHolder;
	LinearLayout poiInfoLayout;
	Menu optionsMenu;
	MAP_PICK_INFO mapPickInfo;
	KwPosition userPosition;
	NDB_RESULT selectedDbResult;
	NDB_RESULT_MIX selectedMix;
	String poiName;
	String pickedPoiName;
	Bitmap poiImage;
	/**
	 * -1 means no icon resource; updatePoiImage then falls through to its other icon sources.
	 */
	int poiIconRes = -1;

	ArrayList<NDB_RESULT> dbResultList;

	/**
	 * The kind name and result list are read back by getBundle under the same keys.
	 */
	public static Intent createIntent(Context context, String kind, HashMap<String, GasStationData> dataMap, ArrayList<NDB_RESULT> resultList) {
		Intent intent = new Intent(context, UIGasStationMap.class);
		intent.putExtra("kind_name", kind);

		Bundle extra = new Bundle();
		extra.putSerializable("gas_stations_data", dataMap);
		extra.putSerializable("dbKindResultList", resultList);
		intent.putExtras(extra);
		return intent;
	}

	/**
	 * Returns null when there is no saved state, and keeps the current pickInfo when the saved
	 * index is missing or outside the result list. For example, a saved index of 2 with 5 results
	 * gives a pick at result 2's map coordinates and name.
	 */
	private GasStationMapPickInfo resolvePickInfo(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return null;
		}
		// The pick is rebuilt from the saved station index, on the result list getBundle read
		// again.
		int index = savedInstanceState.getInt("selectedPoiIndex", -1);
		if (index < 0 || resultMixList == null || index >= resultMixList.size()) {
			return this.pickInfo;
		}
		NDB_RESULT_MIX item = resultMixList.get(index);
		GasStationMapPickInfo savedInfo = new GasStationMapPickInfo();
		savedInfo.map_x = item.dbResult.x;
		savedInfo.map_y = item.dbResult.y;
		savedInfo.name = item.name;
		savedInfo.selectedPoiIndex = index;
		return savedInfo;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pickInfo != null) {
			// Only the index is saved; resolvePickInfo rebuilds the coordinates and name from
			// resultMixList.
			outState.putInt("selectedPoiIndex", pickInfo.selectedPoiIndex);
		}
	}

	private void showPoiInfoView() {
		// mUbcode is set only by selectPoi, so the parking view appears only after a station has
		// actually been selected.
		if (mapViewHolder.mUbcode != null && this.pickInfo != null) {
			mapViewHolder.setParkingViewShow();
		}
	}

	private void updateInfoTexts() {
		String poiName = getPoiName();
		String address = getAddressLine();
		String distanceText = getDistanceText();

		mapViewHolder.mTextName.setText(poiName);
		mapViewHolder.mTextCityTown.setText(address);
		mapViewHolder.mTextDistance.setText(distanceText);
	}

	/**
	 * Prefers the name from the last selectPoi, then the selected mix, then poiName, which
	 * initPickFromResults or addPoiMarks set.
	 */
	protected String getPoiName() {
		String value = pickedPoiName;
		if (value != null && value.length() > 0) {
			return value;
		}

		if (selectedMix != null) {
			return selectedMix.name;
		}

		return poiName;
	}

	@Override
	public int getLayoutId() {
		return R.layout.parking_map;
	}

	@Override
	public void moveToMapCenter() {
		// The marks are fitted by addPoiMarks; the map keeps that view.
	}

	@Override
	protected void onMapTouchDown() {
	}

	@Override
	public String getPoiId() {
		return mapViewHolder.mUbcode;
	}

	@Override
	public void onMapClick(int x, int y) {
		// A negative value means no station mark lies under the touched point, and the click is
		// ignored.
		int poi = CitusApi.Map.getGasStationResultOnPick(x, y);

		DebugHelper.debugLog(TAG, "currentSelected:" + poi);

		if (poi < 0) {
			return;
		}

		mapPickInfo = CitusApi.getPickOnMap(x, y);
		pickInfo = new GasStationMapPickInfo(mapPickInfo);
		pickInfo.selectedPoiIndex = poi;
		selectPoi(poi);
		// The engine pick flag is cleared after selectPoi has used the pick.
		clearPickFlag();
		if (mapPickInfo != null) {
			mapViewHolder.updateDirection(mapPickInfo);
		}
	}

	@Override
	protected void updatePoiPanelVisible(boolean clearMark) {
		super.updatePoiPanelVisible(clearMark);
		// Saving the zoom here lets the next addPoiMarks restore it instead of zooming to fit all
		// marks.
		saveZoomLevel();

		if (clearMark) {
			this.pickInfo = null;
		}

		if (this.pickInfo != null) {
			showPoiInfoPanel();
		} else {
			hidePoiInfo();
		}
	}

	void clearPickFlag() {
		CitusApi.Map.clearFlag();
	}

	@Override
	public void findViews() {
		super.findViews();

		ViewGroup layoutUIMap = (ViewGroup) UIGasStationMap.this.findViewById(R.id.layout_ui_map);
		poiInfoLayout = (LinearLayout) findViewById(R.id.layout_poi_info);

		// mapViewHolder must exist before selectPoi, updateInfoTexts or updatePoiImage run, since
		// they all write into its views.
		mapViewHolder = MapPickHelper.createByParkingViewGroup(getApplicationContext(), layoutUIMap);
	}

	String getMixAddress(NDB_RESULT_MIX mix) {
		String address = mix.address;
		if (address != null && address.length() > 0) {
			return mix.address;
		} else {
			// With an empty address on the mix, the text comes from getAddressText.
			return getAddressText(selectedMix);
		}
	}

	void loadGasStationData() {
		gasStationDataMap = GasStationRealTimeManager.getInstance().getGasStationDataMap();
	}

	/**
	 * The selected station's engine distance wins; otherwise the distance from the last known
	 * location to userPosition is used, and an empty string when neither exists.
	 */
	String getDistanceText() {
		if (selectedMix != null) {
			return FormalString.convertEngineDistanceToKwDistance(selectedMix.dbResult.distance);
		} else if (userPosition != null) {
			return FormalString.convertEngineDistanceToKwDistance(CitusApi.calcDistanceByWGS84(MyLocationManager.getLastKnowKwPositionLocation(this), userPosition));
		}

		return "";
	}

	/**
	 * An address containing a comma is returned as-is; an empty one falls back to admin_name. The
	 * result is null-adjusted and trimmed, so " 12 Road " becomes "12 Road".
	 */
	String getAddressText(NDB_RESULT_MIX item) {
		String address = selectedMix.address;

		if (address != null && address.contains(",")) {
			return address;
		}

		if (!Utility.checkStringNotEmpty(address)) {
			try {
				address = selectedMix.admin_name;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		return Utility.adjustNull(address).trim();
	}

	void hidePoiInfo() {
		// INVISIBLE keeps the panel's layout space, unlike GONE.
		poiInfoLayout.setVisibility(View.INVISIBLE);
	}

	void initPickFromResults() {
		// Needs resultMixList to hold at least one result; result 0 becomes the initial selection
		// with index 0.
		NDB_RESULT_MIX item = resultMixList.get(0);

		this.pickInfo = new GasStationMapPickInfo();
		NDB_RESULT result = item.dbResult;
		this.pickInfo.map_x = result.x;
		this.pickInfo.map_y = result.y;

		pickInfo.name = item.name;
		pickInfo.selectedPoiIndex = 0;
		poiName = pickInfo.name;
	}

	void initView() {
		DebugHelper.debugLog(TAG, "initView()");
		// Resetting savedZoom to -1 makes the first addPoiMarks keep the zoom that fits all marks.
		savedZoom = -1;
		initPickFromResults();
		if (gasStationDataMap == null) {
			menuMode = 516;
		} else {
			menuMode = 512;
		}
	}

	@Override
	public void getBundle(Bundle bundle) {
		if (bundle != null) {
			this.kindName = bundle.getString("kind_name", null);

			if (bundle.getSerializable("dbKindResultList") != null) {
				dbResultList = (ArrayList<NDB_RESULT>) bundle.getSerializable("dbKindResultList");
				if (dbResultList != null && dbResultList.size() != 0) {
					// resultMixList stays null when the extra is missing or empty.
					resultMixList = new ArrayList<NDB_RESULT_MIX>();
					for (NDB_RESULT result : dbResultList) {
						NDB_RESULT_MIX item = SearchEngine.getMixByNDBResult(result);
						resultMixList.add(item);
					}
				}
			}
		}
	}

	void setCurrentPoisOnMap(int mode) {
		DebugHelper.debugLog(TAG, "setCurrentPoisOnMap()");
		// Marks are redrawn first, then the current selection is applied again on top of them.
		addPoiMarks(mode);
		if (pickInfo != null) {
			selectPoi(pickInfo.selectedPoiIndex);
		} else {
			hidePoiInfo();
		}
	}

	void saveZoomLevel() {
		savedZoom = CitusApi.Map.getZf();
	}

	void addPoiMarks(int mode) {
		int currentIndex;
		if (pickInfo == null) {
			currentIndex = -1;
		} else {
			currentIndex = pickInfo.selectedPoiIndex;
		}

		CitusApi.Map.clearGasStationMark();
		int totalResultSize = resultMixList.size();
		int poiCount = totalResultSize - 1;
		int currentPoiBrdCode = 0;
		int x = 0, y = 0;
		// Loop runs downward; every unselected station gets a normal mark, and the selected one's
		// data is kept for later. With 3 results and index 1 selected, marks 2 and 0 are added
		// here and 1 after the loop.
		for (int i = poiCount; i >= 0; i--) {
			NDB_RESULT_MIX item = resultMixList.get(i);
			NDB_RESULT result = item.dbResult;
			lastBrdCode = result.brd_code;

			if (i == currentIndex) {
				this.poiName = item.name;
				currentPoiBrdCode = result.brd_code;
				x = result.x;
				y = result.y;
			} else {
				CitusApi.Map.addGasStationMark(i, result.brd_code, result.x, result.y, false);
			}
		}
		// the selected station is marked after all others
		if (currentIndex >= 0) {
			CitusApi.Map.addGasStationMark(currentIndex, currentPoiBrdCode, x, y, true);
		}

		CitusApi.Map.zoomAllGasStationMark();
		// savedZoom is -1 after initView, so the first draw keeps the zoom that fits all marks.
		// Later draws restore the saved zoom instead.
		if (savedZoom < 0) {
			saveZoomLevel();
		}
		// The fitted zoom is overridden by savedZoom, which on the first draw equals that fitted
		// zoom.
		CitusApi.Map.setZf(savedZoom);
	}

	void showPoiInfoPanel() {
		poiInfoLayout.setVisibility(View.VISIBLE);
		showPoiInfoView();
	}

	void requestGasStationInfo() {
		if (!Utility.isNetworkWorking(this)) {
			Utility.showToast(this, R.string.please_check_network);
			return;
		}

		ArrayList<String> info = new ArrayList<String>();

		// Ubcodes are sent in result order, together with the raw results.
		for (NDB_RESULT_MIX item : resultMixList) {
			info.add(item.getUbcode());
		}

		GasStationRealTimeManager.getInstance().syncExtraGasStationsDataFromWeb(this, info, dbResultList, searchCallback);
	}

	/**
	 * onStart shows indeterminate progress; onSuccess and onFail both hide it, and only onSuccess
	 * reloads the data, switches the menu and redraws the marks.
	 */
	GasStationRealTimeManager.WebCallback searchCallback = new GasStationRealTimeManager.WebCallback() {

		@Override
		public void onSuccess() {
			setProgressBarIndeterminate(false);
			setProgressBarIndeterminateVisibility(false);
			gasStationDataMap = GasStationRealTimeManager.getInstance().getGasStationDataMap();
			menuMode = 512;
			updateMenu(menuMode);
			setCurrentPoisOnMap(menuMode);
		}

		@Override
		public void onStart() {
			setProgressBarIndeterminate(true);
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onFail() {
			setProgressBarIndeterminate(false);
			setProgressBarIndeterminateVisibility(false);
			Utility.showToast(UIGasStationMap.this, R.string.not_connect_internet);
		}

	};

	/**
	 * Icon sources in order: the stored bitmap, the stored resource, the kind and brand icon from
	 * IconSearch, then a fixed drawable. Which fixed drawable is chosen depends on whether a pick
	 * exists. selectPoi clears the first two through clearPickState, so after a selection the
	 * lookup goes by kind and brand.
	 */
	public void updatePoiImage() {
		Bitmap bitmap = poiImage;
		if (bitmap != null) {
			mapViewHolder.mImageIcon.setImageBitmap(bitmap);
		} else if (poiIconRes != -1) {
			mapViewHolder.mImageIcon.setImageResource(poiIconRes);
		} else {
			Bitmap icon = null;
			NDB_RESULT_MIX mix = selectedMix;

			if (mix != null && mix.mKindInfo != null) {
				icon = IconSearch.getIcon(
					mix.mKindInfo.kind_code,
					mix.dbResult.brd_code
				);
			}

			if (icon != null) {
				mapViewHolder.mImageIcon.setImageBitmap(icon);
			} else if (pickInfo != null) {
				mapViewHolder.mImageIcon.setImageResource(R.drawable.icon_search_axis);
			} else {
				mapViewHolder.mImageIcon.setImageResource(R.drawable.poi_cat_car);
			}

		}
	}

	public void selectPoi(int selectedIndex) {
		// A negative index or a missing list skips the selection and leads to the debug toast
		// below.
		boolean res = (selectedIndex >= 0) && (resultMixList != null) && (resultMixList.get(selectedIndex) != null);

		if (res) {
			clearPickState();
			NDB_RESULT_MIX mix = resultMixList.get(selectedIndex);
			res = Utility.checkStringNotEmpty(mix.getUbcode());

			if (res) {
				mapViewHolder.mUbcode = mix.getUbcode();
				// The station is looked up again by ubcode, and the first engine result becomes
				// the selection.
				ArrayList<NDB_RESULT> list = SearchEngine.getNdbResultByUbcode(mix.getUbcode());
				userPosition = null;
				selectedDbResult = list.get(0);
				selectedMix = SearchEngine.getMixByNDBResult(selectedDbResult);

				// Extra info is written only when real-time data exists for this ubcode; otherwise
				// the lines keep their earlier text.
				if (gasStationDataMap != null && gasStationDataMap.get(mapViewHolder.mUbcode) != null) {
					GasStationData gasStationData = gasStationDataMap.get(mapViewHolder.mUbcode);
					mapViewHolder.mExtraInfo01.setText(gasStationData.getBusiness());
					mapViewHolder.mExtraInfo02.setText(gasStationData.getSelfInfo(UIGasStationMap.this));
				}

				pickedPoiName = selectedMix.name;
				refreshPoiDetails();
				showPoiInfoPanel();
			}
		}

		if (!res)
			Utility.showDebugToast(this, "Invalid selectedIndex:" + selectedIndex);

	}

	public void updateMenu(int menuResId) {
		// Nothing happens until onCreateOptionsMenu has stored the menu; after that, the menu is
		// cleared and rebuilt for the given mode.
		if (optionsMenu != null) {
			optionsMenu.clear();
			setActionMenuMode(menuResId);
			OptionMenuHelper.setMenuOptionsByMenuEvent(optionsMenu, menuResId);
		}
	}

	void refreshPoiDetails() {
		updateInfoTexts();
		updatePoiImage();
	}

	void applyTitle() {
		if (kindName != null) {
			setTitle(kindName);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			return;
		}
		actionBar.removeAllTabs();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This has to run before initView, which picks menu mode 516 when no station data is
		// loaded and 512 otherwise.
		loadGasStationData();
		// On a restore initView is skipped, so menuMode and savedZoom keep their static values and
		// the pick comes from the saved index.
		CitusApi.Map.pauseMoveCenter();

		if (savedInstanceState == null) {
			initView();
		} else {
			pickInfo = resolvePickInfo(savedInstanceState);
		}
		setActionMenuMode(menuMode);
		applyTitle();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Only the first menu passed in is kept; its items are filled by updateMenu, which
		// onResume calls.
		if (optionsMenu == null) {
			optionsMenu = menu;
		}

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int id = item.getItemId();

		switch (id) {
		// Item id 512 closes the screen, and item 516 starts the web request for real-time data.
		case 512:
			finish();
			break;
		case 516:
			menuMode = 516;
			requestGasStationInfo();
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks are removed and the engine is returned to the current position when the screen
		// leaves the foreground.
		CitusApi.Map.clearGasStationMark();
		EngineApi.UI_SetMapMoveMode((byte) 0, true, true);
		EngineApi.UI_GoCurrent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugHelper.debugLog(TAG, "onResume()");
		updateMenu(menuMode);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void clearPickState() {
		// -1 and null reset the panel to no selection, matching the checks in updatePoiImage and
		// getDistanceText.
		poiImage = null;
		poiIconRes = -1;
		selectedDbResult = null;
		selectedMix = null;
	}

	protected String getAddressLine() {
		// A selected station's address wins over a position address.
		String address = userPosition != null ? userPosition.toLatELonFormat() : "";
		address = selectedMix != null ? getMixAddress(selectedMix) : address;
		return address;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
		// Marks are drawn each time the engine surface is created, so they come back after the
		// surface is recreated.
		setCurrentPoisOnMap(menuMode);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		EngineApi.MV3D_OnSurfaceDestroyed(holder.getSurface());
	}

}
