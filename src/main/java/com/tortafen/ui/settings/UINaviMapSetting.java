/*
 * Navigation-map preference screen that works as a small menu. Each of its four buttons calls
 * NaviKingService.beepValneVelHome and then asks SceneManager to show another layout: home, the
 * main settings list, the day/night colour screen or the POI selection screen. The hardware back
 * key runs the back button's own listener, so both paths always behave the same.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UINaviMapSetting extends UIControl {
	
	public UINaviMapSetting() {
		
	}
	
	/**
	 * Passes the hosting activity and layout id to UIControl; init() finds its buttons through the
	 * inherited view field, so that field must hold this layout's view before init runs.
	 */
	public UINaviMapSetting(Activity activity, int viewID) {
		super(activity, viewID);
	}

	@Override
	protected void init() {
		// All four lookups are cast with no null check, so each id must exist in this layout or
		// the setOnClickListener calls below throw.
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		CompositeButton btnColor = (CompositeButton) view.findViewById(R.id.setting_btn_color);
		CompositeButton btnPOI = (CompositeButton) view.findViewById(R.id.setting_btn_poi);
		
		/**
		 * 講解:導航畫面(偏好設定)-->回到首頁按鈕事件定義
		 */
		btnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		/**
		 * 講解:導航畫面(偏好設定)-->回到上一頁按鈕事件定義
		 */
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.setting_main);
			}
		});
		
		/**
		 * 講解:導航畫面--->至日夜配色設定畫面設定事件   
		 */
		btnColor.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.map_color_setting);
			}
		});
		
		/**
		 * 講解:導航畫面--->至POI選擇設定 
		 */
		btnPOI.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.navi_poi_select);
			}
		});
		

		
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}
	
	/**
	 * 講解:返回鍵故實作事件
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The button is looked up again on each key press because this class keeps no field
			// for it. Returning true consumes the back key even when no listener is set, so the
			// key never reaches super.onKeyPressed.
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnBack); // 同等於模擬上一頁按鈕動作
			}
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}

}
