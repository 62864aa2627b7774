/*
 * Runs the main navigation screen on top of the MapDialog map. It wires three CompositeButton
 * views from the layout, switches between navigation display (m_MapDisMode 0) and map display (1),
 * and starts or cancels guidance through the NaviManager, PathManager and TargetManager shared via
 * NaviKing. onEnter calls findViews before ConfigRSK and the panel logic, so the button and layout
 * fields are only set once the screen has been entered. OnNavi and OnCancelNavi change the
 * guidance fields on naviMgr and both finish in UpdateNaviStatus, which re-skins the middle button
 * and shows or hides the panels. postMessage turns engine message codes into scene changes, and
 * onKeyPressed sends hardware keys to the same button listeners.
 */
package com.tortafen.ui.navi;

import android.content.Intent;
import android.location.Location;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.Position;
import com.tortafen.navi.BluetoothManager;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.MyLocationManager;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.TargetManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.receiver.apkCaller;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.register.UIRegisterRemind;
import com.tortafen.ui.settings.UIWhatsNew;
import com.tortafen.ui.vr.UIVRControl;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

public class NaviMainDialog extends MapDialog{
	
	private static final String TAG = "NaviMainDialog";
	private NaviManager naviMgr;
	private PathManager pathMgr;
	private TargetManager targetMgr;
	
	private View mLayoutHeader;
	private View mLayoutFooter;
	private View mLayoutInfo;
	
	private CompositeButton mNaviBtnLSK;
	private CompositeButton mNaviBtnMSK;
	private CompositeButton mNaviBtnRSK;
	
	static int demoSpeed = 2;
	private UIMessage mMsgDialog;
	
	/**
	 * Static, so it is shared by every instance: only the first onEnter in the process tries to
	 * take a permit from MyMapView.smpResizeMap.
	 */
	private static boolean m_isFirstEnter = true; 
	
	@Override
	protected void init(){
		Log.i(TAG, "init()");
		
		super.init();

		naviMgr = NaviKing.naviManager;
		pathMgr = NaviKing.pathManager;
		targetMgr = NaviKing.targetManager;
		
		// bNaviRotate is set by rotate(). A fresh screen starts in navigation display, but a
		// rebuild after rotation keeps the mode the user had.
		if(!bNaviRotate){	// after rotate, keep previous state
			m_MapDisMode = 0;	// navi display mode
		}
	}
	
	/**
	 * Sets the right button's label, icons and click action from the current state, checked in
	 * priority order: map display mode, then an existing route, then an available destination,
	 * else back to home. For example, in navigation display with no route but a destination set,
	 * the button becomes trip plan.
	 */
	private void ConfigRSK(){
		
		// 1: map display mode
		if( m_MapDisMode == 1){
			// On the device builds DeviceHelper matches here, map display offers quit instead of a
			// return to navigation. Quitting goes through closeSystemGPSAndProcess.
			if((DeviceHelper.IsTrywinVersion(activity) && DeviceHelper.IsTrywin3DX_Device(activity))
					|| DeviceHelper.IsWifi_OBU_PND_VersionSet(activity)){
				mNaviBtnRSK.setLabelString(activity.getString(R.string.quit));
				mNaviBtnRSK.setIconNormal(R.drawable.button_leave_off);
				mNaviBtnRSK.setIconHighlite(R.drawable.button_leave_on);
				mNaviBtnRSK.setOnClickListener(new View.OnClickListener(){	
					@Override
					public void onClick(View arg0) {
						NaviKingService.beepValneVelHome();
						if(DeviceHelper.IsDCBPVersion(activity)) {
							// When IsDCBPVersion is true, the coupon dialog is cancelled before
							// the quit confirmation opens. It is shown again if the user declines.
							UIWhatsNew.cancelCouponDlg(true);
							
							final UIMessage dialog = new UIMessage(activity, 0);
							dialog.setMessageTitle(activity.getString(R.string.app_name));
							dialog.setMessageBody(activity.getString(R.string.home_quit_hint));
							
							dialog.setPositiveButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NaviKingService.beepValneVelHome();
									if(activity != null) {
										((NaviKing)activity).closeSystemGPSAndProcess(true);
									}
								}});
							dialog.setNegativeButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NaviKingService.beepValneVelHome();
									UIWhatsNew.showCouponDlg();
									dialog.dismiss();
								}});
							dialog.show();
						} else {
							if(activity != null) {
								Log.d(TAG, "mNaviBtnRSK clicked, do closeSystemGPSAndProcess()");
								((NaviKing)activity).closeSystemGPSAndProcess(true);
							}
						}
					}
				});
			}else{
				mNaviBtnRSK.setLabelString(activity.getString(R.string.navi_return_navi));
				mNaviBtnRSK.setIconNormal(R.drawable.button_back_off);
				mNaviBtnRSK.setIconHighlite(R.drawable.button_back_on);
				mNaviBtnRSK.setOnClickListener(new View.OnClickListener(){	
					@Override
					public void onClick(View arg0) {
						NaviKingService.beepValneVelHome();
						SwitchToNaviMode();
						
						// The painter may not exist yet. When it does, flagging m_nUpdatePosition
						// makes it redraw the car position after the return to navigation display.
						if(naviMgr.g_pCarNaviPaint!= null){
	   						naviMgr.g_pCarNaviPaint.m_nUpdatePosition = true;   		    
	   	    			}
					}
				});
			}
			
		}else if(pathMgr.getRoutingPathSize() > 0 ){
				
			mNaviBtnRSK.setLabelString(activity.getString(R.string.navi_view_route));
			mNaviBtnRSK.setIconNormal(R.drawable.button_info_off);
			mNaviBtnRSK.setIconHighlite(R.drawable.button_info_on);
			mNaviBtnRSK.setOnClickListener(new View.OnClickListener(){	
				@Override
				public void onClick(View arg0) {
					NaviKingService.beepValneVelHome();
					SceneManager.setUIView(R.layout.navi_routing_path_dialog);
				}
			});
			
		}else if (targetMgr.DestAvailable() ){
			mNaviBtnRSK.setLabelString(activity.getString(R.string.navi_trip_plan));
			mNaviBtnRSK.setIconNormal(R.drawable.button_trip_off);
			mNaviBtnRSK.setIconHighlite(R.drawable.button_trip_on);
			mNaviBtnRSK.setOnClickListener(new View.OnClickListener(){	
				@Override
				public void onClick(View arg0) {
					NaviKingService.beepValneVelHome();
					SceneManager.setUIView(R.layout.navi_trip_plan_dialog);
				}
			});
		}else{
			mNaviBtnRSK.setLabelString(activity.getString(R.string.navi_back_to_home));
			mNaviBtnRSK.setIconNormal(R.drawable.button_back_off);
			mNaviBtnRSK.setIconHighlite(R.drawable.button_back_on);
			mNaviBtnRSK.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View arg0) {
					NaviKingService.beepValneVelHome();
					SceneManager.setUIView(R.layout.home);					
				}
			});
		}
	}
	
	
	@Override
	protected void onEnter() {
		Log.i(TAG, "onEnter()");
		
		// The permit count is checked first, so this acquire is not expected to wait, and the
		// static flag stops later entries from taking another permit.
		if(m_isFirstEnter && MyMapView.smpResizeMap.availablePermits()>0){
			m_isFirstEnter = false;
			Log.d(TAG, "onEnter() smpResizeMap.acquireUninterruptibly()");
			MyMapView.smpResizeMap.acquireUninterruptibly();
		}

		//Stop voice recognition
		if(AuthManager.CheckVoiceNavi(activity)){
			UIVRControl.StopCNPRecog();
		}

		// Must run before anything below, because every button and layout field used in this
		// method is looked up here.
		findViews();
			
		if( m_MapDisMode == 1){
			mNaviBtnMSK.setVisibility(View.INVISIBLE);
		}else{
			mNaviBtnMSK.setVisibility(View.VISIBLE);
		}
		
		// In the state with g_NaviStatus 1, no guidance and no back status, map display is reset
		// to navigation display. The reset is skipped when this entry follows a rotation.
		if(naviMgr.g_NaviStatus == 1 
				&& naviMgr.g_NaviGuide == false
				&& naviMgr.g_NaviStatusBack == false)
			if( m_MapDisMode == 1 && bNaviRotate == false){
				m_MapDisMode = 0;
			}
		
		// Cleared after being read, so only the first entry after a rotate keeps the previous
		// mode.
		bNaviRotate = false;	// after rotate, keep previous state
		
		ConfigRSK();
		
		if(naviMgr.g_GuideMode != 0){
			m_bAutoGoMap = false;
		}
		
		setInfoMode(1);		
		
		// && binds tighter than ||, so the panels show for the idle status-1 state or for any
		// non-zero display mode. For example, status 0 with m_MapDisMode 1 still shows the header,
		// footer and info panels.
		if(naviMgr.g_NaviStatus == 1 
				&& naviMgr.g_NaviGuide == false
				&& naviMgr.g_NaviStatusBack == false
				|| m_MapDisMode != 0){
			mLayoutHeader.setVisibility(View.VISIBLE);
			mLayoutFooter.setVisibility(View.VISIBLE);
			mLayoutInfo.setVisibility(View.VISIBLE);
			m_CreateOptionBtn = true;
		}else{
			mLayoutHeader.setVisibility(View.GONE);
			mLayoutFooter.setVisibility(View.GONE);
			mLayoutInfo.setVisibility(View.GONE);
			m_CreateOptionBtn = false;
		}
		
		// This combination sends engine message 9 once. Resetting g_EmulatorMode to 0 stops the
		// next entry from sending it again.
		if(naviMgr.g_NaviStatus == 0 &&
				naviMgr.g_GuideMode == 2  &&
				naviMgr.g_EmulatorMode == 2){
			NaviEngine.SetCallMsg(9);
			naviMgr.g_EmulatorMode = 0;
			
		}

		super.onEnter();
		mMapView.setParentUIControl(R.layout.navi_main_dialog);
		
		
		// The icon also works as state. The middle button's listener in findViews compares
		// getIconNormal with the stop icon to choose between OnNavi directly and the checked start
		// path.
		if (naviMgr.g_NaviGuide || naviMgr.g_NaviStatus == 0){
			mNaviBtnMSK.setIconNormal(R.drawable.button_stop_off);
			mNaviBtnMSK.setIconHighlite(R.drawable.button_stop_on);
		}else{
			mNaviBtnMSK.setIconNormal(R.drawable.button_navi_off);
			mNaviBtnMSK.setIconHighlite(R.drawable.button_navi_on);
		}
		
		Log.i(TAG, "onEnter:UpdateScreenMode:load images");
		if(naviMgr.g_pCarNaviPaint != null)
		{
			naviMgr.g_pCarNaviPaint.UpdateScreenMode(NaviKing.getOrientation());
		}
		
		// On the matched device builds, entering with guide mode 0 starts guidance right away,
		// without a button press.
		if((DeviceHelper.IsTrywinVersion(activity) && DeviceHelper.IsTrywin3DX_Device(activity))
				|| DeviceHelper.IsWifi_OBU_PND_VersionSet(activity)){
			if (naviMgr.g_GuideMode == 0)
				OnNavi();
		}
		
		UIRegisterRemind.blockMapDeadline();
		
		// When the trial has ended, the screen is replaced by the register reminder right after
		// setup.
		if (DeviceHelper.m_isMinuteTrialEnd) {
			SceneManager.setUIView(R.layout.register_remind);
		}
	}
	
    @Override
    public void rotate(){
    	// The flag set after super.rotate() is read by the next init and onEnter calls.
    	super.rotate();
    	
    	bNaviRotate = true;
    }

	private void	findViews(){

		// Each call looks the views up again in the current layout and attaches fresh listeners,
		// so the fields always refer to the views of the latest inflation.
		mNaviBtnLSK = (CompositeButton)view.findViewById(R.id.btn_LSK);
		mNaviBtnLSK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.navi_set_dest_dialog);			
			}
		});
		
		mNaviBtnMSK = (CompositeButton)view.findViewById(R.id.btn_navi);
		mNaviBtnMSK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();

					// The stop icon means guidance is running or status is 0, so OnNavi is called
					// straight away and will offer to cancel. Any other icon takes the start path
					// below, behind the licence and GPS checks.
					if(mNaviBtnMSK.getIconNormal() == R.drawable.button_stop_off){
						OnNavi();
						view.invalidate();
					}else{
						Runnable mRunnable = new Runnable(){
							@Override
							public void run(){
								// rNavi is posted with runOnUiThread, so its view work happens on
								// the UI thread whichever thread runs mRunnable.
								Runnable rNavi = new Runnable(){
									@Override
									public void run(){
										// With external GPS on a supported SDK, Bluetooth must be
										// on. If it is off, the user is sent to the Bluetooth
										// prompt instead of starting.
										if(SettingsManager.getIsExternalGPS() && NaviKing.CheckBluetoothSDKVersion()) { 
											boolean bBTOn = BluetoothManager.CheckBTOn();
											
											
											if(bBTOn == false){
												((NaviKing)activity).showBluetoothSettingsPrompt(activity, R.layout.navi_main_dialog);
											}else{
												OnNavi();
												view.invalidate();
											}	
											
										}else{
											// The GPS prompt is skipped only when status is 0 and
											// guide mode is 2. For example, status 0 with guide
											// mode 1 and GPS off still shows the prompt.
											boolean bGpsOpen = NaviKingUtils.CheckGPSOpen(activity);
											
											//Pop up a GPS settings dialog if GPS not turned on
											if(bGpsOpen == false 
													&& (naviMgr.g_NaviStatus != 0
														|| naviMgr.g_GuideMode != 2)){
												((NaviKing)activity).showGPSSettingsPrompt(activity, R.layout.navi_main_dialog);
											}else{									   						
												OnNavi();
												view.invalidate();
											}
											
										}
									}
								};
								activity.runOnUiThread(rNavi);
							}
						};
						
						// Each licence check receives mRunnable as its argument. Builds that pass
						// CheckNavigation and neither CheckVersion test run it directly.
						if(!AuthManager.CheckNavigation()){
							AuthManager.doLiteVersionNaviCheck(activity, mRunnable);
						}else if(AuthManager.CheckVersion(2) || 
								 AuthManager.CheckVersion(13)){										
							AuthManager.doPremiumVersionNaviCheck(activity, mRunnable);
						}else{

							activity.runOnUiThread(mRunnable);
						}	
											  					
					}
					
				}
		});

		// The right button gets no listener here. ConfigRSK, OnNavi, OnCancelNavi or postMessage
		// attaches it later.
		mNaviBtnRSK = (CompositeButton)view.findViewById(R.id.btn_RSK);
		
		mLayoutHeader = view.findViewById(R.id.header_layout); 
		mLayoutFooter = view.findViewById(R.id.footer_layout);
		mLayoutInfo = view.findViewById(R.id.pin_layout);
		
	}


	@Override
	protected void onExit() {
		Log.i(TAG, "onExit()");
		
		if(naviMgr.g_NaviStatus == 0 && naviMgr.g_GuideMode == 2 ){
		}
		super.onExit();
		
		Log.i(TAG,"onExit() -Leave");
	}


	@Override
	protected void unloadSubViews() {

	}
	
	/**
	 * Runs the same final steps as the start path, OnNavi and then a redraw, without repeating the
	 * Bluetooth or GPS checks.
	 */
	public void handleGpsPromptCallback() {
		OnNavi();
		view.invalidate();
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event){
	
		if (keyCode == KeyEvent.KEYCODE_BACK){
			
			// Back only triggers the right button when that button is visible and labelled
			// back-to-home. Comparing the label is how the home action is recognised, so a visible
			// button with another label falls through to super at the end.
			View.OnClickListener ClickListener = mNaviBtnRSK .getOnClickListener();
			if (ClickListener != null && mNaviBtnRSK.isShown() && activity.getString(R.string.navi_back_to_home).equals(mNaviBtnRSK.getLabelString()) ) {
				ClickListener.onClick(mNaviBtnRSK);
				return true;
			}
			else if(!mNaviBtnRSK.isShown()){
				
				// When the right button is hidden, Back goes to the calling app if that app is
				// installed and DeviceHelper.IsChtITSVersion matches. On the other matched device
				// builds it moves the task to the background instead.
				boolean bInstalled = apkCaller.HasInstallCHTCaller(activity);
				
				if(bInstalled && DeviceHelper.IsChtITSVersion(activity)){
					apkCaller.BackToCallerActivity(activity);
					return true;
				}else if(DeviceHelper.IsTrywinVersion(activity) && DeviceHelper.IsTrywin3DX_Device(activity)){
					activity.moveTaskToBack(true);
			    	return true;
				}else if(DeviceHelper.IsWifi_OBU_PND_VersionSet(activity)){
					activity.moveTaskToBack(true);
					return true;
				}else{
					return super.onKeyPressed(keyCode,event);
				}			
				  
			}
		
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			
			// Menu opens the navigation menu only when status is 0 and a painter exists. Otherwise
			// it triggers the left button if visible; a hidden left button falls through to super.
			if(naviMgr.g_NaviStatus == 0 && naviMgr.g_pCarNaviPaint!= null){
				
				SceneManager.setUIView(R.layout.navi_menu);			
				return true;
			}else {
				View.OnClickListener ClickListener = mNaviBtnLSK .getOnClickListener();
				if (ClickListener != null && mNaviBtnLSK.isShown()) {
				    ClickListener.onClick(mNaviBtnLSK);
				    return true;
				}
			}
			
			
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){

			if(!mNaviBtnMSK.isShown()){			    
			    SceneManager.setUIView(R.layout.navi_menu);
			    return true;
			}else{
				View.OnClickListener ClickListener = mNaviBtnMSK.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mNaviBtnMSK);
					return true;
				}
			}
			
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			NaviKing.getNaviView().zoomIn();
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			NaviKing.getNaviView().zoomOut();
			
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			int nMode = SettingsManager.getDisplayMode();

			// Cycles forward through the three display modes: 0→1, 1→2, 2→0.
			nMode = (nMode+1)%3;
			SettingsManager.setDisplayMode(nMode);
			
			if(NaviKing.naviManager.g_pCarNaviPaint!= null){
				NaviKing.naviManager.g_pCarNaviPaint.UpdateDisplayMode(nMode);
			}
			
			return true;
			
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			int nMode = SettingsManager.getDisplayMode();
			
			// Adding 2 mod 3 steps backward without going negative: 0→2, 2→1, 1→0.
			nMode = (nMode+2)%3;
			SettingsManager.setDisplayMode(nMode);
			
			if(NaviKing.naviManager.g_pCarNaviPaint!= null){
				NaviKing.naviManager.g_pCarNaviPaint.UpdateDisplayMode(nMode);
			}
			
			return true;
			
		}else if( keyCode == KeyEvent.KEYCODE_ENTER && DeviceHelper.IsFreewayVersion(activity)){
			
			SceneManager.setUIView(R.layout.navi_menu);
			return true;
		}

		return super.onKeyPressed(keyCode, event);
	}
		
	/**
	 * Only statuses 0 and 1 change the UI. Any other value leaves the button and panels as they
	 * are.
	 */
	private void UpdateNaviStatus(){

		Log.i(TAG, "UpdateNaviStatus()");
		
		switch(naviMgr.g_NaviStatus ){
			case 0:
				mNaviBtnMSK.setIconNormal(R.drawable.button_stop_off);
				mNaviBtnMSK.setIconHighlite(R.drawable.button_stop_on);								
				
				//Hide the header and footer since it's in map mode
				mLayoutHeader.setVisibility(View.GONE);
				mLayoutFooter.setVisibility(View.GONE);
				mLayoutInfo.setVisibility(View.GONE);
				break;
				
			case 1:
				mNaviBtnMSK.setIconNormal(R.drawable.button_navi_off);
				mNaviBtnMSK.setIconHighlite(R.drawable.button_navi_on);
							
				mLayoutHeader.setVisibility(View.VISIBLE);
				mLayoutFooter.setVisibility(View.VISIBLE);
				mLayoutInfo.setVisibility(View.VISIBLE);		
				break;
				
			default:
				break;
		}
	}
	
	private void OnNavi() {
		Log.i(TAG, "OnNavi() ");
		
		int size = 0;
		
		switch (naviMgr.g_NaviStatus){
			case 0:
				
				// The body stays empty for guide modes other than 1 and 2.
				String msgText = "";
				
				if(naviMgr.g_GuideMode == 1)
				{				
					msgText = activity.getString(R.string.navi_disable_gps_confirm);
				}
				else if(naviMgr.g_GuideMode == 2)
				{
					msgText = activity.getString(R.string.navi_cancel_simulation);
				}
				
				// The null check stops dialogs from stacking on repeated presses. Both buttons
				// dismiss the dialog and null the field, so the next press builds a fresh one with
				// the current message.
				if(mMsgDialog==null)
				{
					mMsgDialog = new UIMessage(activity);
					mMsgDialog.setMessageTitle(activity.getString(R.string.app_name));
					mMsgDialog.setMessageBody(msgText);
					mMsgDialog.setPositiveButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							OnCancelNavi();

						    if(mMsgDialog!=null)
				            {
								mMsgDialog.dismiss(); 
				        		mMsgDialog = null;
				            }
						}});
					mMsgDialog.setNegativeButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							
							if(mMsgDialog!=null)
				            {
								mMsgDialog.dismiss(); 
				        		mMsgDialog = null;
				            }
							
						}});
					mMsgDialog.show();
				}
				
				break;
				
			case 1:
				size  = pathMgr.getRoutingPathSize();			
				// With a route, and g_NaviType 1, a position request is posted to LocationEngine
				// and the start type is set to 1. The right button then switches to viewing the
				// route.
				if(size > 0 ){
					
					if(naviMgr.g_NaviType == 1){
						Message msg = new Message();
						msg.what = LocationEngine.MSG_NAVI_GET_GPS_POSITION;
						msg.arg2 = 0;
						msg.arg1 = 0;
						LocationEngine.postMessage(msg);
						naviMgr.setStartType(1);
					}
					
					mNaviBtnRSK.setLabelString(activity.getString(R.string.navi_view_route));
					mNaviBtnRSK.setIconNormal(R.drawable.button_info_off);
					mNaviBtnRSK.setIconHighlite(R.drawable.button_info_on);
					mNaviBtnRSK.setOnClickListener(new View.OnClickListener(){	
						@Override
						public void onClick(View arg0) {
							NaviKingService.beepValneVelHome();
							SceneManager.setUIView(R.layout.navi_routing_path_dialog);
						}
					});
					
				}else{
					// Without a route, this starts free navigation: the target and engine mark
					// points are cleared, status becomes 0, free navigation and type 1 are set,
					// and the options button is hidden.
					if(NaviKing.gpsSearchDialog != null){
						NaviKing.gpsSearchDialog = null;
					}
					
					Message msg = new Message();
					msg.what = LocationEngine.MSG_NAVI_GET_GPS_POSITION;
					msg.arg2 = 0;
					msg.arg1 = 0;
					LocationEngine.postMessage(msg);
					naviMgr.setStartType(1);
					
					targetMgr.Clear();
					
					NaviEngine.ClearAllMarkPt();
					naviMgr.setNaviStatus(0);    
					naviMgr.setFreeNavi(true);
					naviMgr.setNaviType(1);
					mBtnOptions.setVisibility(View.GONE);
				}
				// Both branches end with guide mode 1 and guidance on.
				naviMgr.setGuideMode(1);  	
				
				naviMgr.setNaviGuide(true);

				// Rerouting is refused only when the start type is 5. Every other start type
				// allows it.
				if( NaviKing.naviManager != null &&  NaviKing.naviManager.g_StartType == 5) {
					NaviEngine.AllowReRoute(false);
				} else {
					NaviEngine.AllowReRoute(true);
				}
				
				// Requests this same layout again after the guidance fields have changed.
				SceneManager.setUIView(R.layout.navi_main_dialog);

				break;
				
			default:
				break;
		}
		
		UpdateNaviStatus();

		// With no GPS fix, the map is first centred on a fallback position. That is the gyro
		// location on ValneVel raw-GPS builds in gyro mode 'D', otherwise the location from
		// LocationEngine.getCurrentLocation.
		if(LocationEngine.getgpsok() == 0) {
			double lon, lat;
			if(DeviceHelper.IsValneVelRawGPSVersion(activity) && 
					MyLocationManager.m_GyroMode == 'D'){
				Log.i(TAG, "Current gps location is null, move to gyro location first.");
				Location pos = LocationEngine.getLastLoc();
				lon = pos.getLongitude();
				lat = pos.getLatitude();
			}else{
				Log.i(TAG, "Current gps location is null, move to history location first.");
				Position pos = LocationEngine.getCurrentLocation(activity);
				lon = pos.Lon;
				lat = pos.Lat;
			}
			
			// Runs only after UpdateNaviStatus, so the map is centred on the fallback point with
			// the final button and panel state already shown.
			NaviEngine.gomap(lon, lat, 201);
			
		}
		
		Log.i(TAG, "OnNavi() - Leave");
	}
	
	private void OnCancelNavi() {
	
		Log.i(TAG, "OnCancelNavi()");
		
		// The right button goes back to home, and the pin info is reset to a plain map point.
		naviMgr.setNaviStatus(1);    
		
		mNaviBtnRSK.setLabelString(activity.getString(R.string.navi_back_to_home));
		mNaviBtnRSK.setIconNormal(R.drawable.button_back_off);
		mNaviBtnRSK.setIconHighlite(R.drawable.button_back_on);
		mNaviBtnRSK.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);					
			}
		});
		
		mIconPosInfo.setImageResource(R.drawable.icon_small_pin);
		mPosInfo.setText(R.string.navi_map_point);
		
		if(naviMgr.g_NaviStatus == 1 
				&& naviMgr.g_NaviGuide == false){
			mBtnOptions.setVisibility(View.VISIBLE);
			// The options button is disabled when no point is selected (latitude and longitude
			// both 0) or the position text is empty.
			if((m_SelectedLat==0 && m_SelectedLon==0) || mPosInfo.getText().length()==0){
				mBtnOptions.setDisabled(true);
			}else{
				mBtnOptions.setDisabled(false);
			}
		}
		
		// Guide mode 1 stops routing. Guide mode 2 stops the simulation when g_NaviType is 1 and
		// opens the routing path dialog.
		if(naviMgr.g_GuideMode == 1){
			naviMgr.StopRouting(true);
		}
		else if(naviMgr.g_GuideMode == 2){
			if(naviMgr.g_NaviType == 1){
				NaviEngine.stopSimulat();
			}
			naviMgr.setGuideMode(0);	
			
			SceneManager.setUIView(R.layout.navi_routing_path_dialog);
		}
		NaviKing.endAlwaysOn();
		
		// Every branch leaves guide mode at 0 before UpdateNaviStatus refreshes the button and
		// panels.
		naviMgr.setGuideMode(0);	

		UpdateNaviStatus();
		Log.i(TAG,"OnCancelNavi() - Leave");
	}
	
	@Override
	public void postMessage(Message msg){
		// The base class handles the message first. Codes not listed below do nothing more here.
		super.postMessage(msg);

		switch(msg.what){
			case 2:				
				SceneManager.setUIView(R.layout.navi_routing_path_dialog);
				return;
				
			case 6:
				mNaviBtnRSK.setLabelString(activity.getString(R.string.navi_back_to_home));
				mNaviBtnRSK.setIconNormal(R.drawable.button_back_off);
				mNaviBtnRSK.setIconHighlite(R.drawable.button_back_on);
				mNaviBtnRSK.setOnClickListener(new View.OnClickListener(){	
					@Override
					public void onClick(View arg0) {
						NaviKingService.beepValneVelHome();
						SceneManager.setUIView(R.layout.home);
					}
				});
				return;
				
			case 7:
				SceneManager.setUIView(R.layout.navi_gpsstatus_dialog);
				return;
				
			case 8:
				SceneManager.setUIView(R.layout.navi_menu);
				return;
				
			case 9:
				if(DeviceHelper.IsTrywinVersion(activity)){
					if(DeviceHelper.IsTrywin3DX_Device(activity)){
						// On the matched device, code 9 launches an external activity. Any
						// exception from startActivity is caught and ignored, and the method
						// returns without the quick-button action.
						try{
						    Intent intent = new Intent("android.intent.action.MAIN");
						    intent.setClassName("com.softwinner.fireeye", "com.softwinner.fireeye.main.FireEye");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							activity.startActivity(intent);
						}catch (Exception e){
							
						}
						return;
					}
				}
				
				// quick button: 0 cycles the display mode, otherwise opens voice control
				if(SettingsManager.getNaviQuickbutton()==0){
					int nMode = SettingsManager.getDisplayMode();

					nMode = (nMode+1)%3;
					SettingsManager.setDisplayMode(nMode);
					
					if(naviMgr.g_pCarNaviPaint!= null){
						naviMgr.g_pCarNaviPaint.UpdateDisplayMode(nMode);
					}
				}else{
					VRUtils.CheckVREntrance(activity, 3);		
				}
				return;
				
			case 10:
				SwitchToMapMode();
				return;
				
			default:
				return;
		}

	}
	
	private void SwitchToNaviMode(){
		// Runs before ConfigRSK, so the right button is set up for the new mode. The middle button
		// reappears because map display hides it.
		setMapDisplayMode(0);
		
		//Hide the header and footer since it's in navi mode
		mLayoutHeader.setVisibility(View.GONE);
		mLayoutFooter.setVisibility(View.GONE);
		mLayoutInfo.setVisibility(View.GONE);
		mNaviBtnMSK.setVisibility(View.VISIBLE);
		
		ConfigRSK();
		mMapView.bringToFront();
		mMapView.setParentUIControl(R.layout.navi_main_dialog);
	}
	
	private void SwitchToMapMode(){
		// The options button is shown but disabled when map display starts. INVISIBLE keeps the
		// middle button's layout space, unlike GONE.
		mBtnOptions.setDisabled(true);
		mBtnOptions.setVisibility(View.VISIBLE);
		
		//Show the header and footer since it's in map mode
		mLayoutHeader.setVisibility(View.VISIBLE);
		mLayoutFooter.setVisibility(View.VISIBLE);
		mLayoutInfo.setVisibility(View.VISIBLE);
		mNaviBtnMSK.setVisibility(View.INVISIBLE);
		
		setMapDisplayMode(1);
		
		ConfigRSK();
		mMapView.bringToFront();
		mMapView.setParentUIControl(R.layout.navi_main_dialog);
	}
}
