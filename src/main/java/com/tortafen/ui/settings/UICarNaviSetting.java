/*
 * A settings menu screen that opens the other navigation setting pages. Each button gives a beep,
 * then switches SceneManager to another layout. init attaches the listeners and hides or disables
 * some entries based on device and version checks. onEnter recomputes whether the quick-button
 * entry is shown each time the screen appears. The hardware back key reuses the back button's
 * listener.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

public class UICarNaviSetting extends UIControl {
	
	/**
	 * Kept as a field, unlike the other buttons, because onEnter changes its visibility after init
	 * has run.
	 */
	CompositeButton btnQuickBtn;

	@Override
	protected void init() {
		
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		
		CompositeButton btnTmc = (CompositeButton)view.findViewById(R.id.carnavi_btn_tmc);
		CompositeButton btnMethod = (CompositeButton)view.findViewById(R.id.carnavi_btn_method);
		CompositeButton btnMapDisplay = (CompositeButton)view.findViewById(R.id.carnavi_btn_map_display);
		CompositeButton btnMapRemind = (CompositeButton)view.findViewById(R.id.carnavi_btn_map_remind);
		CompositeButton btnVoice = (CompositeButton)view.findViewById(R.id.carnavi_btn_voice);
		CompositeButton btnvolume = (CompositeButton)view.findViewById(R.id.btn_volume_setting);
		
		btnQuickBtn = (CompositeButton)view.findViewById(R.id.carnavi_btn_quickbtn);
		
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
				SceneManager.setUIView(R.layout.setting_main);
			}
		});
		
		btnTmc.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Before opening the TMC page, clears the first-use flag on that page's
				// controller; the cast needs the controller registered for navi_map_tmc to be a
				// UINaviMapTMC, or a ClassCastException is thrown.
				NaviKingService.beepValneVelHome();
				
				((UINaviMapTMC)SceneManager.getController(R.layout.navi_map_tmc))
				.SetSystemFirstUse(false);
				
				SceneManager.setUIView(R.layout.navi_map_tmc);
			}
		});
		
		// Checked when init runs, so the disabled look reflects connectivity at that moment; the
		// click listener above stays attached.
		if(!DeviceHelper.IsInternetOnline_VersionSet(activity))
		{
			btnTmc.setDisabled(true);
			btnTmc.setIconNormal(R.drawable.icon_middle_tmc_disable);
		}
		
		// GONE removes the TMC entry from layout entirely, so the remaining buttons close up
		// rather than leaving a gap as INVISIBLE would.
		if (DeviceHelper.IsBolyminVersion(activity)) {
			btnTmc.setVisibility(View.GONE);
		}
		
	    if(DeviceHelper.IsValneVelRawGPSVersion(activity)){
	    	btnVoice.setVisibility(View.GONE);
	    }
		
		btnMethod.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.routing_method_setting);
			}
		});
		
		btnMapDisplay.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.navi_map_display);
			}
		});
		
		btnMapRemind.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.navi_map_remind);
			}
		});
		
		btnVoice.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.routing_voice_display);
			}
		});
		
		btnQuickBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.navi_quick_button);
			}
		});
		
		btnvolume.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.volume_settting);
			}
		});
	}

	@Override
	protected void loadSubViews() {}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Recomputed on every entry rather than in init, so a change in voice-navigation
		// authorization shows up the next time the screen opens. The VR check overrides it:
		// authorized but IsNotShowVR true still gives GONE.
		int setVisibility = AuthManager.CheckVoiceNavi(activity) ? View.VISIBLE : View.GONE;
		
		if( VRUtils.IsNotShowVR(activity) ) {
			setVisibility = View.GONE;
		}
	
		btnQuickBtn.setVisibility(setVisibility);
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {}
    @Override
	public boolean onKeyPressed(int keyCode, KeyEvent KeyEvent){
		
		// The back key is routed through the on-screen back button's own listener, so both give
		// the same beep and return to setting_main.
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean bHandled = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// btnBack is looked up again because init only kept it as a local.
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
			CompositeButton.OnClickListener ClickListener = btnBack.getOnClickListener();
			
			if ( ClickListener != null ) {
				ClickListener.onClick(btnBack);
			}
			
			// The back key counts as handled even if the button has no listener, so it never falls
			// through to UIControl; all other keys do.
			bHandled = true;
		}
		else {
			bHandled = super.onKeyPressed(keyCode, KeyEvent);
		}
		return bHandled;
	}

}
