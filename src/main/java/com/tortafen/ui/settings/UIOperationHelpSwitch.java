/*
 * Binds a settings page of five on/off help selectors to persisted SettingsManager values. init
 * looks up the views, decides which rows are visible and gives each selector its own listener.
 * onEnter then reads each stored value into its selector, and each listener writes the user's
 * choice back. Values and selector positions share one scheme: 0 means enabled and 1 disabled,
 * matching the first and second entries of the operation_help_switch string array. The home and
 * back buttons, and the hardware back key, leave the page by swapping the scene layout.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UIOperationHelpSwitch extends UIControl {

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;

	private TextSelector selectorInternettip;
	private TextSelector selectorSafeuse;
	private TextSelector selectorTrip;
	private TextSelector selectorVoiceOperation;
	private TextSelector selectorCMSGuideHelperttip;

	/**
	 * ENABLE and DISABLE are used three ways at once: as the stored setting value, as the index
	 * into operation_help_switch, and as the selector position passed to setTextContent. They must
	 * stay 0 and 1 in that array's order.
	 */
	private static final int ENABLE = 0;
	private static final int DISABLE =1;
    private LinearLayout groupVoiceNavi;
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		selectorInternettip=(TextSelector) view.findViewById(R.id.help_selector_connect);
		selectorSafeuse=(TextSelector) view.findViewById(R.id.help_selecter_safe);
		selectorTrip=(TextSelector) view.findViewById(R.id.help_selecter_trip);
		selectorVoiceOperation=(TextSelector) view.findViewById(R.id.help_selecter_voice);
		selectorCMSGuideHelperttip = (TextSelector)view.findViewById(R.id.cms_guide_helper_tip);

		// Both buttons beep and then replace the whole scene. Nothing is saved here because each
		// selector listener has already stored its value when it changed.
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
					SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.setting_main);
			}
		});
		
		groupVoiceNavi = (LinearLayout)view.findViewById(R.id.help_groupt_navi_voice);
		// The voice-navigation group shows only if the voice-navi check passes and IsNotShowVR is
		// false; a true IsNotShowVR overrides the first result and leaves the group GONE.
		int voiceNaviVisibility = 
				AuthManager.CheckVoiceNavi(activity) ? View.VISIBLE : View.GONE;
		voiceNaviVisibility = VRUtils.IsNotShowVR(activity) ? View.GONE : voiceNaviVisibility;
		groupVoiceNavi.setVisibility(voiceNaviVisibility);

		//隱藏目前不需要的項目
		if (DeviceHelper.IsTrywinVersion(activity) && DeviceHelper.IsTrywin3DX_Device(activity)
				|| DeviceHelper.IsWifi_OBU_PND_VersionSet(activity))
		{
			// Because && binds tighter than ||, the trip label and selector are hidden when the
			// device is both a Trywin version and a Trywin 3DX device, or when
			// IsWifi_OBU_PND_VersionSet is true on its own.
			TextView txv =((TextView) view.findViewById(R.id.help_label_trip));
			txv.setVisibility(View.GONE);
			selectorTrip.setVisibility(View.GONE);
		}
		
		// Each selector gets its own listener so a change writes only its own SettingsManager
		// entry. The left and right click callbacks in every listener are empty; only content
		// changes act.
		selectorInternettip.setTextSelectorEventListener(selectInternettip);
		selectorSafeuse.setTextSelectorEventListener(selectSafeuse);
		selectorTrip.setTextSelectorEventListener(selectTrip);
		selectorVoiceOperation.setTextSelectorEventListener(selectVoiceOperation);
		selectorCMSGuideHelperttip.setTextSelectorEventListener(selectCMSGuideTipeOperation);
	}

	private TextSelector.TextSelectorEventListener selectInternettip = new TextSelector.TextSelectorEventListener() {

		@Override
		public void onTextRightClick() {

		}

		@Override
		public void onTextLeftClick() {

		}

		@Override
		public void OnTextContentChanged(int index, CharSequence strOld,
				CharSequence strValue) {
			
			// The shown text is matched against the array entries rather than using the index. A
			// null value returns early, and text equal to neither entry leaves the setting
			// unchanged.
			String[] arry = activity.getResources().getStringArray(R.array.operation_help_switch);
			if (null == strValue )
				return;
			
			if(strValue.equals(arry[ENABLE])){
				SettingsManager.setInternetTip(ENABLE);
			}
			else if(strValue.equals(arry[DISABLE])){
				SettingsManager.setInternetTip(DISABLE);
	        }
		}
	};

	/**
	 * Uses the same text-to-value mapping as the internet-tip listener, storing into the safe-use
	 * setting.
	 */
	private TextSelector.TextSelectorEventListener selectSafeuse = new TextSelector.TextSelectorEventListener() {

		@Override
		public void onTextRightClick() {
			
		}

		@Override
		public void onTextLeftClick() {
		}

		@Override
		public void OnTextContentChanged(int index, CharSequence strOld,
				CharSequence strValue) {
			
			String[] arry = activity.getResources().getStringArray(R.array.operation_help_switch);
			if (null == strValue )
				return;
			
			if(strValue.equals(arry[ENABLE])){
				SettingsManager.setSafeUse(ENABLE);
			}
			else if(strValue.equals(arry[DISABLE])){
				SettingsManager.setSafeUse(DISABLE);
	        }

		}
	};

	private TextSelector.TextSelectorEventListener selectTrip = new TextSelector.TextSelectorEventListener() {

		@Override
		public void onTextRightClick() {

		}

		@Override
		public void onTextLeftClick() {

		}

		@Override
		public void OnTextContentChanged(int index, CharSequence strOld,
				CharSequence strValue) {
			
			String[] arry = activity.getResources().getStringArray(R.array.operation_help_switch);
			if (null == strValue )
				return;
			
			if(strValue.equals(arry[ENABLE])){
				SettingsManager.setTripFirstLogIn(ENABLE);
			}
			else if(strValue.equals(arry[DISABLE])){
				SettingsManager.setTripFirstLogIn(DISABLE);
	        }

		}
	};

	private TextSelector.TextSelectorEventListener selectVoiceOperation = new TextSelector.TextSelectorEventListener() {

		@Override
		public void onTextRightClick() {

		}

		@Override
		public void onTextLeftClick() {

		}

		@Override
		public void OnTextContentChanged(int index, CharSequence strOld,
				CharSequence strValue) {
			
			String[] arry = activity.getResources().getStringArray(R.array.operation_help_switch);
			if (null == strValue )
				return;
			
			if(strValue.equals(arry[ENABLE])){
				SettingsManager.setOperateHint(ENABLE);
			}
			else if(strValue.equals(arry[DISABLE])){
				SettingsManager.setOperateHint(DISABLE);
	        }

		}
	};
	
	/**
	 * Bound to the cms_guide_helper_tip selector but stores through setTMCGuideHelperTip, with the
	 * same 0/1 mapping.
	 */
	private TextSelector.TextSelectorEventListener selectCMSGuideTipeOperation = new TextSelector.TextSelectorEventListener() {

		@Override
		public void onTextRightClick() {

		}

		@Override
		public void onTextLeftClick() {

		}

		@Override
		public void OnTextContentChanged(int index, CharSequence strOld,
				CharSequence strValue) {
			
			String[] arry = activity.getResources().getStringArray(R.array.operation_help_switch);
			if (null == strValue )
				return;
			
			if(strValue.equals(arry[ENABLE])){
				SettingsManager.setTMCGuideHelperTip(ENABLE);
			}
			else if(strValue.equals(arry[DISABLE])){
				SettingsManager.setTMCGuideHelperTip(DISABLE);
	        }

		}
	};

	@Override
	protected void onEnter() {
		super.onEnter();
		
		/*取上一次之命令.回傳命令*/
		int i_command;
		
		// Any stored value other than ENABLE, such as 2 or -1, is shown at the DISABLE position,
		// so each selector always lands on one of its two entries.
		i_command = SettingsManager.getInternetTip();
		if(i_command == ENABLE){
			selectorInternettip.setTextContent(ENABLE);
		}
		else{
			selectorInternettip.setTextContent(DISABLE);
		}

		i_command = SettingsManager.getSafeUse();
		if(i_command == ENABLE){
			selectorSafeuse.setTextContent(ENABLE);
		}
		else{
			selectorSafeuse.setTextContent(DISABLE);
		}
		
		i_command = SettingsManager.getTripFirstLogIn();
		if(i_command == ENABLE){
			selectorTrip.setTextContent(ENABLE);
		}
		else{
			selectorTrip.setTextContent(DISABLE);
		}
	
		i_command = SettingsManager.getOperateHint();
		if(i_command == ENABLE){
			selectorVoiceOperation.setTextContent(ENABLE);
		}
		else{
			selectorVoiceOperation.setTextContent(DISABLE);
		}

		i_command = SettingsManager.getTMCGuideHelperTip();
		if(i_command == ENABLE){
			selectorCMSGuideHelperttip.setTextContent(ENABLE);
		}
		else{
			selectorCMSGuideHelperttip.setTextContent(DISABLE);
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// The back key looks up the back button again and runs its click listener, so it beeps and
		// goes to setting_main exactly like a tap. The event is consumed even when no listener is
		// set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);
			View.OnClickListener ClickListener = btnBack
					.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnBack);
			}
			return true;
		} else
			return super.onKeyPressed(keyCode, event);
	}
}
