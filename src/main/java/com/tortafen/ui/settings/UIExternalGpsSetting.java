/*
 * A screen for choosing an external Bluetooth GPS receiver and the GPS provider source. On entry,
 * if the Bluetooth SDK check passes, it loads the stored settings and fills the device selector
 * from BluetoothManager's map of device names to addresses. Ticking the checkbox tests the stored
 * address on a worker thread behind a static progress dialog, then stores the result. isChange
 * records edits, and leaving through home or back then restarts GPS by posting messages 108 and
 * 107 to LocationEngine. onExit also restarts GPS unless a rotation preceded it.
 */
package com.tortafen.ui.settings;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.BluetoothManager;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.MyLocationManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

import java.util.HashMap;

public class UIExternalGpsSetting extends UIControl {
	
	private final static String TAG = "UIExternalGPS";
	private CompositeButton mBtnHome, mBtnBack;
	private CheckBox mCheckBoxBT;
	private TextSelector mSelectorExGPS, mGPSProvider;
	private LinearLayout mSettingGroup;
	private TextView mHint;
	/**
	 * Maps the display name (key) to the address (value). It stays null until findDevice gets a
	 * list, and once cached it is reused without a new scan.
	 */
	private HashMap<String, String> device;	
		
	private String preferDeviceAddr = "";
	private String preferDeviceName = "";
	/**
	 * Static and shared by the worker-thread callback and the back key; null means no device check
	 * is running.
	 */
	private static ProgressDialog dialog = null;
	/**
	 * Set by the selectors, the checkbox and findDevice, cleared in onEnter, and read by
	 * CheckRouting to decide whether GPS is restarted.
	 */
	private boolean isChange = false;
	/**
	 * Set when the checkbox was ticked with Bluetooth off, so the next tick calls findDevice
	 * first.
	 */
	private boolean needSearch = false;
	
	private boolean bSupportNeamPasring = false;
	
	//set external GPS
	private TextSelector.TextSelectorEventListener selectGpsMode = new TextSelector.TextSelectorEventListener() {
		@Override
		public void onTextLeftClick() {}
		
		@Override
		public void onTextRightClick() {}
		
		@Override
		public void OnTextContentChanged(int shapeType, CharSequence str1, CharSequence str2) {
			// Ignores a null or unchanged selection; only a real change marks isChange.
			if(str2 == null || str1.equals(str2)) {
				return;
			}
			
			isChange = true;
			
			String name = (String)str2;
    		// Finds the address whose key matches the chosen name at the same array index; if none
    		// matches, the stored address is left as it was.
    		Object[] o = device.values().toArray();
    		Object[] s = device.keySet().toArray();
    		for(int i = 0; i < o.length; i++){
    			if(((String)s[i]).equals(name)){
    				String addr = (String)o[i];
    				SettingsManager.setExternalGPSAddr(addr);
    				break;
    			}
    		}
		}
	};
	
	/**
	 * Only recorded here; it is written to settings by handleClickSetting, which the left and
	 * right click callbacks call.
	 */
	private int mCurrentGPSProviderValue = 0;
	
	//set GPS Provider
	private TextSelector.TextSelectorEventListener selectProvider = new TextSelector.TextSelectorEventListener() {
		@Override
		public void onTextLeftClick() { 
			Log.v(TAG, "Click Left");
			handleClickSetting();
		}
		
		@Override
		public void onTextRightClick() { 
			Log.v(TAG, "Click Right");
			handleClickSetting();
		}
		
		@Override
		public void OnTextContentChanged(int index, CharSequence str1, CharSequence str2) {
			if(index == mCurrentGPSProviderValue) {
				return;
			}
			mCurrentGPSProviderValue = index;
		}
	};
	
	//using external GPS
	private CheckBox.CheckBoxEventListener checkBoxListener = new CheckBox.CheckBoxEventListener(){
		
		// Unticking, or a null view, just stores false. Ticking with Bluetooth off prompts,
		// unticks and stores false. Ticking with no devices unticks with an error toast. Otherwise
		// the stored address is checked in the background.
		public void OnCheckStateChanged(CheckBox view, boolean isChecked){
			
			isChange = true;
			
			if(view!=null && isChecked)
			{
				if(!BluetoothManager.CheckBTOn()){
					((NaviKing) activity).showBluetoothSettingsPrompt(activity, R.layout.external_gps_setting);
					mCheckBoxBT.setChecked(false, false);
					SettingsManager.setIsExternalGPS(false);
					needSearch = true;
				}else{
					
					
					// findDevice scans only when no list is cached, so this rescan has effect only
					// if device is still null.
					if(needSearch){
						needSearch = false;
						findDevice();
					}
					
					if(device==null){
						mCheckBoxBT.setChecked(false, false);
						Toast.makeText(activity, activity.getResources().getString(R.string.external_gps_device_connecting_checked_error), Toast.LENGTH_SHORT).show();
					}else if(device.size()==0){
						mCheckBoxBT.setChecked(false, false);
						Toast.makeText(activity, activity.getResources().getString(R.string.external_gps_device_connecting_checked_error), Toast.LENGTH_SHORT).show();
					}else{
						dialog = ProgressDialog.show(activity, "", activity.getString(R.string.external_gps_device_connecting_checked), true);
						// The device check runs on a worker thread, and its result is applied
						// through runOnUiThread, where the dialog, checkbox and Toasts are
						// touched.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								final Boolean isEnable=BluetoothManager.CheckDeviceState(SettingsManager.getExternalGPSAddr());
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// the dialog may already have been cancelled by the back key
										if(dialog != null){
											dialog.dismiss();
											dialog = null;
										}
										// The check result becomes both the stored setting and the
										// checkbox state. This still happens after the back key
										// has cancelled the dialog, since only the dismiss is
										// skipped.
										SettingsManager.setIsExternalGPS(isEnable);
										mCheckBoxBT.setChecked(isEnable, false);
										if(isEnable){
											Toast.makeText(activity, activity.getResources().getString(R.string.external_gps_device_connecting_checked_success), Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText(activity, activity.getResources().getString(R.string.external_gps_device_connecting_checked_error), Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}).start();
					}
				}
			}else{
				SettingsManager.setIsExternalGPS(false);
			}
		}
	};

	@Override
	protected void init() {
		findViews();
		setListener();
		
		// Without NMEA support, the provider state is forced to 1, the same value onEnter and
		// handleClickSetting fall back to.
		bSupportNeamPasring = MyLocationManager.IsSupportNMEA();
		if(!bSupportNeamPasring) {
			SettingsManager.SetGPSProviderState(NaviKing.getInstance(), 1);
		}
	}
	
	private void setListener() {
		mBtnHome.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// When the Bluetooth SDK check passes, leaving goes through CheckRouting so
				// pending edits restart GPS. Otherwise the screen switches directly.
				if(NaviKing.CheckBluetoothSDKVersion())
				{
					CheckRouting(R.layout.home);
				}
				else
				{
					SceneManager.setUIView(R.layout.home);
				}
			}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				if(NaviKing.CheckBluetoothSDKVersion())
				{
					CheckRouting(R.layout.setting_main);
				}
				else
				{
					SceneManager.setUIView(R.layout.setting_main);
				}	
			}
		});
		
		mSelectorExGPS.setTextSelectorEventListener(selectGpsMode);
		mGPSProvider.setTextSelectorEventListener(selectProvider);
		mCheckBoxBT.setCheckBoxEventListener(checkBoxListener);
	}

	private void findViews() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mGPSProvider = (TextSelector) view.findViewById(R.id.selector_gps_provider);
		
		// && binds tighter than ||, so the provider row is hidden for a Trywin version on a Trywin
		// 3DX device, or for any PigBear version.
		if( DeviceHelper.IsTrywinVersion(activity) && DeviceHelper.IsTrywin3DX_Device(activity) || DeviceHelper.IsPigBearVersion(activity))
		{
			TextView txv = (TextView) view.findViewById(R.id.textview_gps_provider);
			txv.setVisibility(View.GONE);
			mGPSProvider.setVisibility(View.GONE);
		}
		
		mSelectorExGPS = (TextSelector) view.findViewById(R.id.selector_external_gps);
		mCheckBoxBT = (CheckBox) view.findViewById(R.id.checkbox_using_external_gps);
		mHint = (TextView) view.findViewById(R.id.hint_exgps_not_support);
		mSettingGroup = (LinearLayout) view.findViewById(R.id.exgps_setting_group);
	}

	@Override
	protected void loadSubViews() {
		
	}
	
     /**
      * Set by rotate() and consumed by the next onExit, which then skips the GPS reset once and
      * clears the flag.
      */
     boolean bRotate = false;
     
     @Override
     public void rotate(){
     	
     	bRotate = true;
     }
     
	@Override
	protected void onEnter() {
		super.onEnter();
		// Edits are tracked per visit, so reopening the screen without changes leaves GPS alone on
		// exit.
		isChange=false;
		
		// Without Bluetooth SDK support, only the hint is shown and no device search runs.
		if(NaviKing.CheckBluetoothSDKVersion())
		{
			mHint.setVisibility(View.INVISIBLE);
			mSettingGroup.setVisibility(View.VISIBLE);
			
			// check gps exgps status
			boolean isCheck = SettingsManager.getIsExternalGPS();
			
			mCheckBoxBT.setChecked(isCheck, false);
			
			// Falls back to provider 1 unless NMEA is supported, matching the forced value in
			// init.
			int setValue = 1;
			
			if(MyLocationManager.IsSupportNMEA()) {
				setValue = SettingsManager.GetGPSProviderState(activity);
			}
			
			
			mGPSProvider.setTextContent(setValue);
			
			findDevice();
		}
		else
		{
			mHint.setVisibility(View.VISIBLE);
			mSettingGroup.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * On a null or empty list it shows the not-detected entries and returns early, leaving the
	 * preferred name and address as they were.
	 */
	private void findDevice() {
		if(device == null){
			BluetoothManager.FindBlueToothDevice();
			device = BluetoothManager.GetList();
		}
		
		if(device == null){
			mSelectorExGPS.setStringList(activity.getResources().getTextArray(R.array.external_gps_not_detect));
			return;
		}
		
		if(device.size() == 0){
			mSelectorExGPS.setStringList(activity.getResources().getTextArray(R.array.external_gps_not_detect));
			return;
		}
		
		Object[] valueList = device.keySet().toArray();
		CharSequence[] charList = new CharSequence[valueList.length];
		
		for(int i=0;i<charList.length;i++){
			charList[i] = (String)valueList[i];
		}
		
		mSelectorExGPS.setStringList(charList);
		
		// set prefer addr
		preferDeviceAddr = SettingsManager.getExternalGPSAddr();
		
		Object[] o = device.values().toArray();
		Object[] s = device.keySet().toArray();
		// If no address matches the stored one, preferDeviceName keeps its previous value,
		// initially "".
		for(int i = 0; i < o.length; i++) {
			if(((String)o[i]).equals(preferDeviceAddr)) {
				preferDeviceName = (String)s[i];
				break;
			}
		}
		
		// With a non-null stored address, the name matched above is selected.
		if(preferDeviceAddr != null){
			mSelectorExGPS.setTextContent(preferDeviceName);
		} else if(preferDeviceAddr == null && device.size() != 0){
			mSelectorExGPS.setTextContent(preferDeviceName);
		} else {
			mSelectorExGPS.setStringList(activity.getResources().getTextArray(R.array.external_gps_not_detect));
		}
		
		// A single found device is selected automatically and its address stored. Example: stored
		// address differs from the only device's address, so isChange becomes true and the new
		// address is saved.
		if(device.size() == 1) {
			String addr = (String) device.values().toArray()[0];
			String addrDefault = SettingsManager.getExternalGPSAddr();
			isChange = !addr.equals(addrDefault);
			
			mSelectorExGPS.setTextContent(0);
			SettingsManager.setExternalGPSAddr(addr);
		}
	}
	
	/**
	 * With NMEA support, it saves the recorded provider index. Otherwise it snaps the selector
	 * back to 1 and shows a toast, except on exactly the devices where findViews hid this row.
	 */
	private void handleClickSetting() {
		if(MyLocationManager.IsSupportNMEA()) {
			SettingsManager.SetGPSProviderState(NaviKing.getInstance(), mCurrentGPSProviderValue);
		}
		else {
			mGPSProvider.setTextContent(1);
			if( (!DeviceHelper.IsTrywinVersion(activity) || !DeviceHelper.IsTrywin3DX_Device(activity)) && !DeviceHelper.IsPigBearVersion(activity))
				Toast.makeText(NaviKing.getInstance(),
					activity.getString(R.string.external_gps_provider_just_support_v2_0_0), Toast.LENGTH_LONG).show();
		}
	}
	
	 /**
	  * Only when something changed and LocationEngine.bGPSOpen is set: posts 108 then 107, then
	  * prompts for Bluetooth or GPS settings if either is off, passing the target page id. Both
	  * branches post 107; they differ only in which prompt is shown.
	  */
	 private void CheckRouting(int naviPageId)
	{
		 if(isChange)
		{
			 if( LocationEngine.bGPSOpen )
			 {
				 //GPS_OFF
				 LocationEngine.postMessage(new int[] { 108 });
				 
				 if(SettingsManager.getIsExternalGPS() && NaviKing.CheckBluetoothSDKVersion())
				 {
					 LocationEngine.postMessage(new int[] { 107 });
					 boolean bgpsBTOpen = BluetoothManager.CheckBTOn();
					 if(!bgpsBTOpen){
						 ((NaviKing) activity).showBluetoothSettingsPrompt(activity, naviPageId);
					 }					 
				 }
				 else
				 {
					 //GPS_ON
					 LocationEngine.postMessage(new int[] { 107 });
					 boolean bgpsOpen = NaviKingUtils.CheckGPSOpen(activity);
					 if(!bgpsOpen)
					 {
						 ((NaviKing) activity)
						 .showGPSSettingsPrompt(activity,naviPageId);
					 }
				 }
			 }
			 // The page switch happens even after a settings prompt has been shown.
			 SceneManager.setUIView(naviPageId);
		}
		else
		{
			SceneManager.setUIView(naviPageId);
		}
	}
	
	/**
	 * Unlike CheckRouting, this asks the locationEngine instance whether GPS is open, then posts
	 * the same 108 and 107 pair.
	 */
	private void resetGPSStatus() {
		if(NaviKing.locationEngine.checkGPSOpen()) {
			 Log.i(TAG, "Reset GPS Status .");
			 LocationEngine.postMessage(new int[] { 108 });
			 LocationEngine.postMessage(new int[] { 107 });
		 }
	}
	
	@Override
	protected void onExit() {
		super.onExit();
        // A rotation skips the reset once; clearing the flag makes the next real exit reset GPS
        // again.
        if(!bRotate){
        	resetGPSStatus();
        }
        bRotate = false;
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent KeyEvent) {
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean bHandled = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a device check is running, back closes BluetoothManager and dismisses the
			// dialog instead of leaving the screen.
			if(dialog!=null){
				BluetoothManager.close();
				dialog.dismiss();
				dialog =null;
			}else{
				CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
				CompositeButton.OnClickListener ClickListener = btnBack.getOnClickListener();
				
				if ( ClickListener != null ) {
					ClickListener.onClick(btnBack);
				}
			}
			
			// The back key is always consumed; other keys go to UIControl.
			bHandled = true;
		}else {
			bHandled = super.onKeyPressed(keyCode, KeyEvent);
		}
		return bHandled;
	}

}
