/*
 * Lets the user pick the map style (auto, day or night) with a TextSelector, and shows the current
 * map-day color name on a button that opens the map_color_day screen. The selector's listener
 * matches the chosen text against the map_color_setting string array and saves a style code to
 * SettingsManager. onEnter does the reverse, mapping the saved code to a selector index and
 * labelling the color button from map_color_settings. Home and back buttons switch scenes, and the
 * back key replays the back button's listener.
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

public class UIMapColorSetting extends UIControl {
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnColor;
	private TextSelector selectorMapStyle;
	/**
	 * Loaded only on the first init, from R.array.map_color_settings, and indexed by the saved
	 * map-day value.
	 */
	private String[] mapSettingNames;
	/**
	 * Style codes stored by SettingsManager; the selector lists them in the order night, auto,
	 * day, so a style's index and its code differ.
	 */
	private static final int MAP_STYLE_AUTO = 0;
	private static final int MAP_STYLE_DAY = 1;
	private static final int MAP_STYLE_NIGHT = 2;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mBtnColor = (CompositeButton)view.findViewById(R.id.color_btn_colorday);
		selectorMapStyle = (TextSelector)view.findViewById(R.id.color_selector_color);
		
		if (mapSettingNames == null) {
			mapSettingNames = activity.getResources().getStringArray(R.array.map_color_settings);
		}

		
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
				SceneManager.setUIView(R.layout.navi_map_setting);
				
			}
			
		});
		
		mBtnColor.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.map_color_day);
			}
			
		});
		
		
		selectorMapStyle.setTextSelectorEventListener(selectMapStyle);
		
	}
	
	private TextSelector.TextSelectorEventListener selectMapStyle = new TextSelector.TextSelectorEventListener() {
	
		@Override
		public void OnTextContentChanged(int selectIndex,
				CharSequence origialValue, CharSequence newValue) {
			
			String[] arry = activity.getResources().getStringArray(R.array.map_color_setting);
			
			// Text position to code: arry[0] gives NIGHT (2), arry[1] gives AUTO (0) and arry[2]
			// gives DAY (1); text matching none of them saves nothing.
			if(newValue != null){
				if(newValue.equals(arry[0]))
				{
					SettingsManager.setMapStyle(MAP_STYLE_NIGHT);
				}
				else if(newValue.equals(arry[1]))
				{
					SettingsManager.setMapStyle(MAP_STYLE_AUTO);				
				}
				else if(newValue.equals(arry[2]))
				{
					SettingsManager.setMapStyle(MAP_STYLE_DAY);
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
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// Inverse of the listener's mapping, e.g. a stored DAY (1) selects index 2; an unknown
		// code leaves the selector as it was.
		switch (SettingsManager.getMapStyle())
		{
		case MAP_STYLE_AUTO:
			selectorMapStyle.setTextContent(1);
			break;
		case MAP_STYLE_DAY:
			selectorMapStyle.setTextContent(2);
			break;
		case MAP_STYLE_NIGHT:
			selectorMapStyle.setTextContent(0);
			break;
		}

		int mapIdx = SettingsManager.getMapDay();
		// The map-day value is used directly as an array index, so it must lie within
		// map_color_settings.
		mBtnColor.setLabelString(mapSettingNames[mapIdx]);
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
		boolean result;
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {
			CompositeButton btnCancel = (CompositeButton) view
					.findViewById(R.id.btn_back);
			View.OnClickListener ClickListener = btnCancel.getOnClickListener();
			if (null != ClickListener)
				ClickListener.onClick(btnCancel);
			// Back is reported as handled even when the button has no listener.
			result = true;
			break;
		}
		default:
			result = super.onKeyPressed(keyCode, event);
		}
		return result;
	}
}
