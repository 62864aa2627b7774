/*
 * Drives the address-search step for a city or town already chosen on the city/town screen. The
 * user can search by road name or jump straight to that area's city-hall entry. onEnter splits the
 * selected city/town id into mCityId and mTownId, and the road button opens a text keyboard. Input
 * containing "號" goes straight to a full-address lookup; other input lists matching roads and may
 * lead to a numeric house-number keyboard (launchKeyboard). Each successful lookup writes a new
 * SPOIData into mSPOIData and passes it with the shared mPOIInfo to the POI info screen. Failures
 * go to the DB result screen, and the query-stage field records how far the search has reached.
 */
package com.tortafen.ui.info;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPosition;
import com.tortafen.jni.KwnRoadName;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

public class UIAddrChooseRoad extends UIControl {

	private static final String TAG = "UIAddrChooseRoad";
	private static final boolean DEBUG = DebugHelper.DEBUG;

	/**
	 * Both are filled only in onEnter, so they hold the selection made before this screen was last
	 * entered.
	 */
	private int mCityId;
	private int mTownId;
	
	private SPOIData mSPOIData;
	private POIInfo mPOIInfo;

	public static final int QS_SEARCH_ROAD = 0;
	public static final int QS_CHOOSE_ROAD = 1;
	public static final int QS_CHOOSE_INTERSECTION = 2;
	public static final int QS_INPUT_NUMBER = 3;
	
	/**
	 * Holds one of the QS_* stages, or -1 until a search starts; other controllers can read it
	 * through getAddrQureyStage.
	 */
	private int InfoAddrQureyStage = -1; 
	
	private String mKeyword;
	
	
	UIAddrSelectCityTown mCtrlSelCityTown;

	/**
	 * Builds the POI header that every result screen here reuses, then wires the home, back,
	 * road-search and city-hall buttons.
	 */
	@Override
	protected void init() {
		mCtrlSelCityTown = (UIAddrSelectCityTown) SceneManager
				.getController(R.layout.info_addr_select_city_town);

		// One instance serves every lookup; only the SPOIData passed alongside it changes between
		// results.
		mPOIInfo = new POIInfo() {
			{
				poiType = 9;
				poiTitle = activity.getResources().getString(
						R.string.info_query_result);
				returnType = 2;
			}
		};

		CompositeButton btnHome = (CompositeButton) view
				.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view
				.findViewById(R.id.btn_back);
		
		CompositeButton btnChooseRoad = (CompositeButton) view.findViewById(R.id.addr_choose_road);
		CompositeButton btnChosseCityHall = (CompositeButton) view.findViewById(R.id.addr_choose_city_hall);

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
				// Group id 2 is set before the switch so the city/town screen opens on that group
				// when the user returns.
				mCtrlSelCityTown.setActiveGroupId(2);
				SceneManager.setUIView(R.layout.info_addr_select_city_town);
			}

		});
		btnChooseRoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 搜尋道路名
				NaviKingService.beepValneVelHome();

				final UIKeyboardInput control = (UIKeyboardInput) SceneManager
						.getController(R.layout.keyboard_input);
				control.setTitleString(activity.getResources().getString(
						R.string.info_input_road_name));
				control.setInputType(InputType.TYPE_CLASS_TEXT);
				control.setSupportedInputs(15);
				control.setSaveKeyboardInputMode(true);
				control.setActiveInputType(SettingsManager
						.getKeyboardInputMode());
				// Runs when the text keyboard confirms; empty input does nothing and leaves the
				// keyboard stage unchanged.
				control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
					@Override
					public void OnInputDone(CharSequence input) {
						final KwnRoadName[] roadList;
						if (input.length() != 0) {
							control.EnableConfirmToPrevious(false);
							mKeyword = input.toString();
							// Text that already has "號" holds a house number, so the road list and
							// number keyboard are skipped.
							if (mKeyword.contains("號")){
								// Input already holds a house number: search the full address directly
								int pivot = mKeyword.indexOf("號");
								String tmp = mKeyword.replace("號", "");
								String searchRdn = tmp.substring(0, pivot) + "號" + tmp.substring(pivot);
								searchAddr(mTownId, searchRdn);
								
							} else {
								// Returns only a count; the names are then read one by one with
								// roadGetNthName using indexes 0 to count-1, so the two calls must
								// stay in this order.
								int roadFindNamesCount = KwnEngine.roadFindNames(
										input.toString(), false, mTownId, 70, 0);
								Log.v("UIKeyboardInput", "roadFindNamesCount:"
										+ roadFindNamesCount);

								roadList = new KwnRoadName[roadFindNamesCount];
								for (int i = 0; i < roadFindNamesCount; i++) {
									roadList[i] = KwnEngine.roadGetNthName(i);
									Log.v("UIKeyboardInput", "道路清單:" + roadList[i]);
								}
								UIAddrRoadList mCtrlRoadList = (UIAddrRoadList) SceneManager
										.getController(R.layout.info_addr_road_list);
								if (roadList != null) {
									setAddrQureyStage(UIAddrChooseRoad.QS_CHOOSE_ROAD);
									mCtrlRoadList.setSearchedRoadList(roadList);
									// With no match, the typed text becomes the road name and the
									// user goes straight to house-number entry. With exactly one
									// match, that road is selected without showing the list. With
									// several matches, the list is refreshed and shown.
									if(roadList.length == 0){
										KwnRoadName Temp = new KwnRoadName();
										Temp.name = input.toString();
										mCtrlRoadList.setSelectedRoadName(Temp);
										launchKeyboard();
									} else if (roadList.length == 1) {
										mCtrlRoadList
												.setSelectedRoadName(roadList[0]);
										SceneManager
												.setUIView(R.layout.info_addr_choose_address);
									} else {
										mCtrlRoadList.needRefresh();
										SceneManager
												.setUIView(R.layout.info_addr_road_list);
									}
								}
							}
						}
					}
				});
				// The listener and options are set before the keyboard view is shown, and the
				// stage is set to QS_SEARCH_ROAD only after the switch.
				control.setQuickSpellParams(0);
				control.EnableConfirmToPrevious(false);
				SceneManager.setUIView(R.layout.keyboard_input);
				setAddrQureyStage(UIAddrChooseRoad.QS_SEARCH_ROAD);
			}//end onClick()
		});//end btnChooseRoad.setOnClickListener
		
		btnChosseCityHall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 市地首長按下後觸發事件
				NaviKingService.beepValneVelHome();

				final UIPOIInfo mCtrlPOIInfo = (UIPOIInfo) SceneManager
						.getController(R.layout.info_poi_info);

				// The entry is named after the selected city/town plus two spaces and the
				// localized city-hall label. It gets a new SPOIData on every press and no
				// coordinates are set here.
				final String name = mCtrlSelCityTown.getSelectedCityTownData().Name;
				mSPOIData = new SPOIData() {
					{
						Name = name + "  "
								+ activity.getResources().getString(R.string.info_city_hall);
						SubBranch = new String("");
						address = new String("");
						tel = new String("");
						price = new String("");
						SPOI_NO = 1;
					}
				};
				mCtrlPOIInfo.setPOIInfo(mPOIInfo);
				mCtrlPOIInfo.setSPOIData(mSPOIData);
				SceneManager.setUIView(R.layout.info_poi_info);
			}
		});
	}

	public String getKeyword() {
		return mKeyword;
	}
	
	public int getAddrQureyStage() {
		return InfoAddrQureyStage;
	}
	
	public void setAddrQureyStage(int queryStage) {
		InfoAddrQureyStage = queryStage;
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		TextView title = (TextView) view.findViewById(R.id.addr_area_name);
		title.setText(mCtrlSelCityTown.getSelectedCityName()
				+ mCtrlSelCityTown.getSelectedTownName());
		long cityTownId = mCtrlSelCityTown.getSelectedCityTownID();
		// Low 32 bits hold the town id, high 32 bits the city id
		mTownId = ((int) cityTownId) & 0xFFFFFFFF;
		mCityId = ((int) (cityTownId >> 32)) & 0xFFFFFFFF;
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}
	
	/**
	 * Reuses the shared keyboard controller as a number pad with "." disabled, and shows it with
	 * showUIView rather than setUIView. The road chosen earlier is read from the road-list
	 * controller when input is confirmed.
	 */
	private void launchKeyboard() {
		Log.v(this.TAG, " launchKeyboard ");
		final UIAddrChooseRoad mCtrlChooseRoad= (UIAddrChooseRoad) SceneManager.getController(R.layout.info_addr_choose_road);
		final UIAddrRoadList mCtrlRoadList = (UIAddrRoadList) SceneManager.getController(R.layout.info_addr_road_list);
		final UIAddrDBResult mCtrlDBResult= (UIAddrDBResult) SceneManager.getController(R.layout.info_addr_db_result);
		
		final UIPOIInfo mCtrlPOIInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
		
		final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);

		control.setTitleString(activity.getString(R.string.info_input_addr_number));
		control.setInputType(InputType.TYPE_CLASS_NUMBER);
		control.setInputCondition(1, 0);
		control.setNumericDisableKeys(".");
		control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
			@Override
			public void OnInputDone(CharSequence input) {
				control.EnableConfirmToPrevious(false);
				// The stage becomes QS_INPUT_NUMBER even when the input is empty, but a lookup
				// runs only for non-empty input.
				mCtrlChooseRoad.setAddrQureyStage(UIAddrChooseRoad.QS_INPUT_NUMBER);
				if (input.length() != 0){
					long cityTownId = mCtrlSelCityTown.getSelectedCityTownID();
					// The town is read again from the city/town controller at confirm time instead
					// of using mTownId.
					int townId = ((int) cityTownId) & 0xFFFFFFFF;
					
					String number = input.toString();
					String numberTemp = input.toString();

					if (DebugHelper.checkOpen()) 
						Log.v(TAG, "GetRoadFindPositionV2AtOnce() 03");
					final KwnPosition lonLat = KwnEngine.GetRoadFindPositionV2AtOnce(mCtrlRoadList.getSelectedRoadName().name, townId, KwnEngine.ProcessAddressString(numberTemp, true, false));
					
					boolean bHasDoorPlateNo;
					// The door-plate flag is set only when the processed number string contains
					// code 34399; a position alone is not enough to open the POI screen.
					if ((KwnEngine.ProcessAddressString(numberTemp, true, false)).indexOf(34399) >= 0 ) {
						bHasDoorPlateNo = true;
					} else {
						bHasDoorPlateNo = false;
					}

					if ( lonLat != null && bHasDoorPlateNo)
					{
						mSPOIData = new SPOIData() {
							{
								Name = mCtrlRoadList.getSelectedRoadName() + number
										+ "號";
								SubBranch = new String("");
								address = new String("");
								tel = new String("");
								price = new String("");
								SPOI_NO = 1;
								Lat = lonLat.latitude;
								Lon = lonLat.longitude;
							}
						};
						mCtrlPOIInfo.setPOIInfo(mPOIInfo);
						mCtrlPOIInfo.setSPOIData(mSPOIData);
						SceneManager.setUIView(R.layout.info_poi_info);
					} else {
						// Fallback text is the city name, the town name when there is one, the
						// road, the number and "號". It is searched in the share list, which fills
						// tmp with longitude then latitude.
						String ctname = CityTownManager.GetCityName(townId) + 
								((CityTownManager.GetTownName(townId) != null) ? CityTownManager.GetTownName(townId) : "" );
						
						String searchAddr = ctname + mCtrlRoadList.getSelectedRoadName() + number + "號";
						
						double[] tmp = new double[]{0.0, 0.0};
						if (UIAddrChooseAddress.searchShareList(activity, searchAddr, tmp ) ) {							
							mSPOIData = new SPOIData() {
								{
									Name = mCtrlRoadList.getSelectedRoadName() + number
											+ "號";
									SubBranch = new String("");
									address = new String("");
									tel = new String("");
									price = new String("");
									SPOI_NO = 1;
								}
							};
							// Degrees are scaled to millionths and truncated. For example, tmp[0]
							// = 121.5 becomes Lon 121500000.
							mSPOIData.Lon = (int)(tmp[0] * 1000000);
							mSPOIData.Lat = (int)(tmp[1] * 1000000);

							mCtrlPOIInfo.setPOIInfo(mPOIInfo);
							mCtrlPOIInfo.setSPOIData(mSPOIData);
							SceneManager.setUIView(R.layout.info_poi_info);
						} else {
							// On failure the stage goes back to QS_SEARCH_ROAD, and the DB result
							// screen is told to return to this screen.
							mCtrlDBResult.setNotFoundRoadName(searchAddr);
							mCtrlDBResult.setActiveUser(1);
							mCtrlChooseRoad.setAddrQureyStage(UIAddrChooseRoad.QS_SEARCH_ROAD);
							SceneManager.setUIView(R.layout.info_addr_db_result);
							mCtrlDBResult.setPrevious(R.layout.info_addr_choose_road);
							
						}
					}
				}
			}
		});
		control.EnableConfirmToPrevious(false);
		SceneManager.showUIView(R.layout.keyboard_input);
	}//end launchKeyboard()

	/**
	 * Looks up a full address typed in one piece. The city and town names for ctcode are put in
	 * front of searchRdn, and the joined text is normalized with ProcessAddressString. The engine
	 * is then reinitialized and its road position cleared before roadFindPositionV3 runs. A null
	 * position means not found.
	 */
	private void searchAddr(int ctcode, String searchRdn) {

		if (DEBUG)
			Log.v(this.TAG, " searchAddr ");

		final UIPOIInfo mCtrlPOIInfo;

		String[] cityTownName = CityTownManager.GetCityTownName(ctcode);
		String ctname = cityTownName[0]
				+ ((cityTownName[1] != null) ? cityTownName[1] : "");

		final String searchAddr = KwnEngine.ProcessAddressString(ctname + searchRdn, true, false);
		final KwnPosition lonLat;
		
        KwnEngine.engineInit();
		KwnEngine.roadClearPosition();
		
		lonLat = KwnEngine.roadFindPositionV3(searchAddr);
		if (lonLat != null) {
			boolean bHasDoorPlateNo;
			// As in launchKeyboard, only a match whose processed string contains code 34399 counts
			// as an exact door-plate hit and opens the POI screen directly.
			if ((searchAddr).indexOf(34399) >= 0 ) {
				bHasDoorPlateNo = true;
			} else {
				bHasDoorPlateNo = false;
			}
			
			if (bHasDoorPlateNo) {
				mSPOIData = new SPOIData() {{
								Name = searchRdn;
								SubBranch = new String("");
								address = new String("");
								tel = new String("");
								price = new String("");
								SPOI_NO = 1;
								Lat = lonLat.latitude;
								Lon = lonLat.longitude;
						}
				};
	
				mCtrlPOIInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
				mCtrlPOIInfo.setPOIInfo(mPOIInfo);
				mCtrlPOIInfo.setSPOIData(mSPOIData);
				SceneManager.setUIView(R.layout.info_poi_info);
			} else {
				// 在搜尋到路後判斷是否需要搜尋商圈清單
				double[] tmp = new double[]{0.0, 0.0};
				if (UIAddrChooseAddress.searchShareList(activity, searchAddr, tmp) ) {
					mSPOIData = new SPOIData() {
						{
							Name = searchRdn;
							SubBranch = new String("");
							address = new String("");
							tel = new String("");
							price = new String("");
							SPOI_NO = 1;
						}
					};
					mSPOIData.Lon = (int)(tmp[0] * 1000000);
					mSPOIData.Lat = (int)(tmp[1] * 1000000);
					mCtrlPOIInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
					mCtrlPOIInfo.setPOIInfo(mPOIInfo);
					mCtrlPOIInfo.setSPOIData(mSPOIData);
					SceneManager.setUIView(R.layout.info_poi_info);
				} else {
					showAddrNotFound(searchAddr);
				}
			}
		} else {
			showAddrNotFound(searchAddr);
		}
	}//end searchAddr()

	/**
	 * Shared failure path. It records the failed text, resets the stage to QS_SEARCH_ROAD, and
	 * shows the DB result screen with this screen set as its previous view.
	 */
	private void showAddrNotFound(String searchAddr) {
		UIAddrDBResult mCtrlDBResult = (UIAddrDBResult) SceneManager.getController(R.layout.info_addr_db_result);
		UIAddrChooseRoad mCtrlChooseRoad = (UIAddrChooseRoad) SceneManager.getController(R.layout.info_addr_choose_road);
		mCtrlDBResult.setNotFoundRoadName(searchAddr);
		mCtrlDBResult.setActiveUser(1);
		mCtrlChooseRoad.setAddrQureyStage(UIAddrChooseRoad.QS_SEARCH_ROAD);
		SceneManager.setUIView(R.layout.info_addr_db_result);
		mCtrlDBResult.setPrevious(R.layout.info_addr_choose_road);
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.v(this.TAG, " onKeyPressed ");

		CompositeButton btnBack;
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && btnBack.isDisabled() == false) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				
				if(ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			return true;
		}
		else
			return super.onKeyPressed(keyCode, event);
	}
}
