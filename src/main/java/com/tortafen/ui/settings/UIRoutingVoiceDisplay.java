/*
 * Settings screen for the guidance voice and for whether TTS stays on during calls. loadSubViews
 * picks one of two voice label arrays, based on AuthManager.CheckVoiceNavi and
 * VRUtils.IsNotShowVR, and keeps it in a static field that the voice listener reads later. onEnter
 * sets both selectors from SettingsManager and syncs NaviKing.isCustomLangVoice with the stored
 * voice index. Each selector change is saved at once, and home, back or the back key leave without
 * further checks.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.NaviKing;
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

public class UIRoutingVoiceDisplay extends UIControl {

	/**
	 * Stored values for the during-call TTS setting. onEnter also uses them as selector positions,
	 * which matches the listener treating the first array_switch label as OFF and the second as
	 * ON.
	 */
	private final static int OFF = 0;
	private final static int ON = 1;
	/**
	 * Static and set in loadSubViews, so the voice listener compares against whichever array was
	 * loaded last.
	 */
	private static String[] mLangVoiceArray = null;
	String TAG = "RoutingVoice";
	
	private CompositeButton mBtnHome, mBtnBack;
	private TextSelector selectorVoice, selectorTTSOnOff;
	

	@Override
	protected void init() {
		Log.i(TAG, "init()");

		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		selectorTTSOnOff = (TextSelector)view.findViewById(R.id.car_selector_voice_when_calling);		
		selectorVoice = (TextSelector)view.findViewById(R.id.car_selector_voice);
		
		// && binds tighter than ||, so the during-call label and selector are hidden when
		// IsTrywinVersion and IsTrywin3DX_Device both hold, or whenever IsWifi_OBU_PND_VersionSet
		// holds.
		if (DeviceHelper.IsTrywinVersion(activity) && DeviceHelper.IsTrywin3DX_Device(activity) ||
				DeviceHelper.IsWifi_OBU_PND_VersionSet(activity)) {
			TextView txv = (TextView)view.findViewById(R.id.car_label_voice_when_calling);
			txv.setVisibility(View.GONE);
			selectorTTSOnOff.setVisibility(View.GONE);
		}

		mBtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				SceneManager.setUIView(R.layout.car_navi_setting);
			}
		});

		selectorVoice.setTextSelectorEventListener(selectVoice);
		selectorTTSOnOff.setTextSelectorEventListener(selectTTSOnOff);
	}

	@Override
	protected void loadSubViews() {
		Log.i(TAG, "loadSubViews()");

		if (!AuthManager.CheckVoiceNavi(activity) || VRUtils.IsNotShowVR(activity)) {
			mLangVoiceArray = activity.getResources().getStringArray(R.array.routing_voice_display);
		} else {		
			mLangVoiceArray = activity.getResources().getStringArray(R.array.routing_voice_display_custom);
		}
		
		// The second argument is true only when exactly one voice label is loaded.
		selectorVoice.setStringList(mLangVoiceArray, mLangVoiceArray != null && mLangVoiceArray.length == 1 ? true : false);
	}

	private TextSelector.TextSelectorEventListener selectTTSOnOff = new TextSelector.TextSelectorEventListener() {

		@Override
		public void onTextRightClick() {

		}

		@Override
		public void onTextLeftClick() {

		}

		@Override
		public void OnTextContentChanged(int selectedIndex,
				CharSequence originalValue, CharSequence newValue) {
			// Maps by label text rather than position. A null value, or a label that matches
			// neither array_switch entry, leaves the stored setting unchanged.
			String[] arry = activity.getResources().getStringArray(
					R.array.array_switch);

			if (newValue != null) {
				if (newValue.equals(arry[0])) {
					SettingsManager.setTTSOnOffWhenCalling(OFF);
				} else if (newValue.equals(arry[1])) {
					SettingsManager.setTTSOnOffWhenCalling(ON);
				}
			}
		}
	};

	private TextSelector.TextSelectorEventListener selectVoice = new TextSelector.TextSelectorEventListener() {

		@Override
		public void OnTextContentChanged(int selectedIndex,
				CharSequence originalValue, CharSequence newValue) {
			
			// Cleared first so that only a match on the fifth label of the loaded array sets it
			// again, while the index is saved on every change. For example, with the custom array
			// loaded and index 4 chosen, the flag ends true. The length check keeps a shorter
			// array from throwing.
			NaviKing.isCustomLangVoice = false;
			SettingsManager.setLangVoice(selectedIndex);
			
			if(newValue != null){
				if(AuthManager.CheckVoiceNavi(activity) &&
						!VRUtils.IsNotShowVR(activity) &&
						mLangVoiceArray.length > 4 && 
						newValue.equals(mLangVoiceArray[4])){
					
					NaviKing.isCustomLangVoice = true;
				}				
			}
		}

		@Override
		public void onTextLeftClick() {

		}

		@Override
		public void onTextRightClick() {

		}
	};

	@Override
	protected void onEnter() {
		super.onEnter();

		int langVoice = SettingsManager.getLangVoice();
		selectorVoice.setTextContent(langVoice);
				
		// Here the flag follows the stored index alone: 4 sets it and any other index clears it,
		// without checking which label array is loaded.
		if(langVoice == 4){
			NaviKing.isCustomLangVoice = true;
		}else{
			NaviKing.isCustomLangVoice = false;
		}

		int ttsOnOff = SettingsManager.getTTSOnOffWhenCalling();
		// Stored values other than OFF or ON leave the selector where it is.
		switch (ttsOnOff) {
		case OFF:
			selectorTTSOnOff.setTextContent(OFF);
			break;
		case ON:
			selectorTTSOnOff.setTextContent(ON);
			break;
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean consumed = false;

		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);
		// The back key reuses the back button's listener, which returns to car_navi_setting. The
		// key is consumed even when no listener is found.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);

			View.OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnBack);
			}
			consumed = true;
		} else {
			consumed = super.onKeyPressed(keyCode, event);
		}

		return consumed;
	}
}
