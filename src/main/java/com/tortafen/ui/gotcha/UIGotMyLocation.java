/*
 * Lets the user obtain their own position either by confirming a point on the shared map dialog or
 * by sending a location query SMS. The result goes to one of two places, chosen by
 * needReplyMyLocToFriend. In normal mode a map point is written into my-info and the me-info
 * screen is shown. In reply mode, turned on by replyMyLocToFriend, the point is sent to the asking
 * friend, and the controller named by setTarget decides where to return. Callers should call
 * replyMyLocToFriend and setTarget before the screen is entered, since onEnter picks the title
 * from the flag. Home, Return, a sent map reply and closing the SMS notice in reply mode each
 * clear the flag.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.sms.UIFriendGotchaRequest;
import com.tortafen.widget.CompositeButton;

public class UIGotMyLocation extends UIControl{
	private CompositeButton mBtnReturn;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnMap;
	private CompositeButton mBtnSMS;
	private TextView mTitle;
	
	/**
	 * Indicate who fired the get-my-location operation
	 */
	private int target = -1;
	
	/**
	 * true: Reply my location to friend via sms
	 * false: Store my location inside myInfo
	 */
	private boolean needReplyMyLocToFriend;
	/**
	 * Set only by replyMyLocToFriend; the SMS path saves it to preferences when in reply mode.
	 */
	private String replyAddr;	// sms addr to reply to
	
	@Override
	protected void init() {
		mBtnReturn = (CompositeButton)view.findViewById(R.id.info_btn_cancel);
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnMap = (CompositeButton)view.findViewById(R.id.info_btn_me_location_map);
		mBtnSMS = (CompositeButton)view.findViewById(R.id.info_btn_me_location_sms);
		mTitle = (TextView)view.findViewById(R.id.gotcha_got_my_loc_title);
		
		mBtnReturn.setOnClickListener(onBtnReturn);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnMap.setOnClickListener(onBtnMap);
		mBtnSMS.setOnClickListener(onBtnSMS);
		
		// Starts in store-to-my-info mode; only replyMyLocToFriend switches to reply mode.
		needReplyMyLocToFriend = false;
	}

	@Override
	protected void loadSubViews() {
		
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();

		if(needReplyMyLocToFriend)
			mTitle.setText(activity.getString(R.string.sms_friend_ask_location));
		else
			mTitle.setText(activity.getString(R.string.sms_get_own_location));
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
	}

	public void setTarget(int target) {
		this.target = target;
	}
	
	/**
	 * Used to handle reverse sms location query from friend
	 * @param replyAddr sms addr to reply to
	 */
	public void replyMyLocToFriend(String replyAddr) {
		// Stays true across visits until one of the exit paths resets it.
		needReplyMyLocToFriend = true;
		this.replyAddr = replyAddr;
	}
	
	/**
	 *  On Press Map Icon to get current location by map-mode 
	 */
    private View.OnClickListener onBtnMap = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			
			// The map dialog controller is shared, so its cache, title, position and soft keys are
			// reset on each click; it opens centred on LocationEngine.currPos.
			final MapDialog mapDlg = (MapDialog)SceneManager.getController(R.layout.navi_map_dialog);
			mapDlg.clearCache();
			mapDlg.setTitle(activity.getString(R.string.sms_point_location_from_map));
			mapDlg.setPosition(LocationEngine.currPos.Lon, LocationEngine.currPos.Lat);
			
			// Make RSK --> Cancel
			mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.cancel));
			
			// LSK is OK icon
			mapDlg.mBtnLSK.setVisibility(View.VISIBLE);
			mapDlg.mBtnLSK.setIconNormal(R.drawable.button_ok_off);
			mapDlg.mBtnLSK.setIconHighlite(R.drawable.button_ok_on);
			mapDlg.mBtnLSK.setLabelString(activity.getString(R.string.confirm));
			// Redefine LSK to acknowledge user location chosen from map
			mapDlg.mBtnLSK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					
					//To update user's position
					double latNlon[] = mapDlg.getSelectedPoint();
					double lon = latNlon[0];
					double lat = latNlon[1];
					
					if(needReplyMyLocToFriend) {
						/** Reply my location to the querying friend via SMS **/
						boolean simReady = SMSSender.isSimReady(activity.getApplicationContext());
						boolean chtUser = SMSSender.isCHTUser(activity.getApplicationContext());

						if(simReady && chtUser) {
							UIFriendGotchaRequest ctrl = (UIFriendGotchaRequest)SceneManager.getController(R.layout.friend_gotcha_request);
							// A zero coordinate counts as no point chosen: with lon 121.5 and lat
							// 0 nothing is sent, the dialog goes back, and reply mode stays on.
							if(lon!=0 && lat!=0) {
								ctrl.sendMyLocation(lon, lat);
								
								// responder's UI
								UIControl dialogControl = SceneManager.getController(target);
								// A previous value of -1 sends the user home; any other value
								// becomes the back target of the reply screen.
								int retUiView = dialogControl.getPrevious();
								if(retUiView!=-1) {
									UIControl control = SceneManager.getController(R.layout.friend_request_reply);
									SceneManager.setUIView(R.layout.friend_request_reply);
									control.setPrevious(retUiView);
								}
								else
									SceneManager.setUIView(R.layout.home);
								
								needReplyMyLocToFriend = false;
							}
							else
								mapDlg.returnToPrevious();
						}
						else {
							UIMessage dlg;
							dlg = new UIMessage(activity, 4);
							dlg.setMessageTitle(activity.getString(R.string.sms_friend_ask_location));
							if(!simReady)
								dlg.setMessageBody(activity.getString(R.string.getlocation_sms_lostsim), Gravity.CENTER_VERTICAL);
							else
								dlg.setMessageBody(activity.getString(R.string.sms_not_cht_user), Gravity.CENTER_VERTICAL);
							dlg.show();
						}
					}
					else {
						/** Store my location into myInfo **/
						GotchaDataManager.getMyInfo().setLat(new Float(lat*1000000));
						GotchaDataManager.getMyInfo().setLon(new Float(lon*1000000));
						
						// Reads me-info's back target before switching and writes it back
						// afterwards, so opening it from here leaves where its back button goes
						// unchanged.
						int retUiView = SceneManager.getController(R.layout.gotcha_me_info).getPrevious();
						SceneManager.setUIView(R.layout.gotcha_me_info);
						SceneManager.getController(R.layout.gotcha_me_info).setPrevious(retUiView);
					}
				}
			});
			
			SceneManager.setUIView(R.layout.navi_map_dialog);
		}
	};
	
	/**
	 * Shows a confirmation first; only its positive button checks the SIM and sends the query.
	 */
	private View.OnClickListener onBtnSMS = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			
			Resources res = activity.getResources();
			final UIMessage msgDialogGotLocation = new UIMessage(activity, 0);
			msgDialogGotLocation.setMessageTitle(res.getString(R.string.gotcha_me_location_title));
			msgDialogGotLocation.setMessageBody(activity.getResources().getString(R.string.gotcha_me_location_sms), Gravity.CENTER);
			msgDialogGotLocation.setMessageBodyText(activity.getResources().getString(R.string.gotcha_me_location_sms_desc));
			msgDialogGotLocation.setPositiveButtonListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					boolean simReady, chtUser;
					Context ctxt = activity.getApplicationContext();
					simReady = SMSSender.isSimReady(ctxt);
					chtUser = SMSSender.isCHTUser(ctxt);
					if(simReady && chtUser)
					{
						// send location query SMS
						SMSSender smsSender = new SMSSender(ctxt);
						smsSender.sendSmsQueryMyLocation();
						
						// - SMS status -
						if(needReplyMyLocToFriend) {
							// In reply mode, records in the smsReceivedMessages preferences that
							// this query is on behalf of replyAddr; commit writes it
							// synchronously.
							SharedPreferences smsSettings = activity.getSharedPreferences("smsReceivedMessages", Context.MODE_PRIVATE);
							smsSettings.edit()
								.putBoolean("queryMyLocToFriend", true)
								.putString("friendAddrQueryingMyLoc", replyAddr)
								.commit();
						}
						
						Resources res = activity.getResources();
						final UIMessage msgDialogLocationSms = new UIMessage(activity, 4);
						msgDialogLocationSms.setMessageTitle(res.getString(R.string.sms_get_own_location));
						msgDialogLocationSms.setMessageBody(res.getString(R.string.getlocation_sms_mylocation));
						
						msgDialogLocationSms.setNegativeButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NaviKingService.beepValneVelHome();
								
								// Reply mode returns through the target's previous view, or home
								// when it has none, then clears the flag; otherwise it returns to
								// me-info keeping its back target.
								if(needReplyMyLocToFriend) {
									// responder's UI
									UIControl dialogControl = SceneManager.getController(target);
									int retUiView = dialogControl.getPrevious();
									if(retUiView!=-1) {
										SceneManager.getController(target).returnToPrevious();
									}
									else
										SceneManager.setUIView(R.layout.home);
									
									needReplyMyLocToFriend = false;
								}
								else {
									int retUiView = SceneManager.getController(R.layout.gotcha_me_info).getPrevious();
									SceneManager.setUIView(R.layout.gotcha_me_info);
									SceneManager.getController(R.layout.gotcha_me_info).setPrevious(retUiView);
								}
								
								// The outer confirmation stays open behind the notice until this
								// point, so both are dismissed together.
								msgDialogLocationSms.dismiss();
								msgDialogGotLocation.dismiss();
							}
						});
						msgDialogLocationSms.show();
					}
					else
					{
						UIMessage dlg;
						dlg = new UIMessage(activity, 4);
						dlg.setMessageTitle(ctxt.getString(R.string.sms_get_own_location));
						// A missing SIM is reported before the other SMSSender check, so only one
						// reason is shown.
						if(!simReady)
							dlg.setMessageBody(ctxt.getString(R.string.getlocation_sms_lostsim), Gravity.CENTER_VERTICAL);
						else
							dlg.setMessageBody(ctxt.getString(R.string.sms_not_cht_user), Gravity.CENTER_VERTICAL);
						dlg.show();
					}
				}
			});

			msgDialogGotLocation.show();
		}
	};
	
	/**
	 *  OnButton Home Clicked 
	 */
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);
			
			needReplyMyLocToFriend = false;
		}
	};
	
	/**
	 *  OnButton Cancel Clicked
	 */
	private View.OnClickListener onBtnReturn = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			NaviKingService.beepValneVelHome();
			returnToPrevious();	
			
			// The flag is cleared after returning, so a later visit opens in normal mode unless
			// replyMyLocToFriend is called again.
			needReplyMyLocToFriend = false;
		}
	};
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString()+".onKeyPressed(), keyCode = " + keyCode);
		
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				// Back works only when the Cancel button is shown and enabled, and runs the same
				// listener; the key is consumed either way.
				CompositeButton btnCancel = (CompositeButton)view.findViewById(R.id.info_btn_cancel);
				if( (btnCancel.isShown()) && (!btnCancel.isDisabled()) ){
					View.OnClickListener ClickListener = btnCancel.getOnClickListener();
					if(ClickListener != null)
						ClickListener.onClick(btnCancel);
				}
				return true;
			default:
				return super.onKeyPressed(keyCode, event);
		}
	}
}
