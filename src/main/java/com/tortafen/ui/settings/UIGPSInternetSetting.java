/*
 * Binds the GPS and internet settings screen to values kept in SettingsManager. init() finds the
 * widgets and hides the guidebook and coupon boxes; on two device variants it hides more boxes and
 * stores "off" for what it hides. onEnter() copies the stored values into the satellite selector
 * and the check boxes. Each later change by the user is written back at once, and satellite and
 * weather changes also post integer messages to LocationEngine. activeGroupId picks which footer
 * buttons show: Next switches the footer to back mode and, when no TMC setting is stored yet,
 * moves on to the TMC screen.
 */
package com.tortafen.ui.settings;

import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.BluetoothManager;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CheckBox.CheckBoxEventListener;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;
import com.tortafen.widget.TextSelector.TextSelectorEventListener;

public class UIGPSInternetSetting extends UIControl {
	/**
	 * Stored satellite values, also used as the selector's item index; these match entries 0 and 1
	 * of the satellite string array.
	 */
	private static final int SATELLITE_AUTO_ONOFF = 0;
	private static final int SATELLITE_FULLTIME = 1;
	/**
	 * Stored 0 means off; onEnter treats any other value as on.
	 */
	private static final int INTERNET_OFF = 0;
	private static final int INTERNET_FULLTIME = 1;	
	
	/**
	 * -1 means no footer group has been chosen yet; onEnter reapplies a group only after one has
	 * been set.
	 */
	private int activeGroupId = -1;
	private TextSelector selectorSattlelite;
	private CheckBox mCheckWeather;
	private CheckBox mCheckGuidebook;
	private CheckBox mCheckCoupon;
	private CheckBox mCheckUpdate;
	private TextView mTV1;
	private TextView mTV2;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnNext;
	
	@Override
	protected void init() {
		mBtnHome =(CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack =(CompositeButton)view.findViewById(R.id.internet_btn_back);
		mBtnNext =(CompositeButton)view.findViewById(R.id.internet_btn_next);
		mCheckWeather =(CheckBox)view.findViewById(R.id.internet_checkbox_weather);
		mCheckGuidebook =(CheckBox)view.findViewById(R.id.internet_checkbox_guidebook);
		mCheckCoupon =(CheckBox)view.findViewById(R.id.internet_checkbox_coupon);
		mCheckUpdate =(CheckBox)view.findViewById(R.id.internet_checkbox_update);
		mTV1 = (TextView)view.findViewById(R.id.internet_label_internet);
		mTV2 = (TextView)view.findViewById(R.id.internet_label_internet_des);
		selectorSattlelite = (TextSelector)view.findViewById(R.id.internet_selector_satellite);
	
		mCheckGuidebook.setVisibility(View.GONE);
		// The guidebook box is hidden, so its stored value is forced to off each time init() runs.
		SettingsManager.setCheckGuidebook(UIGPSInternetSetting.INTERNET_OFF);	
		mCheckCoupon.setVisibility(View.GONE);		
		
		if (DeviceHelper.IsValneVelRawGPSVersion(activity)) {
			mCheckUpdate.setVisibility(View.GONE);
			mCheckGuidebook.setVisibility(View.GONE);		
			SettingsManager.setCheckUpdate(UIGPSInternetSetting.INTERNET_OFF);
			SettingsManager.setCheckGuidebook(UIGPSInternetSetting.INTERNET_OFF);
		}
		
		// On this variant both internet labels are blanked and the weather, update and guidebook
		// boxes are hidden, but only the update and guidebook values are forced off; the stored
		// weather value is left as it was.
		if (DeviceHelper.IsBolyminVersion(activity)) {
			mTV1.setText(null);
			mTV2.setText(null);
			mCheckWeather.setVisibility(View.GONE);
			mCheckUpdate.setVisibility(View.GONE);		
			mCheckGuidebook.setVisibility(View.GONE);		
			
			SettingsManager.setCheckUpdate(UIGPSInternetSetting.INTERNET_OFF);
			SettingsManager.setCheckGuidebook(UIGPSInternetSetting.INTERNET_OFF);
		}
		
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
		mBtnNext.setOnClickListener(onBtnNext);
		selectorSattlelite.setTextSelectorEventListener(selectSatellite);
		mCheckWeather.setCheckBoxEventListener(checkWeather);
		mCheckGuidebook.setCheckBoxEventListener(checkGuidebook);
		mCheckCoupon.setCheckBoxEventListener(checkCoupon);
		mCheckUpdate.setCheckBoxEventListener(checkUpdate);						
	}

	@Override
	protected void loadSubViews() {}

	@Override
	protected void onEnter() {
		int satellite = SettingsManager.getGPSSatellite();
		// Any stored value other than 0 shows full time, so a stored 2 also selects entry 1.
		if (satellite == SATELLITE_AUTO_ONOFF) {
			selectorSattlelite.setTextContent(SATELLITE_AUTO_ONOFF);
		} else { 
			selectorSattlelite.setTextContent(SATELLITE_FULLTIME);
		}
		
		int internet = SettingsManager.getGPSInternet();
		int cg = SettingsManager.getCheckGuidebook();
		int cc = SettingsManager.getCheckCoupon();
		int cu = SettingsManager.getCheckUpdate();
		
		// Each box is checked for any nonzero stored value, for example 1.
		if (internet == INTERNET_OFF) {
			mCheckWeather.setChecked(false);
		} else { 
			mCheckWeather.setChecked(true);
		}
		if (cg == INTERNET_OFF) {
			mCheckGuidebook.setChecked(false);
		} else { 
			mCheckGuidebook.setChecked(true);
		}
		if (cc == INTERNET_OFF) {
			mCheckCoupon.setChecked(false);
		} else { 
			mCheckCoupon.setChecked(true);
		}
		if (cu == INTERNET_OFF) {
			mCheckUpdate.setChecked(false);
		} else { 
			mCheckUpdate.setChecked(true);
		}
		// Restores the footer layout chosen earlier, since widget visibility set in a previous
		// visit is set again here.
		if (activeGroupId != -1)
			setActiveGroupId(activeGroupId);
	}
	
	@Override
	protected void onExit() {}
	
	@Override
	protected void unloadSubViews() {}
	
	public int getActiveGroupId() {
		return activeGroupId;
	}

	/**
	 * Only the two footer ids change visibility; any other id is stored but leaves the buttons as
	 * they are. In back mode the home button is shown, while in next mode it is made INVISIBLE, so
	 * it keeps its space.
	 */
	public void setActiveGroupId(int viewGroupId) {
		activeGroupId = viewGroupId;		
		switch(activeGroupId) {			
		case R.id.internet_header_footer_back:
			mBtnHome.setVisibility(View.VISIBLE);
			mBtnNext.setVisibility(View.GONE);
			mBtnBack.setVisibility(View.VISIBLE);
			break;
		case R.id.internet_header_footer_next:
			mBtnHome.setVisibility(View.INVISIBLE);
			mBtnNext.setVisibility(View.VISIBLE);
			mBtnBack.setVisibility(View.GONE);
			break;
		}
	}

	private OnClickListener onBtnHome = new OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private OnClickListener onBtnBack = new OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.setting_main);
		}
	};
	
	/**
	 * Next first switches the footer to back mode. If the TMC setting is still -1, it opens the
	 * TMC screen marked as first use.
	 */
	private OnClickListener onBtnNext = new OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			setActiveGroupId(R.id.internet_header_footer_back);
			if (SettingsManager.getNaviTMC() == -1) {
				// The Handler is bound to the calling thread's looper, so the screen switch runs
				// after this click handler returns instead of inside it.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
						UINaviMapTMC ctrl = (UINaviMapTMC)SceneManager.getController(R.layout.navi_map_tmc);
						ctrl.SetSystemFirstUse(true);
						SceneManager.setUIView(R.layout.navi_map_tmc);
					}
				});				
			}
		}
	};
	
	private TextSelectorEventListener selectSatellite = new TextSelectorEventListener() {
		
		@Override
		public void OnTextContentChanged(int ChildViewId,
				CharSequence originalValue, CharSequence newValue) {
			// The new label is compared with the string array: entry 0 stores auto and entry 1
			// stores full time, while null or other text changes nothing.
			String[] arry=activity.getResources().getStringArray(R.array.gps_internet_setting_satellite);
			if (newValue != null) {
				if (newValue.equals(arry[0])) {
					SettingsManager.setGPSSatellite(SATELLITE_AUTO_ONOFF);
					LocationEngine.postMessage(new int[] { 105, 2 });
				} else if (newValue.equals(arry[1])) {
					SettingsManager.setGPSSatellite(SATELLITE_FULLTIME);
					LocationEngine.postMessage(new int[] { 104, 2 });
					// For full time, with an external GPS and a Bluetooth SDK that passes the
					// check, a Bluetooth prompt appears only when Bluetooth is off.
					if (SettingsManager.getIsExternalGPS() && NaviKing.CheckBluetoothSDKVersion() ){
						if(!BluetoothManager.CheckBTOn()) {						
							((NaviKing) activity).showBluetoothSettingsPrompt(activity, R.layout.gps_internet_setting);
						}
					} else {
						// In this branch the second clause of the test always holds, so the GPS
						// prompt depends only on whether GPS is open.
						boolean bGpsOpen = NaviKingUtils.CheckGPSOpen(activity);
						if ( bGpsOpen == false 
							&& (SettingsManager.getIsExternalGPS() == false
							 || NaviKing.CheckBluetoothSDKVersion() == false )) {
							((NaviKing) activity).showGPSSettingsPrompt(activity, R.layout.gps_internet_setting);
						}
					}
				}				
			}			
		}
		@Override
		public void onTextLeftClick() {}		
		@Override
		public void onTextRightClick() {}	
	};
	
	private CheckBoxEventListener checkWeather = new CheckBoxEventListener() {		
		@Override
		public void OnCheckStateChanged(CheckBox view, boolean res) {
			if (view != null) {				
				// Checking stores full time and posts two single-value messages; unchecking stores
				// off and posts two different ones.
				if (res) {
					SettingsManager.setGPSInternet(INTERNET_FULLTIME);
					LocationEngine.postMessage(new int[] {100});
					LocationEngine.postMessage(new int[] {121});
				} else if (!res) {
					SettingsManager.setGPSInternet(INTERNET_OFF);
					LocationEngine.postMessage(new int[] {101});
					LocationEngine.postMessage(new int[] {122});
				}
			}
		}
	};
	
	private CheckBoxEventListener checkGuidebook = new CheckBoxEventListener() {		
		@Override
		public void OnCheckStateChanged(CheckBox view, boolean res) {
			if (view != null) {
				// Guidebook, coupon and update boxes only store their state and post no messages.
				if (res) {
					SettingsManager.setCheckGuidebook(INTERNET_FULLTIME);
				} else if (!res) {
					SettingsManager.setCheckGuidebook(INTERNET_OFF);
				}
			}
		}
	};
	
	private CheckBoxEventListener checkCoupon = new CheckBoxEventListener() {		
		@Override
		public void OnCheckStateChanged(CheckBox view, boolean res) {
			if (view != null) {
				if (res) {
					SettingsManager.setCheckCoupon(INTERNET_FULLTIME);
				} else if (!res) {
					SettingsManager.setCheckCoupon(INTERNET_OFF);
				}
			}
		}
	};
	
	private CheckBoxEventListener checkUpdate = new CheckBoxEventListener() {		
		@Override
		public void OnCheckStateChanged(CheckBox view, boolean res) {
			if (view != null) {
				if (res) {
					SettingsManager.setCheckUpdate(INTERNET_FULLTIME);
				} else if (!res) {
					SettingsManager.setCheckUpdate(INTERNET_OFF);
				}
			}
		}
	};		
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean isHandled = true;
		
		Log.i("NaviKing", toString() +".onKeyPressed()" + ", keyCode = " + keyCode);
		
		// Back replays the back button's listener, which opens the main settings layout even while
		// the footer is in next mode and the back button is GONE.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.internet_btn_back);
			OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnBack);
			}
		} else {
			isHandled = super.onKeyPressed(keyCode, event);
		}
		
		return isHandled;
	}
}
