/*
 * Builds the settings main screen: a grid of menu entries, each a CompositeButtonData pairing a
 * label and icon with its own click listener, plus home, back and about buttons. init looks up the
 * three buttons, calls setGridView to build the entry list and the grid adapter, then wires the
 * buttons to one shared listener. That listener picks a target layout by device type and hands it
 * to SceneManager.setUIView. A tap on a grid cell runs the matching entry's listener unless that
 * entry is disabled, and the hardware back and menu keys replay the back and about listeners. The
 * purchase entry runs ExecutePurchaseFollow, which may show an internet reminder before it opens
 * the purchase detail screen.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortafen.R;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.model.CompositeButtonData;
import com.tortafen.model.PurchaseData;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.info.UIFBLogin;
import com.tortafen.ui.weblocation.UIInternetRemind;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.MenuAdapter;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;
import java.util.HashMap;

public class UISettingMain extends UIControl {
	private static final String TAG = "UISettingMain";

	/**
	 * Found in init; all three share onClickListener, which tells them apart by comparing the
	 * clicked view against each field.
	 */
	private CompositeButton btnHome,btnBack,btnAbout;
	
	/**
	 * Recreated on every setGridView call, while namesList keeps the instances added on the first
	 * call.
	 */
	private CompositeButtonData mBtnInternetData,mBtnExternalData,mBtnAroundData
				,mBtnCarNaviData,mBtnMapSettingData,mBtnHelpData,mBtnUpdateData
				,mBtnFactoryData,mBtnTripData,mBtnPurchaseData;
	
	/**
	 * Cleared in onExit, so the next setGridView looks the grid up again and attaches a new
	 * adapter to the namesList that was kept.
	 */
	GridView mGridView;
	ArrayList<CompositeButtonData> namesList;
	
	int mSelectedIndex = 0;
	
	
	public UISettingMain(){	}
	
	public UISettingMain(Activity activity, int stubID)
	{
		super(activity, stubID);
	}
	
	/**
	 * Home and back both start from the home layout and are then narrowed by device type; about
	 * always goes to system_info.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			
			NaviKingService.beepValneVelHome();
			
			int layoutID = -1;
			
			if (v.equals(btnHome) == true || v.equals(btnBack) == true){
				layoutID = R.layout.home;
				
				// PND 裝置一律回到導航選單
				if (DeviceHelper.IsPNDDevice(activity)) {

					layoutID = R.layout.navi_menu;

				} // 小型 PND：僅返回鍵回到導航選單
				else if (DeviceHelper.IsTrywin3DX_Device(activity) || DeviceHelper.IsWifi_OBU_PND_VersionSet(activity)) {
					if (v.equals(btnBack)) {
						layoutID = R.layout.navi_menu;
					}
				}			
				
			} else if (v.equals(btnAbout) == true){
				layoutID = R.layout.system_info;
			}
			
			SceneManager.setUIView(layoutID);
			
		}
	};
	

	@Override
	protected void init() {
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnAbout = (CompositeButton) view.findViewById(R.id.btn_about);
		
		setGridView();
		
		btnHome.setOnClickListener(onClickListener);
		btnBack.setOnClickListener(onClickListener);
		btnAbout.setOnClickListener(onClickListener);
		
	}
	
	
	
	/**
	 * Builds the ten entry data objects, fills namesList only while it is still null so later
	 * calls keep the first entry set, and binds the grid only while mGridView is null.
	 */
	public void setGridView(){

		// Every entry passes the same drawable for both icon arguments, followed by -1 and false;
		// its listener beeps and then switches to that entry's layout.
		mBtnInternetData = new CompositeButtonData(activity.getString(R.string.setting_main_internet) , R.drawable.icon_middle_locating_off  
				, R.drawable.icon_middle_locating_off, -1, false
				,new View.OnClickListener() {
					
					@Override
					public void onClick(View btn) {
						NaviKingService.beepValneVelHome();
						SceneManager.setUIView(R.layout.gps_internet_setting);
					}
				});
		
		mBtnExternalData = new CompositeButtonData(activity.getString(R.string.setting_main_external_gps) , R.drawable.icon_middle_gps_off  
				, R.drawable.icon_middle_gps_off, -1, false
				,new View.OnClickListener() {
					
					@Override
					public void onClick(View btn) {
						NaviKingService.beepValneVelHome();
						SceneManager.setUIView(R.layout.external_gps_setting);
					}
				});
		
		mBtnAroundData = new CompositeButtonData(activity.getString(R.string.setting_main_around_dst) , R.drawable.icon_middle_distance_off  
				, R.drawable.icon_middle_distance_off, -1, false
				,new View.OnClickListener() {
					
					@Override
					public void onClick(View btn) {
						NaviKingService.beepValneVelHome();
						SceneManager.setUIView(R.layout.around_dst_setting);
					}
				});
		
		mBtnCarNaviData = new CompositeButtonData(activity.getString(R.string.setting_main_car_navi) , R.drawable.icon_middle_carnav_off  
				, R.drawable.icon_middle_carnav_off, -1, false
				,new View.OnClickListener() {
					
					@Override
					public void onClick(View btn) {
						NaviKingService.beepValneVelHome();
						SceneManager.setUIView(R.layout.car_navi_setting);
					}
				});
		
		mBtnMapSettingData = new CompositeButtonData(activity.getString(R.string.setting_main_map_setting) , R.drawable.icon_middle_mapset_off  
				, R.drawable.icon_middle_mapset_off, -1, false
				,new View.OnClickListener() {
					
					@Override
					public void onClick(View btn) {
						NaviKingService.beepValneVelHome();
						SceneManager.setUIView(R.layout.navi_map_setting);
					}
				});
		
		mBtnHelpData = new CompositeButtonData(activity.getString(R.string.operation_help_switch_name) , R.drawable.icon_middle_tips_off  
				, R.drawable.icon_middle_tips_off, -1, false
				,new View.OnClickListener() {
					
					@Override
					public void onClick(View btn) {
						NaviKingService.beepValneVelHome();
						
						namesList.indexOf(mBtnHelpData);
						
						SceneManager.setUIView(R.layout.operation_help_switch);
					}
				});
		
		mBtnUpdateData = new CompositeButtonData(activity.getString(R.string.version_update_check_name) , R.drawable.icon_middle_update_off  
				, R.drawable.icon_middle_update_off, -1, false
				,new View.OnClickListener() {
					
					@Override
					public void onClick(View btn) {
						NaviKingService.beepValneVelHome();
						SceneManager.setUIView(R.layout.version_update_check);
					}
				});
		
		mBtnFactoryData = new CompositeButtonData(activity.getString(R.string.factory_setting_confirm_name) , R.drawable.icon_middle_default_off  
				, R.drawable.icon_middle_default_off, -1, false
				,new View.OnClickListener() {
					
					@Override
					public void onClick(View btn) {
						NaviKingService.beepValneVelHome();
						SceneManager.setUIView(R.layout.factory_setting_confirm);
					}
				});
		
		mBtnTripData = new CompositeButtonData(activity.getString(R.string.setting_trip_name) , R.drawable.icon_middle_member_off  
				, R.drawable.icon_middle_member_off, -1, false
				,new View.OnClickListener() {
					
					@Override
					public void onClick(View btn) {
						NaviKingService.beepValneVelHome();
						
						
						
						// Trip needs SDK level 8 or above; below that only a message dialog is
						// shown.
						if( Utils.GetSdkVersion() >= 8)
						{
							String m_FacebookId = SettingsManager.GetFBLogInId(activity);	// 登入的FBID
							
							// A non-empty stored login id opens the trip confirmation directly; a
							// null or empty id sends the user to the login screen, after
							// setCallActive(4) is set.
							if (m_FacebookId != null && m_FacebookId.length() > 0) {
								
								SceneManager.setUIView(R.layout.trip_setting_confirm);
								
								
							} else {
								UIFBLogin controller = (UIFBLogin) SceneManager.getController(R.layout.info_fb_login);
								UIFBLogin.setCallActive(4);
								SceneManager.setUIView(R.layout.info_fb_login);							
								
								
							}
							
							
							
						}
						else
						{
							// Only the negative button is wired, and it beeps and then dismisses
							// the dialog.
							final UIMessage msgDialog = new UIMessage(activity, 3);
							msgDialog.setMessageTitle(activity.getString(R.string.setting_trip_name));
							msgDialog.setMessageBody(activity.getString(R.string.android_sdk_version_trip_not_support), Gravity.CENTER);
							msgDialog.setNegativeButtonListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									NaviKingService.beepValneVelHome();
									msgDialog.dismiss();
								}
							});
							
							msgDialog.show();
						}
						
						

					}
				});
		
		mBtnPurchaseData = new CompositeButtonData(activity.getString(R.string.setting_purchase_name) , R.drawable.icon_middle_addon_off  
				, R.drawable.icon_middle_addon_off, -1, false
				,new View.OnClickListener() {
					
					@Override
					public void onClick(View btn) {
						NaviKingService.beepValneVelHome();
						
						// Passes setting_main as the layout id that the purchase detail screen
						// receives through setActiverLayoutID.
						ExecutePurchaseFollow(R.layout.setting_main);
						
					}
				});
		
		
		
		 if(namesList == null){
			 
			 namesList = new ArrayList<CompositeButtonData>();
			 
			 /* 依裝置與授權版本決定是否顯示加值選單 */
				boolean isDisplayMenu = false;
		   		// Starts true only when IsNotShowVR is false; on an A777 device, ANDing it with
		   		// its own negation makes it false. Samsung, CHT ITS, or a true CheckVersion(2) or
		   		// CheckVersion(13) each force it false. Example: a device that is none of these,
		   		// with VR shown and both version checks false, keeps it true, so the purchase
		   		// entry is added.
		   		isDisplayMenu = !VRUtils.IsNotShowVR(activity); 
		   		if(DeviceHelper.IsTryWinA777_Device(activity)){
		   			isDisplayMenu = isDisplayMenu && !DeviceHelper.IsTryWinA777_Device(activity);
		   		}
		   		
		   		isDisplayMenu = DeviceHelper.IsSamsungVersion(activity)?false:isDisplayMenu;
		   		isDisplayMenu = DeviceHelper.IsChtITSVersion(activity)?false:isDisplayMenu;
		   		isDisplayMenu = (AuthManager.CheckVersion(2) == false)?isDisplayMenu:false;
		   		isDisplayMenu = (AuthManager.CheckVersion(13) == false)?isDisplayMenu:false;
		   		
			// The order of the add calls is the grid order. Example: on a build that is neither
			// raw GPS nor Bolymin, with the purchase entry hidden and the internet-online set on,
			// the grid holds internet, external GPS, around, car navi, map setting, help, update,
			// factory and trip, which is nine entries.
			namesList.add(mBtnInternetData);
			if( !DeviceHelper.IsValneVelRawGPSVersion(activity))
			{
				namesList.add(mBtnExternalData);
			}
			namesList.add(mBtnAroundData);
			namesList.add(mBtnCarNaviData);
			namesList.add(mBtnMapSettingData);
			namesList.add(mBtnHelpData);
			
			boolean bRemoveUpdate = false;
			
			// The update entry is left out on ValneVel raw GPS and Bolymin builds.
			if( DeviceHelper.IsValneVelRawGPSVersion(activity)
					|| DeviceHelper.IsBolyminVersion(activity) 
				   )
				bRemoveUpdate = true;
			
			if( !bRemoveUpdate )
			{
				namesList.add(mBtnUpdateData);
			}
				
			namesList.add(mBtnFactoryData);
			// When shown, the purchase entry sits after factory and before trip.
			if( isDisplayMenu ){
		   		
				namesList.add(mBtnPurchaseData);
		   		
		   	}
			// The trip entry needs the internet-online version set and is also left out on ValneVel
			// raw GPS builds.
			if( DeviceHelper.IsInternetOnline_VersionSet(activity) 
					&& !DeviceHelper.IsValneVelRawGPSVersion(activity)
					)
				namesList.add(mBtnTripData);
		 }
			
		
		
		
		if(mGridView == null){
			mGridView = (GridView) view.findViewById(R.id.gridview);
			
			// The adapter is given namesList itself, so the positions reported to onItemClick
			// index the same list.
			MenuAdapter imageAdapter = new MenuAdapter(activity, namesList);
			mGridView.setAdapter(imageAdapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					
					Log.d(TAG, "mGridView onItemClick() position=" + position);
						
					
					// Positions outside the list return early, so get never throws an index
					// exception.
					if( position < 0 || position >= namesList.size() )
						return;
					
					CompositeButtonData btn = namesList.get(position);
					// Disabled entries do nothing; enabled ones run their stored listener with the
					// tapped cell view rather than a CompositeButton.
					if(btn.isDisable() == false){	
						btn.onClickListener.onClick(view);
					}	
				}
			});
							
			
		}
		
	}
	
    /**
     * Static, and takes the calling layout's id, which the detail screen receives as
     * activerLayoutID. It reads the purchase data once, then either runs the detail step at once
     * or defers it until the internet reminder is confirmed.
     */
    public static void ExecutePurchaseFollow(final int activerLayoutID) 
    {

		// Together with the stored internet tip, this check decides whether the reminder is shown.
		boolean bNormal = AuthManager.CheckVersion(0);
		
		final HashMap<Integer, PurchaseData> mPurchaseDatas = PurchaseManager.getPurchaseDatas(SceneManager.getActivity());
		// Does nothing when getPurchaseDatas returned null; otherwise the detail controller, if
		// one is found, gets the entry under key 0 and the caller's layout id before the screen
		// switches.
		final Runnable nextLayoutRunnable = new Runnable() {
			
			@Override
			public void run(){
				
				if(mPurchaseDatas!=null){
					UIPurchaseDetail ctrl = (UIPurchaseDetail) SceneManager.getController(R.layout.setting_purchase_detail);
					
					if(ctrl != null){
						ctrl.setPurchaseData(mPurchaseDatas.get(0));
						ctrl.setActiverLayoutID(activerLayoutID);
					}
		            SceneManager.setUIView(R.layout.setting_purchase_detail);
				}
				
				
			}
		};
		
    	// The reminder appears only when getInternetTip() is 0 and CheckVersion(0) is false; any
    	// other tip value, or a true check, goes straight to the detail step.
    	if( (SettingsManager.getInternetTip() == 0 && !bNormal) ){
    		
    		
    		final UIInternetRemind ctrl = (UIInternetRemind) SceneManager.getController(R.layout.weblocation_internet_remind);
			
			// On confirm, the checkbox state is saved and the reminder hidden before the detail
			// step runs.
			ctrl.setConfirmListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					NaviKingService.beepValneVelHome();
					UIInternetRemind.SaveCheckDiableOption(ctrl.getChecked());
					SceneManager.hideUIView(R.layout.weblocation_internet_remind);
					nextLayoutRunnable.run();
				}
			});
			
			SceneManager.showUIView(R.layout.weblocation_internet_remind);
    	}else{
    		nextLayoutRunnable.run();
    	}
    	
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
	}

	@Override
	protected void onExit() {
		// With mGridView dropped, the next setGridView call finds the grid again and attaches a
		// fresh adapter.
		super.onExit();
		mGridView = null;
	}
	
	/**
	 * Back and menu return true and are routed through the back and about listeners, so they reach
	 * the same device-dependent targets as the buttons; other keys are passed to UIControl.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		boolean retValue = true;
		Log.i("NaviKing",toString()+".onKeyPressed(), keyCode = "+keyCode);
		
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Reads the listener off the button, so a listener later set on the button is the one
			// used, and a null listener is skipped.
			View.OnClickListener ClickListener = btnBack.getOnClickListener(); 
			if(ClickListener!=null)
			{
				ClickListener.onClick(btnBack);
			}
		}  		
        else if(keyCode==KeyEvent.KEYCODE_MENU)
        {
        	View.OnClickListener ClickListener = btnAbout.getOnClickListener(); 
			if(ClickListener!=null)
			{
				ClickListener.onClick(btnAbout);
			}
        }      
		else
		{
			retValue = super.onKeyPressed(keyCode,event);
		}
		return retValue;
	}


}
