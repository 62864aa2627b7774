/*
 * Settings screen with three TextSelector switches for TMC: a master switch, an event provider
 * choice and CCTV. Each listener matches the chosen text against a string array and stores the
 * matching index through SettingsManager at once. The master switch also enables or disables the
 * other two selectors. onEnter loads the stored values into the selectors and shows either a close
 * or a back button, based on the first-use flag. onExit starts or stops the CCTV service from the
 * stored master value.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;
import com.tortafen.widget.TextSelector.TextSelectorEventListener;

public class UINaviMapTMC extends UIControl {
	
	private CompositeButton mBtnHome, mBtnBack, mBtnClose;
	private TextSelector selectorSwitch;
	private TextSelector selectorEventSwitch;
	private TextSelector selectorCCTVSwitch;
	/**
	 * Set through SetSystemFirstUse and read only in onEnter, so it must be set before the screen
	 * is entered to decide which of close or back is shown.
	 */
	private boolean bSystemFirstLunch;
	
	private TextSelectorEventListener switchListener = new TextSelectorEventListener() {
		
		@Override
		public void onTextRightClick() {
			
		}
		
		@Override
		public void onTextLeftClick() {
			
		}
		
		/**
		 * 設定定期取得TMC更新開關
		 */
		@Override
		public void OnTextContentChanged(int position, CharSequence oldText, CharSequence newText) {
			// Matching is by displayed text, not position. With arry[1] the switch is stored as 1
			// and both dependent selectors are enabled; with arry[0] it is stored as 0 and both
			// are disabled. Null or any other text changes nothing.
			String[] arry = activity.getResources().getStringArray(R.array.car_navi_tmc_switch);
			
			if (newText != null) {
				if (newText.equals(arry[1])) {
					SettingsManager.setNaviTMC(1);
					selectorEventSwitch.setDisableBtn(false);
					selectorCCTVSwitch.setDisableBtn(false);
				}
				else if (newText.equals(arry[0])) {
					SettingsManager.setNaviTMC(0);
					selectorEventSwitch.setDisableBtn(true);
					selectorCCTVSwitch.setDisableBtn(true);
				}
			}
		}	
	};
	
	/**
	 * 設定即時交通供應商開關
	 */
	private TextSelectorEventListener switchEventListner = new TextSelectorEventListener() {
		
		@Override
		public void onTextRightClick() {
			
		}
		
		@Override
		public void onTextLeftClick() {
			
		}
		
		/**
		 * 決定庭那一種供應商
		 */
		@Override
		public void OnTextContentChanged(int position, CharSequence oldText,
				CharSequence newText) {
			// Three-way choice: text equal to element 0, 1 or 2 of car_navi_tmc_event_switch is
			// stored as that index, so the third entry stores 2. Unmatched text stores nothing.
			String[] arry = activity.getResources().getStringArray(R.array.car_navi_tmc_event_switch);
						
			if (newText != null) {
				if (newText.equals(arry[0])) {
					SettingsManager.setNaviEventTMC(0);
				}
				else if (newText.equals(arry[1])) {
					SettingsManager.setNaviEventTMC(1);
				}
				else if (newText.equals(arry[2])) {
					SettingsManager.setNaviEventTMC(2);
				}
			}
		}
	};
	
	private TextSelectorEventListener switchCCTVListner = new TextSelectorEventListener() {
		
		@Override
		public void onTextRightClick() {
			
		}
		
		@Override
		public void onTextLeftClick() {
			
		}
		
		@Override
		public void OnTextContentChanged(int position, CharSequence oldText,
				CharSequence newText) {
			// Uses the master switch's string array, so the CCTV selector reads the same pair of
			// entries: arry[1] stores 1 and arry[0] stores 0.
			String[] arry = activity.getResources().getStringArray(R.array.car_navi_tmc_switch);
			
			if (newText != null) {
				if (newText.equals(arry[1])) {
					SettingsManager.setNaviCCTVTMC(1);
				}
				else if (newText.equals(arry[0])) {
					SettingsManager.setNaviCCTVTMC(0);
				}
			}
		}
	};
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		selectorSwitch = (TextSelector) view.findViewById(R.id.car_tmc_selector);
		selectorEventSwitch = (TextSelector) view.findViewById(R.id.car_tmc_event_selector);
		selectorCCTVSwitch = (TextSelector) view.findViewById(R.id.car_tmc_cctv_selector);
		mBtnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.car_navi_setting);
			}
		});
		
		mBtnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		
		// Listeners are attached only after all three selectors are found, because switchListener
		// uses selectorEventSwitch and selectorCCTVSwitch directly.
		selectorSwitch.setTextSelectorEventListener(switchListener);
		selectorEventSwitch.setTextSelectorEventListener(switchEventListner);
		selectorCCTVSwitch.setTextSelectorEventListener(switchCCTVListner);
	}

	@Override
	protected void loadSubViews() {
		
	}
	
	public void SetSystemFirstUse(boolean bSystemFirstUse) {
		bSystemFirstLunch = bSystemFirstUse;
	}
	
	@Override
	protected void onEnter() {
		
		// -1 means no value has been stored yet. It is treated as 0, which also disables the two
		// dependent selectors below.
		int quality = SettingsManager.getNaviTMC();
		if (quality == -1)
			quality = 0;
		int qualityevent = SettingsManager.getNaviEventTMC();
		int qualitycctv = SettingsManager.getNaviCCTVTMC();
		// TMC開關決定下方設定介面的開啟與否
		if (quality == 0) {
			selectorEventSwitch.setDisableBtn(true);
			selectorCCTVSwitch.setDisableBtn(true);
		}
		else
		{
			selectorEventSwitch.setDisableBtn(false);
			selectorCCTVSwitch.setDisableBtn(false);
		}
		
		// Stored values are used as selector positions, with an unset switch shown as off.
		selectorSwitch.setTextContent(quality);		
		selectorEventSwitch.setTextContent(qualityevent);
		selectorCCTVSwitch.setTextContent(qualitycctv);
		// First use shows close in place of back. Close and home both lead to the home layout,
		// while back leads to car_navi_setting.
		if (bSystemFirstLunch) {
			mBtnClose.setVisibility(View.VISIBLE);
			mBtnBack.setVisibility(View.GONE);
		}
		else {
			mBtnClose.setVisibility(View.GONE);
			mBtnBack.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onExit() {
		// The action depends only on the stored master value. -1 is written back as 0 with no
		// service call; 0 stops and 1 starts the CCTV service through NaviKing.naviManager; any
		// other value does nothing.
		int value = SettingsManager.getNaviTMC();
		if (value == -1)
			SettingsManager.setNaviTMC(0);
		else
		{
			if (value == 0)
				NaviKing.naviManager.StopCCTVService();
			else if (value == 1)
				NaviKing.naviManager.StartCCTVService();
		}
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key always runs the back button's listener, even in first-use mode where
			// that button is GONE, and returns true so the key is consumed.
			OnClickListener ClickListener = mBtnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(mBtnBack); // 同等於模擬上一頁按鈕動作
			}
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}

}
