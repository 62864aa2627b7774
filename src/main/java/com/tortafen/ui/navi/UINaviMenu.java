/*
 * Builds the in-navigation menu screen. It shows or hides buttons from the engine's guide mode and
 * from device checks, logs most button presses with the current guide mode, and opens the matching
 * screen or engine action. Saving the current position as a favorite is the longest path. The
 * click handler reads the engine's map-match result into mInfo and derives mWGS84Position and
 * mRoadAddress from it. It then either shows an over-limit dialog or opens a name editor for
 * result, and onActivityResult reuses those three fields to add the entry, so they must be filled
 * before the editor is launched. The setup helpers in onCreate dereference button fields, so they
 * rely on findViews having run during super.onCreate.
 */
package com.tortafen.ui.navi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.KwPosition;
import com.tortafen.n5.vr.VRHelper;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.UiGPSStatus;
import com.tortafen.ui.info.UIInfoAroundQuick;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.ui.info.UIInfoSearchKindResult;
import com.tortafen.ui.info.UiInfoFavNameEdit;
import com.tortafen.ui.info.UiKmptRouteSelectedActivity;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.DialogAgent;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.KindManager;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.gas.GasStationRealTimeManager;
import com.tortafen.utility.park.ParkingRealTimeManager;
import com.tortafen.widget.DrawableButton;
import com.tortafen.widget.SettingsButtonWidget;

import java.util.ArrayList;

import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.MAP_MATCH_RESULT_INFO;

public class UINaviMenu extends BaseActivity {

	/**
	 * Request code that ties the name-editor launch in ShowFavNameEditActivity to its reply in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_FAV_NAME = 1;
	
	/**
	 * Analytics category read from resources in onCreate and passed to gaClickEvent by the logging
	 * click handlers; it stays null until setGACategoryName runs.
	 */
	public String GA_EVENT_CATEGORY;

	SettingsButtonWidget btnToilets;
	SettingsButtonWidget btnGasStation;
	SettingsButtonWidget btnParking;
	SettingsButtonWidget btnAddCurPositionToFav;
	SettingsButtonWidget btnSetting;
	DrawableButton btnMute;
	DrawableButton btnSearch;
	DrawableButton btnStop;
	SettingsButtonWidget btnGPSStatus;
	SettingsButtonWidget btnRoutePath;
	DrawableButton btnHome;
	DrawableButton btnSetDest;
	DrawableButton btnVR;
	
	FavoriteHelper mFavoriteHelper;
	/**
	 * Map-match result, its WGS84 position and its region name for the favorite being saved. They
	 * are filled on each add-favorite click and again before the name editor opens, then read by
	 * checkThenAddFavorite when the edited name returns.
	 */
	MAP_MATCH_RESULT_INFO mInfo;
	KwPosition mWGS84Position;
	String mRoadAddress;	
	SettingsButtonWidget btnKmptTmc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setMuteButtonBackgroundStatus();
		setButtonStatusByGuideMode();		
		checkAddFavoriteGoneIfGpsNotOn();
		// The favorite helper and GA category are set before displayEditFavDialogIfNecessary, so a
		// name editor reopened here can later add the entry through mFavoriteHelper.
		mFavoriteHelper = new FavoriteHelper(UINaviMenu.this);
		setGACategoryName();
		
		displayEditFavDialogIfNecessary();
		
		hideFunctionIfN5();
	}
	
	/**
	 * Hides the KMPT button on N5 devices; its click listener stays attached but cannot be
	 * reached.
	 */
	void hideFunctionIfN5()
	{
		if (DeviceHelper.N5.isNaviKingN5(this))
		{
			btnKmptTmc.setVisibility(View.GONE);
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public int getLayoutId() {
		return R.layout.navi_menu;
	}

	private void setGACategoryName(){
		GA_EVENT_CATEGORY  = getString(R.string.ga_category_navi_list);
	}
	
	/**
	 * Picks the button set from guide mode. Mode 0 shows only Set Destination; modes 1 and 2 show
	 * Search, Stop and the navi info panel, with Stop labelled for simulation or for navigation.
	 * Any other value leaves the layout's default visibility.
	 */
	private void setButtonStatusByGuideMode() {
		LinearLayout layoutNaviInfo = (LinearLayout) findViewById(R.id.layout_navi_info);

		// Engine query for the current guide mode; the click handlers repeat this call so
		// analytics records the mode at click time.
		int guideMode = EngineApi.ApiProxy_getInteger(10, 0);
		boolean isNaviMode = EngineApi.RG_IsAble();

		// Route guidance active while guide mode reports off: treat as navigating
		if (isNaviMode && guideMode == 0) {
			guideMode = 2;
		}

		// Example: RG_IsAble returns true while mode reads 0, so mode becomes 2 and the Stop
		// button is labelled for stopping navigation.
		switch (guideMode) {
		case 0:
			btnSearch.setVisibility(View.GONE);
			btnStop.setVisibility(View.GONE);
			btnSetDest.setVisibility(View.VISIBLE);
			layoutNaviInfo.setVisibility(View.GONE);
			break;
		case 1:
			btnSetDest.setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);
			btnStop.setVisibility(View.VISIBLE);
			btnStop.setText(getString(R.string.ui_navi_menu_stop_simulate));
			layoutNaviInfo.setVisibility(View.VISIBLE);
			break;
		case 2:
			btnSetDest.setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);
			btnStop.setVisibility(View.VISIBLE);
			btnStop.setText(getString(R.string.ui_navi_menu_stop_navi));
			layoutNaviInfo.setVisibility(View.VISIBLE);
			break;
		}
		
		// VR button visibility depends only on the device check, not on guide mode.
		if(DeviceHelper.isShowVrFunction(this)){
			btnVR.setVisibility(View.VISIBLE);
		}
		else{
			btnVR.setVisibility(View.GONE);
		}
	}

	@Override
	public String getPageViewName() {
		return this.getString(R.string.ga_event_map_list_page);
	}

	@Override
	protected void getBundle(Bundle savedState) {
	}

	@Override
	public void findViews() {
		super.findViews();

		// Button fields bound here are dereferenced without null checks by onCreate's helpers and
		// by setListener, so each id must exist in navi_menu.
		btnToilets = (SettingsButtonWidget) findViewById(R.id.btn_toilets);
		btnGasStation = (SettingsButtonWidget) findViewById(R.id.btn_gas_station);
		btnParking = (SettingsButtonWidget) findViewById(R.id.btn_parking);
		btnAddCurPositionToFav = (SettingsButtonWidget) findViewById(R.id.btn_addFav);
		btnSetting = (SettingsButtonWidget) findViewById(R.id.btn_setting);
		btnMute = (DrawableButton) findViewById(R.id.btn_mute);
		btnSearch = (DrawableButton) findViewById(R.id.btn_search);
		btnStop = (DrawableButton) findViewById(R.id.btn_stop);
		btnSetDest = (DrawableButton) findViewById(R.id.btn_set_dest);
		btnRoutePath = (SettingsButtonWidget) findViewById(R.id.btn_route_path);
		btnGPSStatus = (SettingsButtonWidget) findViewById(R.id.btn_gps_status);
		btnHome = (DrawableButton) findViewById(R.id.btn_home);
		btnVR = (DrawableButton) findViewById(R.id.btn_voice_recognize);
		btnKmptTmc = (SettingsButtonWidget)findViewById(R.id.btn_kmpt);
	}
	
	/**
	 * Hides the add-favorite button when the engine reports an inactive state (0); the click
	 * handler repeats the check at click time.
	 */
	void checkAddFavoriteGoneIfGpsNotOn() {
		boolean bGPSNotWorking = EngineApi.getIsActive() == 0;
		btnAddCurPositionToFav.setVisibility(bGPSNotWorking ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setListener() {
		// The three quick-search buttons map to fixed positions in the kind list: toilets 6, gas
		// station 7, parking 8. startQuickKindActivity does nothing if the list is shorter than
		// that.
		btnToilets.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int guideMode = EngineApi.ApiProxy_getInteger(10, 0);
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga44_action_navi_list_click_toilets, guideMode);
				startQuickKindActivity(6);
			}
		});
		btnGasStation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int guideMode = EngineApi.ApiProxy_getInteger(10, 0);
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga45_action_navi_list_click_gas_station, guideMode);
				startQuickKindActivity(7);
			}
		});
		btnParking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int guideMode = EngineApi.ApiProxy_getInteger(10, 0);
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga46_action_navi_list_click_park, guideMode);
				startQuickKindActivity(8);
			}
		});
		// Inside this listener, its own helper methods shadow the activity methods of the same
		// names.
		btnAddCurPositionToFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If the engine went inactive after the menu opened, the button is made
				// unclickable and nothing is saved.
				if (EngineApi.getIsActive() == 0) {
					btnAddCurPositionToFav.setClickable(false);
					return;
				}
				
				int guideMode = EngineApi.ApiProxy_getInteger(10, 0);
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga47_action_navi_list_click_record, guideMode);
				// Order matters: getWGS84Position reads mInfo and may overwrite its road name and
				// id, so the fallback name is applied only afterwards, and the region lookup needs
				// the finished position.
				mInfo = getMapMatchResultInfo();
				mWGS84Position = getWGS84Position();
				mInfo = fixRoadNameIfEmpty(mInfo);
				mRoadAddress = SearchEngine.RegionFilter.getRegionNameByLonLat(mWGS84Position);

				// The over-limit dialog appears only for a location not yet saved when the limit
				// is reached. Example: limit reached and position new shows the dialog; the same
				// position saved earlier opens the name editor instead.
				boolean isNotAddedFav = !mFavoriteHelper.checkFavoriteExist(mInfo.roadName, "", mWGS84Position);
				boolean bShowDialog = isNotAddedFav && mFavoriteHelper.checkFavoriteOverLimitCount();

				if (bShowDialog) {
					showFavoriteOverLimitCountDialog();
				}
				else {
					showEditNameDilagBefroeAddFav(UINaviMenu.this);
				}
			}
			
			// A null or empty road name becomes the fallback label. The first test only narrows
			// this to road id 0, and the second catches the rest, for example id 12 with an empty
			// name.
			MAP_MATCH_RESULT_INFO fixRoadNameIfEmpty(MAP_MATCH_RESULT_INFO info) {
				if (info != null && //
						info.kwt_roadId == 0 && //
						(info.roadName == null || // 
						(info.roadName != null && info.roadName.isEmpty())))// 
				{
					info.roadName = "一般道路";
				}
				
				if (info.roadName == null || info.roadName.length() == 0) {
					info.roadName = "一般道路";
				}
				
				return info;
			}
			
			// Fills a fresh result object from the engine's current map match.
			MAP_MATCH_RESULT_INFO getMapMatchResultInfo() {
				MAP_MATCH_RESULT_INFO info = new MAP_MATCH_RESULT_INFO();
				EngineApi.MM_GetResult(info);
				return info;
			}
			
			// Uses the matched coordinates when is_match is 1. Otherwise it falls back to the car
			// position and refreshes mInfo's road name and id from a lookup around that point with
			// a radius argument of 50. Coordinates are truncated to int before projection to
			// WGS84.
			KwPosition getWGS84Position() {
				double ccp_x = mInfo.x;
				double ccp_y = mInfo.y;
				IPOINT car_pt = EngineApi.SYS_GetCarPos();
				if (mInfo.is_match != 1) {
					ccp_x = car_pt.x;
					ccp_y = car_pt.y;
					mInfo.roadName = EngineApi.SYS_GetRoadName((int) ccp_x, (int) ccp_y, 50);
					mInfo.kwt_roadId = EngineApi.SYS_GetRoadId((int) ccp_x, (int) ccp_y, 50);
				}
				return CitusApi.PROJ_MaptoWGS84((int) ccp_x, (int) ccp_y);
			}
			
			// Confirming the over-limit dialog saves under the road name without opening the name
			// editor.
			void showFavoriteOverLimitCountDialog() {
				DialogAgent.getFavoriteOverLimitCountDialog(UINaviMenu.this, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								checkThenAddFavorite();
							}
						}).show();
			}
			
			// Adds only when the existence check fails, but the toast and the member step run
			// either way.
			void checkThenAddFavorite() {
				boolean isAddedFav = mFavoriteHelper.checkFavoriteExist(mInfo.roadName, "", mWGS84Position);
				
				if (!isAddedFav) {
					addFavorite();
				}
				
				showAddFavMsg();
				registerMemberOrUploadData();
			}
			
			void showAddFavMsg() 
			{
				Toast.makeText(UINaviMenu.this, getString(R.string.ui_navi_menu_msg_add_fav), Toast.LENGTH_SHORT).show();
			}
			
			// A non-empty region name selects the address icon and numeric argument 5 and stores
			// the region as the address. Otherwise argument 4 and the axis icon are used, and the
			// null or empty region is passed through.
			void addFavorite() {
				if (mRoadAddress != null && !mRoadAddress.equals("")) {
					mFavoriteHelper.addFavoriteToDB(UINaviMenu.this, mInfo.roadName, mInfo.roadName, null, mWGS84Position, null, null, 5,
							BitmapFactory.decodeResource(getResources(), R.drawable.icon_search_address), mRoadAddress, mCallingActivity);
				}
				else
				{
					mFavoriteHelper.addFavoriteToDB(UINaviMenu.this, mInfo.roadName, mInfo.roadName, null, mWGS84Position, null, null, 4,
							BitmapFactory.decodeResource(getResources(), R.drawable.icon_search_axis), mRoadAddress, mCallingActivity);
				}
					
			}
			
			// Either shows the member registration tip for code 6, leaving this screen open, or
			// uploads local favorites and closes the menu.
			void registerMemberOrUploadData() 
			{
				if (MemberHelper.isShowRegistherTip(UINaviMenu.this, 6)) {
					MemberHelper.checkRegisterStatusAndShowTip(UINaviMenu.this, 
							6, true);
				}
				else {
					MemberHelper.uploadMemberLocalFavData(UINaviMenu.this, false);
					finish();
				}
			}

		});
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int guideMode = EngineApi.ApiProxy_getInteger(10, 0);
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga48_action_navi_list_click_setting, guideMode);
				startActivity(new Intent(UINaviMenu.this, UISettingsTotalActivity.class));
			}
		});

		// Persists the new mute state, then flips the engine's voice flag. Example: with voice on,
		// isMute is false, so mute true is stored, voice is turned off and the highlight
		// background is shown.
		btnMute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isMute = !EngineApi.SYS_IsUseVoiceGuide();
				SettingsManager.setNaviSoundMute(UINaviMenu.this, !isMute);
				EngineApi.SYS_SetUseVoiceGuide(EngineApi.SYS_IsUseVoiceGuide() ? false : true);
				if (EngineApi.SYS_IsUseVoiceGuide())
				{
					btnMute.setBackgroundResource(R.drawable.button_selector_blue);
				} else 
				{
					btnMute.setBackgroundResource(R.drawable.button_selector_highlight_2);
				}

			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(UIInfoMain.getIntent(UINaviMenu.this));
			}
		});

		// Stopping clears both the navigation and the simulation targets and stops the TMC thread,
		// then returns to the map with its view mode reloaded.
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int guideMode = EngineApi.ApiProxy_getInteger(10, 0);

				// Simulation running: break it first
				if (guideMode == 1) {
					EngineApi.ApiProxy_execute(16);
				}

				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga42_action_navi_list_click_close_navi, guideMode);

				NaviEngine.stopRouting();
				NaviEngine.getNaviTargetManger().clearAllPosition();
				NaviEngine.getSimulatetargetManager().clearAllPosition();
				MapViewActivity.TMC_CCTV.stopTmcThread();

				SettingEngine.reloadMapViewMode();

				Intent intent = new Intent(UINaviMenu.this, MapViewActivity.class);
				startActivity(intent);
			}
		});

		btnSetDest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int guideMode = EngineApi.ApiProxy_getInteger(10, 0);
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga41_action_navi_list_click_destination, guideMode);
				startActivity(new Intent(UINaviMenu.this, UIInfoMain.class));
			}
		});

		btnGPSStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int guideMode = EngineApi.ApiProxy_getInteger(10, 0);
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga48_action_navi_list_click_gps, guideMode);

				Intent intent = new Intent(UINaviMenu.this, UiGPSStatus.class);
				startActivity(intent);
			}
		});

		btnRoutePath.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int guideMode = EngineApi.ApiProxy_getInteger(10, 0);
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga43_action_navi_list_click_route_list, guideMode);

				Intent intent = RouteListActivity.createIntent(UINaviMenu.this);
				startActivity(intent);
			}
		});
		
		// CLEAR_TOP removes activities above an existing home instance instead of stacking a new
		// one on top.
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int guideMode = EngineApi.ApiProxy_getInteger(10, 0);
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga40_action_navi_list_click_home, guideMode);

				Intent intentHome = new Intent(UINaviMenu.this, UIHome.class);
				intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentHome);
			}
		});
		
		btnVR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// N5 devices skip the network and VR map version checks
			    if(!DeviceHelper.N5.isNaviKingN5(UINaviMenu.this)){
			        // Without a network a toast is shown; with an outdated VR map the download
			        // dialog opens. In either case nothing is launched.
			        if(!Utility.isNetworkWorking(UINaviMenu.this)){
		                UtilityApi.showToast(UINaviMenu.this, R.string.ui_download_connect_fail);
		                return;
			        }
				    else if(!VRHelper.check3DVRMapVersion(UINaviMenu.this))
				    {
				        VRHelper.show3DVRDBDownLoadDialog(UINaviMenu.this);
				        return;
				    }
				}
				int guideMode = EngineApi.ApiProxy_getInteger(10, 0);
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga48_action_navi_list_click_voice, guideMode);
				Intent intent = VRHelper.getVrEntrance(UINaviMenu.this, 2);
				startActivity(intent);
			}
		});
		
		// Opens route selection; the button is hidden on N5 devices by hideFunctionIfN5.
		btnKmptTmc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int guideMode = EngineApi.ApiProxy_getInteger(10, 0);
				gaClickEvent(GA_EVENT_CATEGORY, R.string.ga61_action_navi_list_click_cctv, guideMode);
				
				Intent intent = new Intent(UINaviMenu.this , UiKmptRouteSelectedActivity.class);
				startActivity(intent);
				
			}
		});
		
		
	}

	// set mute button background by voice guide state
	void setMuteButtonBackgroundStatus() 
	{
		// Blue means voice guidance is on and highlight_2 means muted; the mute click handler
		// applies the same mapping after toggling.
		if (EngineApi.SYS_IsUseVoiceGuide() == true) 
		{
			btnMute.setBackgroundResource(R.drawable.button_selector_blue);
		} 
		else 
		{
			btnMute.setBackgroundResource(R.drawable.button_selector_highlight_2);
		}
	}

	/**
	 * Initializes the kind manager, then opens the search result list for the kind at the given
	 * index near the last known location. It returns silently when no manager is available or the
	 * index is past the end of the list.
	 */
	public void startQuickKindActivity(int index) {
		startQuickKindForGA(index);
		
		UIInfoAroundQuick.initKindManager(UINaviMenu.this);
		KindManager kindManager = UIInfoAroundQuick.getKindManager(this);
		KindManager.Kind1 kind1;
		
		if (kindManager == null) {
			return;
		}

		ArrayList<KindManager.Kind1> mainKindList = kindManager.getKind1List();
		
		if (index < mainKindList.size()) {
			// get Kind1 by index 
			kind1 = mainKindList.get(index);
			
			String kind1Name = kind1.kindName;
			// Point x goes into projectLat and y into projectLon, and both are passed in that
			// order to the intent builder.
			Point citusXYPoint = Utility.getCitusXYFromLastKnowLocation(UINaviMenu.this);
			int projectLat = citusXYPoint.x;
			int projectLon = citusXYPoint.y;
			
			// The result list gets the realtime-map flag when either the parking manager or the
			// gas station manager accepts this kind name.
			boolean isParking = 
					ParkingRealTimeManager.getInstance().isShowParkingMap(this, kind1Name);
			boolean isGasStation = 
					GasStationRealTimeManager.getInstance().isShowGasStationMap(this, kind1Name);
			
			Intent intent = UIInfoSearchKindResult.IntentAgent.getIntentByKind1NameQuickSelect(UINaviMenu.this, kind1Name, projectLat, projectLon, 
					isParking   || isGasStation);
						
			intent.putExtra("set_title_name", kind1Name);
			startActivity(intent);
		}
	}

	public void startQuickKindForGA(int index) {
		switch (index) {
		}
	}

	/**
	 * super is consulted first. The Up item returns to the map view and item 262144 goes to the
	 * home screen, both clearing activities above the target; other ids report super's result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bHandler = true;
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home: {
			// 回上一個Activity
			Intent intent = new Intent(this, MapViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		case 262144:{
			Intent intentHome = new Intent(UINaviMenu.this, UIHome.class);
			intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(intentHome);			
			break;
		}
		default:
			bHandler = super.onOptionsItemSelected(item);
		}

		return bHandler;
	}
	
	/**
	 * Refreshes the pending favorite fields the same way the click handler does, so a reopen from
	 * onCreate has current data, then opens the editor prefilled with the road name.
	 */
	private void showEditNameDilagBefroeAddFav(Context ctx)
	{
		mInfo = getMapMatchResultInfo();
		mWGS84Position = getWGS84Position();
		mInfo = fixRoadNameIfEmpty(mInfo);
		mRoadAddress = SearchEngine.RegionFilter.getRegionNameByLonLat(mWGS84Position);

		ShowFavNameEditActivity(mInfo.roadName);
	}
	
	/**
	 * Checked on each creation of this screen; reopens the name editor when FavoriteHelper's flag
	 * is set.
	 */
	private void displayEditFavDialogIfNecessary() {
		if (FavoriteHelper.getHasOpenEditFavDialog()) {
			showEditNameDilagBefroeAddFav(UINaviMenu.this);
		}
	}
	/**
	 * Activity-level counterpart used by showEditNameDilagBefroeAddFav, with the same fallback
	 * rule as the listener version.
	 */
	MAP_MATCH_RESULT_INFO fixRoadNameIfEmpty(MAP_MATCH_RESULT_INFO info) {
		if (info != null && //
				info.kwt_roadId == 0 && //
				(info.roadName == null || // 
				(info.roadName != null && info.roadName.isEmpty())))// 
		{
			info.roadName = "一般道路";
		}
		if (info.roadName == null || info.roadName.length() == 0) {
			info.roadName = "一般道路";
		}
		
		return info;
	}

	MAP_MATCH_RESULT_INFO getMapMatchResultInfo() {
		MAP_MATCH_RESULT_INFO info = new MAP_MATCH_RESULT_INFO();
		EngineApi.MM_GetResult(info);
		return info;
	}

	/**
	 * Must be called after mInfo is assigned; an unmatched position replaces mInfo's road name and
	 * id with the car-position lookup.
	 */
	KwPosition getWGS84Position() {
		double ccp_x = mInfo.x;
		double ccp_y = mInfo.y;
		IPOINT car_pt = EngineApi.SYS_GetCarPos();
		if (mInfo.is_match != 1) {
			ccp_x = car_pt.x;
			ccp_y = car_pt.y;
			mInfo.roadName = EngineApi.SYS_GetRoadName((int) ccp_x, (int) ccp_y, 50);
			mInfo.kwt_roadId = EngineApi.SYS_GetRoadId((int) ccp_x, (int) ccp_y, 50);
		}
		
		return CitusApi.PROJ_MaptoWGS84((int) ccp_x, (int) ccp_y);
	}
	
	/**
	 * Called from onActivityResult with the user's name. The existence check is keyed on mInfo's
	 * road name and position, not on the edited name.
	 */
	void checkThenAddFavorite(String editTextAddedFavName) {
		boolean isAddedFav = mFavoriteHelper.checkFavoriteExist(mInfo.roadName, "", mWGS84Position);
		
		if (!isAddedFav) {
			addFavorite(editTextAddedFavName);
		}
		
		showAddFavMsg();
		registerMemberOrUploadData();
	}

	void showAddFavMsg() 
	{
		Toast.makeText(UINaviMenu.this, getString(R.string.ui_navi_menu_msg_add_fav), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same icon and numeric-argument choice as the listener version, but the edited name is stored
	 * in both name fields.
	 */
	void addFavorite(String editTextAddedFavName) {
		if (mRoadAddress != null && !mRoadAddress.equals("")) {
			mFavoriteHelper.addFavoriteToDB(UINaviMenu.this, editTextAddedFavName, editTextAddedFavName, null, mWGS84Position, null, null, 5,
					BitmapFactory.decodeResource(getResources(), R.drawable.icon_search_address), mRoadAddress, mCallingActivity);
		}
		else
		{
			mFavoriteHelper.addFavoriteToDB(UINaviMenu.this, editTextAddedFavName, editTextAddedFavName, null, mWGS84Position, null, null, 4,
					BitmapFactory.decodeResource(getResources(), R.drawable.icon_search_axis), mRoadAddress, mCallingActivity);
		}
	}

	/**
	 * finish() runs only on the upload branch, so showing the registration tip leaves the menu
	 * open.
	 */
	void registerMemberOrUploadData() 
	{
		if (MemberHelper.isShowRegistherTip(UINaviMenu.this, 6)) {
			MemberHelper.checkRegisterStatusAndShowTip(UINaviMenu.this, 
					6, true);
		}
		else {
			MemberHelper.uploadMemberLocalFavData(UINaviMenu.this, false);
			finish();
		}
	}
	
	private void ShowFavNameEditActivity(String FavName)
	{
		Intent intent = new Intent();
		intent.setClass(this, UiInfoFavNameEdit.class);
		// add data into bundle
		Bundle bundle = new Bundle();
		// The road name goes under the fav_name key, which onActivityResult reads back from the
		// editor's reply.
		bundle.putString("fav_name", FavName);
		intent.putExtras(bundle);

		startActivityForResult(intent, REQUEST_CODE_FAV_NAME);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
	    // Only a confirmed reply to the name editor is handled. A cancelled reply, or a null or
	    // all-space name, adds nothing and leaves the menu open.
	    if (requestCode == REQUEST_CODE_FAV_NAME && resultCode == RESULT_OK) { 
	       Bundle bundle = data.getExtras();  // search result Bundle
	       String sFavName = bundle.getString("fav_name");
	       if ((sFavName != null) && (!FormalString.isAllSpace(sFavName)))
	       {
	    	   checkThenAddFavorite(sFavName);
	       }
	    }
	}
	
}
