/*
 * Drives the screen shown after a road is picked in an address search, offering three ways to
 * place a point on that road: the road as a whole, a list of its intersections, or a house number
 * typed on the numeric keyboard. The three search handlers each work out a town id from the road
 * list controller, the keyboard's city-town state or a town fixed by setCityTownId. They then ask
 * the native KwnEngine for a position or intersection list and pass the result to the POI info,
 * road list or not-found screen through SceneManager. House-number lookups fall back to an exact
 * match against addresses stored in the SMS share database. onEnter must run before the
 * road-section button is used, because it fills roadName.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnIntersection;
import com.tortafen.jni.KwnPosition;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSFileDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;

public class UIAddrChooseAddress extends UIControl {
	
	private static final String TAG = "UIAddrChooseAddress";
	
	private UIAddrRoadList mCtrlRoadList;
	private UIAddrDBResult mCtrlDBResult;
	private UIPOIInfo mCtrlPOIInfo;
	
	/**
	 * Rebuilt on every successful lookup and handed to the POI info screen together with mPOIInfo,
	 * which is built once in init and shared by all paths.
	 */
	private SPOIData mSPOIData;
	private POIInfo mPOIInfo;
	
	String roadName = "";
	TextView tvRoadName;
	int cityTownId = 0;
	boolean bSingleTownId = false;
	/**
	 * Static, so these values outlive this controller and are shared with any other instance;
	 * launchKeyboard is true only after the address-number button was the last search chosen, and
	 * mainRoad holds the road whose intersections were last searched.
	 */
	static boolean launchKeyboard = false;
	static String mainRoad;
	
	@Override
	protected void init() {
		
		if(DebugHelper.checkOpen())
			Log.v(TAG, "UIAddrChooseAddress init()");
		
		mCtrlRoadList = (UIAddrRoadList) SceneManager.getController(R.layout.info_addr_road_list);
		mCtrlDBResult = (UIAddrDBResult) SceneManager.getController(R.layout.info_addr_db_result);
		mCtrlPOIInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
		
		// The double-brace initializer sets the fields of an anonymous POIInfo subclass; it needs
		// activity, so init must run after the activity is attached.
		mPOIInfo = new POIInfo() {{
			poiType = 9;
			poiTitle = UIAddrChooseAddress.this.activity.getResources().getString(R.string.info_query_result);
			returnType = 2;
		}};
		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		CompositeButton btnThisRoadSec = (CompositeButton) view.findViewById(R.id.btn_this_road_section);
		CompositeButton btnIntersection = (CompositeButton) view.findViewById(R.id.btn_intersection);
		CompositeButton btnAddrNumber = (CompositeButton) view.findViewById(R.id.btn_address_number);
		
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
				
				// Resets the road list to stage 1 before leaving; the intersection button sets
				// stage 2.
				mCtrlRoadList.setAddrQureyStage(1);
				
				// Coming from the road list, go straight back; otherwise reopen the keyboard and
				// make its own back step lead to the info main screen.
				if(getPrevious() == R.layout.info_addr_road_list)
					returnToPrevious();
				else{
					UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
					SceneManager.setUIView(R.layout.keyboard_input);
					control.setPrevious(R.layout.info_main);
				}

			}
			
		});
		
		btnThisRoadSec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				launchKeyboard = false;
				try {
					int townId = mCtrlRoadList.getTownId();
					// The empty third argument asks for the road itself rather than a numbered
					// address, using the road list's town id.
					KwnPosition data = KwnEngine.GetRoadFindPositionV2AtOnce(roadName, townId, "");
					// If the engine returned null, reading data.latitude here throws
					// NullPointerException, which the catch below swallows, so the screen does not
					// change.
					mSPOIData = new SPOIData() {{
						Name = roadName;
						SubBranch = new String("");
						address = new String("");
						tel = new String("");
						price = new String("");
						SPOI_NO = 1;
						Lat = data.latitude;
						Lon = data.longitude;
						Road_id = data.road_id;
					}};
					
					mCtrlPOIInfo.setPOIInfo(mPOIInfo);
					mCtrlPOIInfo.setSPOIData(mSPOIData);
					
					SceneManager.setUIView(R.layout.info_poi_info);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				
			}

		});
		
		btnIntersection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				launchKeyboard = false;
				mCtrlRoadList.setAddrQureyStage(2);
				
				// Also throws if no road is selected, since this line sits outside the try.
				String crossedRoadName = mCtrlRoadList.getSelectedRoadName().name;
				mainRoad = crossedRoadName;
				int townId = 0;
				
				try {
					// One city code on the road: use it, unless it is 0, in which case the
					// keyboard's city-town value is used.
					if(mCtrlRoadList.getSelectedRoadData().num_citycodes == 1){
						if(mCtrlRoadList.getSelectedRoadData().citycodes[0] == 0)
							townId = UIKeyboardInput.m_nCityTown;
						else
							townId = mCtrlRoadList.getSelectedRoadData().citycodes[0];
					}
					else {
						// With several city codes the keyboard value is used directly when it is
						// not a multiple of 100, e.g. 6301 gives remainder 1 and is kept, while
						// 6300 triggers a lookup by the selected city-town name.
						if(UIKeyboardInput.m_nCityTown %100 != 0)
							townId = UIKeyboardInput.m_nCityTown;
						else
							townId = KwnEngine.FindCityTownCode(UIAddrRoadList.mSelCityTown);
						
						// A null selected name overrides any lookup result with the keyboard
						// value.
						if(UIAddrRoadList.mSelCityTown == null)
							townId = UIKeyboardInput.m_nCityTown;
					}
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}
				
				// Clears intersections left from a previous search so the count below covers only
				// this road.
				KwnEngine.engineInit();
				KwnEngine.roadClearIntersections();
				int roadFindNamesCount = KwnEngine.roadFindIntersections(crossedRoadName, townId, 70, 0);
				
				KwnIntersection[] crossRoadList = new KwnIntersection[roadFindNamesCount];
				for(int i=0; i < roadFindNamesCount; i++) {
					crossRoadList[i] = KwnEngine.roadGetNthIntersection(i);
				}
				
				// An empty result shows the not-found screen with the town name prefixed to the
				// road, and its back step returns here.
				if(crossRoadList == null || crossRoadList.length == 0) {
					String strCityTown = UIKeyboardInput.GetCityTownName(townId, false);
					
					mCtrlDBResult.setNotFoundRoadName(strCityTown + crossedRoadName);
					mCtrlDBResult.setActiveUser(1);
					mCtrlDBResult.setPrevious(R.layout.info_addr_choose_address);
					
					SceneManager.setUIView(R.layout.info_addr_db_result);
				} else {
					// The comma is the separator CityTownManager places between parts of the town
					// name shown in the list.
					String cityTownName = CityTownManager.GetCityTownName(townId, ",");
					mCtrlRoadList.setSearchedCrossRoadList(crossRoadList, cityTownName);
					SceneManager.setUIView(R.layout.info_addr_road_list);
				}
			}
		});
		
		btnAddrNumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				launchKeyboard = true;
				launchKeyboard();
			}
		});
		
	}

	public void launchKeyboard(){
		final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
		control.setTitleString(activity.getResources().getString(R.string.info_input_addr_number));
		control.setInputType(InputType.TYPE_CLASS_NUMBER);
		control.setInputCondition(1, 0);
		control.setNumericDisableKeys(".");
		
		control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener(){
			
			@Override
			public void OnInputDone(CharSequence inputText) {
				
				// Confirm is kept from jumping to the previous screen; empty input just leaves the
				// keyboard open.
				control.EnableConfirmToPrevious(false);
				if(inputText.length() == 0)
					return;
				
				int townId = 0;
				
				try {
					UIAddrRoadList ctrl = (UIAddrRoadList) SceneManager.getController(R.layout.info_addr_road_list);
					if(DebugHelper.checkOpen()) {
						Log.i(TAG, "ChooseAddress##Number:CheckTownId");
					}
					// Once setCityTownId has been called, its id wins on every later input, as no
					// code here clears bSingleTownId.
					if(bSingleTownId) {
						if(DebugHelper.checkOpen()) {
							Log.i(TAG, "ChooseAddress##Number:SingleTownId");
						}
						townId = cityTownId;
					} else if(ctrl.HasTownId()) {
						townId = ctrl.getTownId();
						if(DebugHelper.checkOpen()) {
							Log.i(TAG, "ChooseAddress##Number:HasTownId:" + townId);
						}
					} else {
						townId = KwnEngine.FindCityTownCode(UIAddrRoadList.mSelCityTown);
						if(DebugHelper.checkOpen()) {
							Log.i(TAG, "ChooseAddress##Number:not HasTownId(get from mSelCityTown):" + townId);
						}
						if(UIAddrRoadList.mSelCityTown == null)
							townId = UIKeyboardInput.m_nCityTown;
					}
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}
				
				// Dashes become 之, one char for one char, so the length is unchanged and indexing
				// inputText by numberTemp's length still hits the last char.
				String numberTemp = inputText.toString();
				if(numberTemp.indexOf('-') >= 0)
					numberTemp = numberTemp.replace('-', '之');
				
				char lastChar = inputText.charAt(numberTemp.length() - 1);
				
				// 以數字結尾時補上「號」
				if(lastChar != '號' && lastChar >= '0' && lastChar <= '9')
				{
					// A trailing digit gets 號 appended with the result capped at 20 chars, e.g.
					// "3-5" becomes "3之5號", while a 25-char input is cut to 19 chars plus 號.
					if(numberTemp.length() < 20)
						numberTemp = numberTemp + "號";
					else 
						numberTemp = numberTemp.substring(0, 19) + "號";
				}
				
				if(DebugHelper.checkOpen()) {
					Log.v(TAG, "GetRoadFindPositionV2AtOnce() ");
					Log.v(TAG, "getSelectedRoadName().name: " + mCtrlRoadList.getSelectedRoadName().name);
					Log.v(TAG, "townId: " + townId);
					Log.v(TAG, "KwnEngine.ProcessAddressString(numberTemp,true,false): " + KwnEngine.ProcessAddressString(numberTemp,true,false));
				}
				// The engine gets the processed number string, not the raw input.
				final KwnPosition lonLat = KwnEngine.GetRoadFindPositionV2AtOnce(mCtrlRoadList.getSelectedRoadName().name, townId, KwnEngine.ProcessAddressString(numberTemp,true,false));
				final String number = numberTemp;
				// The door-plate flag is true only when the processed string contains character
				// code 34399.
				boolean bHasDoorPlateNo = KwnEngine.ProcessAddressString(numberTemp, true, false).indexOf(34399) >= 0; 

				String searchAddr = mCtrlRoadList.getSelectedRoadName().name + number;
				double[] tmp = {0, 0};
				
				boolean bMatchAddrRules = CheckAddressRules(searchAddr);
				
				// The engine result is used only when it is non-null, the text passes
				// CheckAddressRules and the door-plate flag is set; otherwise the share list is
				// tried.
				if(lonLat != null && bMatchAddrRules && bHasDoorPlateNo){
					mSPOIData = new SPOIData() {{
						Name = mCtrlRoadList.getSelectedRoadName().name + number;
						SubBranch = new String("");
						address = new String("");
						tel = new String("");
						price = new String("");
						SPOI_NO = 1;
						Lat = lonLat.latitude;
						Lon = lonLat.longitude;
						Road_id = lonLat.road_id;
					}};
					
					mCtrlPOIInfo.setPOIInfo(mPOIInfo);
					mCtrlPOIInfo.setSPOIData(mSPOIData);
					
					SceneManager.setUIView(R.layout.info_poi_info);
				}else {
					
					if(searchShareList(activity, searchAddr, tmp)) {
						mSPOIData = new SPOIData() {{
							Name = mCtrlRoadList.getSelectedRoadName().name + number;
							SubBranch = new String("");
							address = new String("");
							tel = new String("");
							price = new String("");
							SPOI_NO = 1;
							
						}};
						// searchShareList fills index 0 with longitude and index 1 with latitude, in degrees.
						mSPOIData.Lon = (int) (tmp[0] * 1E6);
						mSPOIData.Lat = (int) (tmp[1] * 1E6);
						
						mCtrlPOIInfo.setPOIInfo(mPOIInfo);
						mCtrlPOIInfo.setSPOIData(mSPOIData);
						
						SceneManager.setUIView(R.layout.info_poi_info);
					}else {
						// Here the not-found screen's back step goes to the keyboard so the number
						// can be re-entered.
						mCtrlDBResult.setNotFoundRoadName(searchAddr);
						mCtrlDBResult.setActiveUser(1);
						SceneManager.setUIView(R.layout.info_addr_db_result);
						mCtrlDBResult.setPrevious(R.layout.keyboard_input);
					}
				}
			}
		});
		
		// Shows the keyboard and then points its back step at this screen.
		control.EnableConfirmToPrevious(false);
		SceneManager.setUIView(R.layout.keyboard_input);
		control.setPrevious(R.layout.info_addr_choose_address);
	}
	
	/**
	 * Returns true when the address has no 巷 or 弄, has no 號, or both last 巷 and 弄 positions come
	 * before the last 號; for example "中山路5巷3號" passes and "中山路3號5巷" fails. Any exception yields
	 * false.
	 */
	private static boolean CheckAddressRules(String address) {
		boolean result = false;
		try {
			int numSymbolIndex = address.lastIndexOf("號");		//號碼
			int spSymbolIndex1 = address.lastIndexOf("巷");		//巷道
			int spSymbolIndex2 = address.lastIndexOf("弄");		//弄號認定為巷道
			
			boolean bHaveAnySymbol = (spSymbolIndex1 != -1 || spSymbolIndex2 != -1);	//是否有巷弄號
			boolean bHaveNumber = (numSymbolIndex != -1);	//是否有號碼
			
			//沒有巷弄號、沒有號碼，或巷弄都在號碼之前，才算符合規則
			if(!bHaveAnySymbol ||                                    		//沒有巷弄號
			   !bHaveNumber ||                                      		//沒有號碼
			    (spSymbolIndex1 <= numSymbolIndex && spSymbolIndex2 <= numSymbolIndex) ) { //號碼在巷弄之後
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "地址解析發生錯誤");
		}
		return result;
	}
	
	@Override
	protected void loadSubViews() {
	
	}

	@Override
	protected void unloadSubViews() {
	
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		roadName = mCtrlRoadList.getSelectedRoadName().name;
		tvRoadName = (TextView) view.findViewById(R.id.label_landmark_name);
		tvRoadName.setText(roadName);
		
		UIInfoMain control = (UIInfoMain) SceneManager.getController(R.layout.info_main);
		control.SetKeyboardAddressInputMode();
	}
	
	@Override
	protected void onExit() {
		super.onExit();

	}
	
	/**
	 * Opens the share database, scans every entry in cursor order and stops at the first whose
	 * column 4 equals searchAddr exactly, writing column 7 to lonLat[0] and column 6 to lonLat[1];
	 * the array must hold at least two items and is left untouched when nothing matches.
	 */
	public static boolean searchShareList(Context context, String searchAddr, double[] lonLat) {
		boolean bAddrFound = false;
		
		SMSFileDBAdapter db = new SMSFileDBAdapter(context);
		
		db.open();
		
		Cursor smsFileCursor = null;
		
		
		try {
			// If the query throws SQLException the cursor stays null, nothing is scanned and false
			// is returned after the database is closed.
			smsFileCursor = db.getAllEntries();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(smsFileCursor != null) {
			if(smsFileCursor.moveToFirst()) {
				do {
					String poiAddr = smsFileCursor.getString(4);
					
					if(poiAddr.equals(searchAddr)) {
						// Column values are read as float, so the stored coordinates carry only
						// float precision.
						lonLat[0] = smsFileCursor.getFloat(7);
						lonLat[1] = smsFileCursor.getFloat(6);
						
						bAddrFound = true;
						break;
					}
				} while (smsFileCursor.moveToNext());
			}
			smsFileCursor.close();
		}
		db.close();
		
		return bAddrFound;
	}

	/**
	 * Fixes the town id used by every later address-number search from this controller.
	 */
	public void setCityTownId(int ctnCityTownId) {
		cityTownId = ctnCityTownId;
		bSingleTownId = true;
	}

	/**
	 * True only when flag is exactly 9.
	 */
	static public boolean hasAbsolutePos(double flag) {
		if(flag == 9)
			return true;
		return false;
	}

	/**
	 * Only flag matters: any value except 0 returns true, and bWithDoorPlateNo is ignored.
	 */
	static public boolean hasRelativePos(double flag, boolean bWithDoorPlateNo) {
		if(flag == 0)
			return false;
		return true;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		// Back runs the on-screen back button's handler only when that button is visible and
		// enabled, and the key is consumed either way so it never falls through to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
			return true;
		} else {
			return super.onKeyPressed(keyCode, event);
		}
	}
}
