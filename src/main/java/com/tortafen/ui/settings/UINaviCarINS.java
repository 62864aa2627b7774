/*
 * Turns the car navigation INS setting on or off through a two-entry TextSelector, with home and
 * back buttons for scene changes. onEnter shows the stored SettingsManager.getNaviINS value as the
 * selector index. The selector listener writes 0 or 1 back, depending on which entry of
 * car_navi_ins_switch the new text equals, so the stored value and the index coincide. The back
 * key runs the back button's listener.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UINaviCarINS extends UIControl {

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private TextSelector selectorSwitch;

	@Override
	protected void init() {
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		selectorSwitch = (TextSelector)view.findViewById(R.id.car_ins_selector);
		
		mBtnHome.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
				
			}
			
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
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
		// The stored value doubles as the selector index: 0 selects the first entry and 1 the
		// second.
		selectorSwitch.setTextContent(SettingsManager.getNaviINS());
	}

	@Override
	protected void onExit() {
	}

	@Override
	protected void unloadSubViews() {
		
	}
	private TextSelector.TextSelectorEventListener switchListener = new TextSelector.TextSelectorEventListener() {
	
		@Override
		public void OnTextContentChanged(int selectIndex,
				CharSequence origialValue, CharSequence newValue) {
			
			
			String[] arry = activity.getResources().getStringArray(R.array.car_navi_ins_switch);
			
			// A null value, or text matching neither entry, leaves the setting unchanged.
			if(newValue != null){
				if(newValue.equals(arry[1]))
				{
					SettingsManager.setNaviINS(1);
				}
				else if(newValue.equals(arry[0]))
				{
					SettingsManager.setNaviINS(0);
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
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean result;
		Log.i("NaviKing", toString()+".onKeyPressed(), keyCode = " + keyCode);
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		{
			// Replays the back button's listener so the key beeps and returns to car_navi_setting
			// like a tap; the key counts as handled either way.
			View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
			if (null != ClickListener)
				ClickListener.onClick(mBtnBack);
			result = true;
			break;
		}
		default:
			result = super.onKeyPressed(keyCode, event);
		}
		
		return result;
	}
}
