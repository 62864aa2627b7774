/*
 * Menu screen whose four buttons each beep and then switch the scene to another layout through
 * SceneManager. init first looks up the buttons and then attaches their listeners. The back key
 * replays the back button's click listener only when that button is shown and enabled, and it
 * always reports the key as handled.
 */
package com.tortafen.ui.gotcha;

import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIGotchaSmsHistorySelect extends UIControl {
	CompositeButton btnHome;
	CompositeButton btnSmsFindFriend;
	CompositeButton btnSmsHistory;
	CompositeButton btnBack;

	@Override
	protected void init() {
		// findViews must run first, because setListener attaches listeners to the fields it fills;
		// reversing the order gives a NullPointerException.
		findViews();
		setListener();
	}

	private void setListener() {

		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_function);
			}
		});

		// The button found by id gotcha_sms_location opens the gotcha_sms_geo_list layout.
		btnSmsHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_sms_geo_list);
			}
		});

		// The button found by id gotcha_sms_findfirend opens the SMS history list layout.
		btnSmsFindFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_sms_history);
			}
		});
	}

	private void findViews() {
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnSmsFindFriend = (CompositeButton) view
				.findViewById(R.id.gotcha_sms_findfirend);
		btnSmsHistory = (CompositeButton) view
				.findViewById(R.id.gotcha_sms_location);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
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

	@Override
	protected void loadSubViews() {

	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		
		// Back goes through the back button's own listener, so it follows the same route as a tap
		// on it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(btnBack.isShown() && btnBack.isDisabled()==false){
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if(ClickListener != null) ClickListener.onClick(btnBack);
			}
			bHandled = true;
		}else{
			bHandled = super.onKeyPressed(keyCode, event);
		}
		
		return bHandled;
	}		
}
