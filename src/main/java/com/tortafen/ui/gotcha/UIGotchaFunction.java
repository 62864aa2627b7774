/*
 * Gotcha function menu: most buttons switch SceneManager to a fixed layout. The two new-gotcha
 * buttons are enabled or disabled on every entry according to my-info status. Back picks between
 * the two gotcha list layouts depending on GotchaDataManager.getExistGotchaList.
 */
package com.tortafen.ui.gotcha;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIGotchaFunction extends UIControl {
	
	/**
	 * Kept as fields because onEnter toggles them on each visit; the other buttons only need
	 * listeners and stay local to init.
	 */
	private CompositeButton btnNewGcFriend, btnNewGcInvite;

	@Override
	protected void init() {
		CompositeButton btnHome, btnSmsFindFriend, btnSmsLog, btnBack;
		
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnSmsFindFriend = (CompositeButton)view.findViewById(R.id.gotcha_btn_sms_find_friend);
		btnSmsLog = (CompositeButton)view.findViewById(R.id.gotcha_btn_sms_log);
		btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		btnNewGcFriend = (CompositeButton)view.findViewById(R.id.gotcha_btn_new_gc_member);
		btnNewGcInvite = (CompositeButton)view.findViewById(R.id.gotcha_btn_new_gc_invite);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnSmsFindFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				SceneManager.setUIView(R.layout.gotcha_sms_find_friend);
			}
		});
		
		btnSmsLog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				SceneManager.setUIView(R.layout.gotcha_sms_history_select);
			}
		});
				
		btnNewGcFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				SceneManager.setUIView(R.layout.add_gotcha);
			}
		});
		
		btnNewGcInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				SceneManager.setUIView(R.layout.gotcha_invitation_list);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// A value of 1 opens the main gotcha list; any other value opens the plain gotcha
				// list layout.
				if(GotchaDataManager.getExistGotchaList() == 1)
					SceneManager.setUIView(R.layout.gotcha_list_main);
				else
					SceneManager.setUIView(R.layout.gotcha_list);
			}
		});
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Checked on every entry, so a status change elsewhere takes effect next visit; only
		// status 1 enables the new-friend and invitation buttons.
		if(GotchaDataManager.getMyInfo().getStatus() == 1){
			btnNewGcFriend.setDisabled(false);
			btnNewGcInvite.setDisabled(false);
		} else {
			btnNewGcFriend.setDisabled(true);
			btnNewGcInvite.setDisabled(true);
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
		Log.i("NaviKing", this.toString()+".onKeyPressed(), keyCode = " + keyCode);
		
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				// The back key runs the Back button's listener only when that button is shown and
				// enabled, and is consumed either way.
				CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
				if( (btnBack.isShown()) && (!btnBack.isDisabled()) ){
					View.OnClickListener ClickListener = btnBack.getOnClickListener();
					if(ClickListener != null)
						ClickListener.onClick(btnBack);
				}
				return true;
			default:
				return super.onKeyPressed(keyCode, event);
		}
	}
	
}
