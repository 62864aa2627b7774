/*
 * Shows the "no data found" screen after an address or contact lookup fails, with the failing
 * search text quoted above a fixed message. The active user mode decides which buttons are visible
 * and where Back, Cancel or the hardware back key lead. In address mode, going back can reopen a
 * house-number keyboard. Its completion handler looks up a position with KwnEngine, falls back to
 * UIAddrChooseAddress.searchShareList, and on a double miss shows this screen again with the
 * composed address. Callers set the not-found name and the active user before showing the screen,
 * because onEnter reads both.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPosition;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;

public class UIAddrDBResult extends UIControl {
	private static final String TAG = "UIAddrDBResult";
	
	/**
	 * Shown in quotes by onEnter; if it was never set, string concatenation prints "null" inside
	 * the quotes.
	 */
	String mNotFoundRoadName;
	
	/**
	 * Modes set through setActiveUser. onEnter uses them to pick buttons, and the return listener
	 * acts only for USER_ADDRESS, USER_VR_ADDRESS and USER_CONTACT.
	 */
	public static final int USER_ADDRESS = 1;
	public static final int USER_CONTACT = 2;
	public static final int USER_VR_CONTACT = 3;
	public static final int USER_VR_ADDRESS = 4;
	int mActiveUser;
	
	private POIInfo mPOIInfo;
	CompositeButton mBtnBack, mBtnRequery, mBtnCancel;
	
	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnSmsSearch = (CompositeButton) view.findViewById(R.id.btn_sms_search);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnRequery = (CompositeButton) view.findViewById(R.id.btn_requery);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		
		btnHome.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
    			NaviKingService.beepValneVelHome(); 
    			SceneManager.setUIView(R.layout.home);		
            }
		});

		mBtnRequery.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// Only address mode reopens the keyboard; in every other mode this button just
				// beeps.
				if(mActiveUser ==USER_ADDRESS)
				{
					UIInfoMain control = (UIInfoMain) SceneManager.getController(R.layout.info_main);
					// Switches the shared keyboard controller to address input and empties it so
					// the user retypes from scratch. setPrevious runs after setUIView so that
					// leaving the keyboard lands on info_main.
					UIKeyboardInput controlKB = control.SetKeyboardAddressInputMode();
					controlKB.clearEditText();

					SceneManager.setUIView(R.layout.keyboard_input);	
					controlKB.setPrevious(R.layout.info_main);
				}
				
			}
		});
	
        boolean bSupportPhone = NaviKing.IsSupportPhoneFeature();
        // Without phone support, the SMS button and its label are made invisible rather than
        // wired, so they keep their place in the layout.
        if(bSupportPhone){
        	btnSmsSearch.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
        			NaviKingService.beepValneVelHome(); 
					UIAddrSearchSMS ctrlAddrSearchSMS = (UIAddrSearchSMS) SceneManager.getController(R.layout.info_addr_search_sms);
					ctrlAddrSearchSMS.setActiveGroupId(R.id.vg_addr_search_sms_info);
		        	SceneManager.setUIView(R.layout.info_addr_search_sms);
	            }
			});
    	}else{
    		View tv = view.findViewById(R.id.label_sms_search);
    		tv.setVisibility(View.INVISIBLE);
    		btnSmsSearch.setVisibility(View.INVISIBLE);
    	}
        
        // Back and Cancel share one listener; onEnter makes only one of them visible at a time.
        mBtnBack.setOnClickListener(onReturnClickListener);
          
		mBtnCancel.setOnClickListener(onReturnClickListener);
	}
			
    
	private View.OnClickListener onReturnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			Log.v("UIAddrDBResult", " onReturnClickListener 回上一頁...");
			if (mActiveUser ==USER_ADDRESS) {
				
				// The launchKeyboard flag is set when the house-number keyboard was the last step.
				// In that case the keyboard is relaunched; otherwise the user goes back to the
				// address-input keyboard.
				if(UIAddrChooseAddress.launchKeyboard){
					LaunchInputAddrNOKeyboard();
				}else{
					UIInfoMain control = (UIInfoMain) SceneManager.getController(R.layout.info_main);
					UIKeyboardInput controlKB = control.SetKeyboardAddressInputMode();
					SceneManager.setUIView(R.layout.keyboard_input);	
					controlKB.setPrevious(R.layout.info_main);
				}

				
			}  else if( mActiveUser==USER_VR_ADDRESS){
				returnToPrevious();
			} else if (mActiveUser ==USER_CONTACT){
				UIContactList mCtrlContactList = (UIContactList) SceneManager.getController(R.layout.info_contact_list);
				mCtrlContactList.showAddrUnknownPOIInfo();
			}
		}
    };
	
	/**
	 * 取得輸入查詢中發生問題的路名
	 */
	public String getNotFoundRoadName(){
		return mNotFoundRoadName;
	}
	
	/**
	 * 設定輸入查詢中發生問題的路名
	 */
	public void setNotFoundRoadName(String notFoundRoadName){
		mNotFoundRoadName = notFoundRoadName;
	}

	@Override
	protected void loadSubViews() {}
	
	public void setActiveUser(int activeUser){
		this.mActiveUser = activeUser;
	}
	
	public int getActiveUser(){
		return mActiveUser;
	}
	
	@Override
	protected void onEnter() {
		Log.v(TAG, "查無資料");
		super.onEnter();
		TextView tvAddrInfo = (TextView)view.findViewById(R.id.label_addr_info);
		// The result is the quoted name followed by the resource message; for a name X the label
		// reads "X" plus that message.
		tvAddrInfo.setText("\""+mNotFoundRoadName+"\""+activity.getResources().getString(R.string.info_no_data_searched));
		
		// Address modes get Requery and Back, and all other modes get only Cancel. onKeyPressed
		// relies on this split to find the visible button.
		if (mActiveUser ==USER_ADDRESS || mActiveUser == USER_VR_ADDRESS) {
			mBtnRequery.setVisibility(View.VISIBLE);
			mBtnBack.setVisibility(View.VISIBLE);
			mBtnCancel.setVisibility(View.INVISIBLE);
		} else {
			mBtnRequery.setVisibility(View.INVISIBLE);
			mBtnBack.setVisibility(View.INVISIBLE);
			mBtnCancel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {}
	
	/**
	 * Maps hardware back to whichever of Back or Cancel is shown and enabled by calling its
	 * listener directly, so it behaves like a tap. The key is consumed even when neither button
	 * fires.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnBack);
				}
			} else if (mBtnCancel.isShown() && !mBtnCancel.isDisabled()) {
				View.OnClickListener ClickListener = mBtnCancel.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnCancel);
				}
			}
			return true;
		} else {
			return super.onKeyPressed(keyCode, event);
		}
	}
	
	/**
	 * Shows the keyboard input screen for entering the house number of the selected road.
	 */
	private void LaunchInputAddrNOKeyboard(){
		// Sets the flag so that a later return from this screen relaunches this number keyboard.
		UIAddrChooseAddress.launchKeyboard = true;
		UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
		//Title display input house number
		control.setTitleString(activity.getString(R.string.info_input_addr_number));
		
		//Numeric input
		control.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);

		control.setInputCondition(1, 0);
		
		// Disables the '.' key so the house number cannot contain a decimal point.
		control.setNumericDisableKeys(".");
		
		// The keyboard's return button goes to the address-input keyboard instead of the
		// keyboard's normal previous page.
		View.OnClickListener ReturnKey = new View.OnClickListener(){
			public void onClick(View v){
				NaviKingService.beepValneVelHome(); 
				Log.i(TAG, "UIAddrDBResult returnkey");
				
				UIInfoMain controlMain = (UIInfoMain) SceneManager.getController(R.layout.info_main);
				UIKeyboardInput control = controlMain.SetKeyboardAddressInputMode();

				SceneManager.setUIView(R.layout.keyboard_input);	
				control.setPrevious(R.layout.info_main);
			}
		};
		
		control.setKeyboardInputListener( new UIKeyboardInput.KeyboardInputListener(){
			public void OnInputDone(CharSequence inputText) {
				

				//keyboard 回上一頁修正 鍵盤上一頁點選確認隱藏
				control.EnableConfirmToPrevious(false);
				UIAddrChooseRoad mCtrlChooseRoad = (UIAddrChooseRoad) SceneManager.getController(R.layout.info_addr_choose_road);
				mCtrlChooseRoad.setAddrQureyStage(3);
				
				int townId;
				// Empty input does nothing, and the keyboard stays on screen.
				if(inputText.length()!=0)
				{	
					townId = control.GetSelectCityTownCode();
					String number = inputText.toString();
					// Appends '號' when the input ends in a digit: "12" becomes "12號" and "12-3"
					// becomes "12-3號", while input ending in a non-digit is kept as typed.
					char lastChar = inputText.charAt(number.length()-1);
					if(lastChar!='號' && lastChar>='0' && lastChar<='9' )
						number += "號";
					UIAddrRoadList mCtrlRoadList = (UIAddrRoadList) SceneManager.getController(R.layout.info_addr_road_list);
					
		            if (DebugHelper.checkOpen())
		            	Log.v(TAG, "GetRoadFindPositionV2AtOnce() 04");
					// Looks up the selected road with the town code chosen on the keyboard and the
					// processed number string.
					KwnPosition lonLat = KwnEngine.GetRoadFindPositionV2AtOnce(mCtrlRoadList.getSelectedRoadName().name, townId, KwnEngine.ProcessAddressString(number, true, false));	
					
					UIPOIInfo mCtrlPOIInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
					
					//if match "號"
					boolean bHasDoorPlateNo = KwnEngine.ProcessAddressString(number, true, false).indexOf('號') >= 0;
					
					if(bHasDoorPlateNo && lonLat != null){					
						final String road = mCtrlRoadList.getSelectedRoadName().name;
						final String num = number;
						final KwnPosition pos = lonLat;
						// Builds the POI with double-brace initialisation; the engine position's
						// latitude and longitude are copied unchanged.
						SPOIData mSPOIData = new SPOIData(){{						
	            			Name = road + num;
	            			SubBranch = new String("");
							address = new String("");			
							tel = new String("");
							price = new String("");			    			
							SPOI_NO = 1;
							Lat = pos.latitude;
							Lon = pos.longitude;
						}};
						
						POIInfo mPOIInfo = new POIInfo(){{
							returnType = 2;
							poiTitle = activity.getResources().getString(R.string.info_main_road);;
						}};
						
						mCtrlPOIInfo.setPOIInfo(mPOIInfo);
						mCtrlPOIInfo.setSPOIData(mSPOIData);
						
						
						
				    	SceneManager.setUIView(R.layout.info_poi_info);
					}
					else
					{
						// Composes city, then town if one exists, then road and number. The result
						// serves both as the fallback search key and as the not-found text.
						String ctname = CityTownManager.GetCityName(townId);
						if(CityTownManager.GetTownName(townId)!=null)
							ctname+= CityTownManager.GetTownName(townId);
						
						final String searchAddr = ctname+mCtrlRoadList.getSelectedRoadName().name+number;
						// When searchShareList returns true, it has filled index 0 with longitude
						// and index 1 with latitude, as the next lines read them.
						final double[] tmp = {0, 0};
						
						if( UIAddrChooseAddress.searchShareList(activity, searchAddr, tmp)){	
							final String road = mCtrlRoadList.getSelectedRoadName().name;
							final String num = number;
							SPOIData mSPOIData = new SPOIData(){{						
		            			Name = road + num;
		            			SubBranch = new String("");
								address = new String("");			
								tel = new String("");
								price = new String("");			    			
								SPOI_NO = 1;
							}};
							
							// Scales degrees by 1E6 and truncates to int, so 121.5 becomes
							// 121500000.
							mSPOIData.Lon = (int) (tmp[0] * 1E6);
							mSPOIData.Lat = (int) (tmp[1] * 1E6);
							
							POIInfo mPOIInfo = new POIInfo(){{
								returnType = 0;
							}};
							
							mCtrlPOIInfo.setPOIInfo(mPOIInfo);
							mCtrlPOIInfo.setSPOIData(mSPOIData);
							
					    	SceneManager.setUIView(R.layout.info_poi_info);
						}else{
							// Both lookups missed, so this same screen is shown again in address
							// mode with the composed address. setPrevious runs after setUIView.
							UIAddrDBResult mCtrlDBResult = (UIAddrDBResult) SceneManager.getController(R.layout.info_addr_db_result);
							mCtrlDBResult.setNotFoundRoadName(searchAddr);
							mCtrlDBResult.setActiveUser(UIAddrDBResult.USER_ADDRESS);
							SceneManager.setUIView(R.layout.info_addr_db_result);
							mCtrlDBResult.setPrevious(R.layout.info_main);
						}					
					}			
				}		
			}
		});
		
		//keyboard 回上一頁修正 鍵盤上一頁不點選確認隱藏
		control.EnableConfirmToPrevious(false);
		SceneManager.showUIView(R.layout.keyboard_input);	
		control.setBtnReturn(ReturnKey);
	}
}
