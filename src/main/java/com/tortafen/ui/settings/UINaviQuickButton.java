/*
 * Quick-button setting screen with one TextSelector switch stored through SettingsManager, plus
 * home and back buttons; the back key reuses the back button's listener. The value is written as
 * soon as the selector text changes, so onExit has nothing to save.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;
import com.tortafen.widget.TextSelector.TextSelectorEventListener;

public class UINaviQuickButton extends UIControl {
	
	private CompositeButton mBtnHome, mBtnBack;
	
	private TextSelector selectorSwitch;
	
	private TextSelectorEventListener switchListener = new TextSelectorEventListener() {
		
		@Override
		public void onTextRightClick() {
			
		}
		
		@Override
		public void onTextLeftClick() {
			
		}
		
		@Override
		public void OnTextContentChanged(int position, CharSequence oldText, CharSequence newText) {
			// The chosen text is matched against car_navi_quickbutton: element 1 stores 1, element
			// 0 stores 0, and null or any other text leaves the setting unchanged.
			String[] arry = activity.getResources().getStringArray(R.array.car_navi_quickbutton);
			
			if (newText != null) {
				if (newText.equals(arry[1])) {
					SettingsManager.setNaviQuickbutton(1);
				}
				else if (newText.equals(arry[0])) {
					SettingsManager.setNaviQuickbutton(0);
				}
			}
		}	
	};

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		selectorSwitch = (TextSelector) view.findViewById(R.id.car_quickbtn_selector);
		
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
		
		selectorSwitch.setTextSelectorEventListener(switchListener);
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// The stored 0 or 1 is passed as the selector position, matching the array indexes used by
		// switchListener.
		selectorSwitch.setTextContent(SettingsManager.getNaviQuickbutton());
	}

	@Override
	protected void onExit() {
		
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key even if the back button has no listener, so the
			// key never reaches super.onKeyPressed.
			OnClickListener ClickListener = mBtnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(mBtnBack); // 同等於模擬上一頁按鈕動作
			}
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}

}
