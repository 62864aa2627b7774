/*
 * Shows the logged-in Facebook account and lets the user log out. onEnter calls update, which
 * reads the stored login id. A non-empty id selects the logout group, fills in name and email and
 * shows the account panel; an empty or null id selects the done group and shows the two
 * logout-done texts. The logout button clears the stored login and, on SDK 8 or higher, opens the
 * login screen; on older SDKs it shows an unsupported-version message.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.info.UIFBLogin;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

public class UITripSettingConfirm extends UIControl {

	private static final String TAG 	= "UITripSettingConfirm";
	private static final boolean DEBUG 	= DebugHelper.checkOpen();

	/**
	 * Static and shared by all instances; update overwrites it on each entry.
	 */
	private static int mActiveGroup = 0;
	
	private static final int ACTIVE_GROUP_LOGOUT = 0;
	private static final int ACTIVE_GROUP_LOGOUT_DONE = 1;
	
	private String mFacebookId;
	private String mFacebookName;
	private String mFacebookEmail;
	
	private CompositeButton btnHome;
	private CompositeButton btnBack;
	private CompositeButton btnLogout;
	
	private LinearLayout llSetLogout;
	
	private TextView tvUserName;
    private TextView tvUserEmail;
    private TextView tvLogoutDone_1;
    private TextView tvLogoutDone_2;
	
	@Override
	protected void init()
	{
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnLogout = (CompositeButton) view.findViewById(R.id.btn_trip_setting_logout);
		llSetLogout = (LinearLayout)view.findViewById(R.id.trip_setting_info);
		tvUserEmail = (TextView)view.findViewById(R.id.trip_setting_useremail);
        tvUserName = (TextView)view.findViewById(R.id.trip_setting_username);
        tvLogoutDone_1 = (TextView)view.findViewById(R.id.trip_setting_logout_done_1);
        tvLogoutDone_2 = (TextView)view.findViewById(R.id.trip_setting_logout_done_2);
		
		btnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				fbLogOut();
			}
		});
		
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.setting_main);
			}
		});
	}
	
	public static int getActiveGroup(){
		return mActiveGroup;
	}
	
	/**
	 * Read fresh from settings on every update rather than cached.
	 */
	String getFacebookId() {
		return SettingsManager.GetFBLogInId(activity);
	}
	
	/**
	 * Returns the value just stored.
	 */
	public static int setActiveGroup(int activeGroup){
		return mActiveGroup=activeGroup;
	}
	
	private void update(){
		mFacebookId = getFacebookId();
		// Both null and "" count as logged out.
		if(mFacebookId==null || mFacebookId.length() == 0){
			setActiveGroup(ACTIVE_GROUP_LOGOUT_DONE);	
		}else{
			
			setActiveGroup(ACTIVE_GROUP_LOGOUT);
			mFacebookName = SettingsManager.GetFBLogInName(activity);
			mFacebookEmail = SettingsManager.GetFBLogInEmail(activity);
			tvUserName.setText(mFacebookName);
			tvUserEmail.setText(mFacebookEmail);
		}

		// Only the two known groups are handled. Any other value set through setActiveGroup leaves
		// the visibilities as they were.
		switch (getActiveGroup()){

		case ACTIVE_GROUP_LOGOUT:
            llSetLogout.setVisibility(View.VISIBLE);
            tvLogoutDone_1.setVisibility(View.GONE);
            tvLogoutDone_2.setVisibility(View.GONE);
            break;
 
       case ACTIVE_GROUP_LOGOUT_DONE:
            llSetLogout.setVisibility(View.GONE);
            tvLogoutDone_1.setVisibility(View.VISIBLE);
            tvLogoutDone_2.setVisibility(View.VISIBLE);
            break;
		}
	}
	
	private void fbLogOut(){

		// mFacebookId is filled only by update, so logout acts only after onEnter found a stored
		// id. Taps after it has been cleared do nothing.
		if(mFacebookId != null && mFacebookId.length() > 0)
		{
			mFacebookId = "";
			mFacebookName = "";
			mFacebookEmail = "";
			
			// Stores empty strings for id, name and email, which update then treats as logged out.
			SettingsManager.SetFBLogInId(activity, mFacebookId, mFacebookName, mFacebookEmail);
			if( Utils.GetSdkVersion() >= 8) {
				// set fb_login_active menu
				UIFBLogin.setCallActive(4);
				// On SDK 8 or higher, the login screen is entered after setCallActive(4).
				SceneManager.setUIView(R.layout.info_fb_login);
			}else{
				// This path does not call update, so the screen keeps its account panel until it
				// is entered again.
				final UIMessage msgDialog = new UIMessage(activity, 3);
				
				msgDialog.setMessageTitle(activity.getString(R.string.setting_trip_name));
				msgDialog.setMessageBody(activity.getString(R.string.android_sdk_version_trip_not_support), Gravity.CENTER);
				
				msgDialog.setNegativeButtonListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// NOTE: Add Beep for E-Lead ...
						NaviKingService.beepValneVelHome();
						msgDialog.dismiss();
						
					}
				});
				
				msgDialog.show();
			}
		}
	}
	
	@Override
    protected void loadSubViews(){
    	
    }
    
    @Override
    protected void onEnter(){
    	super.onEnter(); 
    	update();
    }
    
    @Override
    protected void onExit(){
    	super.onExit();
    }
    
    @Override
    protected void unloadSubViews(){
    	
    }
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event)
    {
        boolean 					isResult   		= true;
    	Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
    	
        switch (keyCode)
        {
    		case KeyEvent.KEYCODE_BACK:
            {
		        // The back key replays the back button's listener.
		        CompositeButton 			btnBack 			= (CompositeButton) view.findViewById(R.id.btn_back);
				OnClickListener 			ClickListener 		= btnBack.getOnClickListener();
				
				if(ClickListener != null)
				{
					ClickListener.onClick(btnBack);
				}
            }
            break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
			{
		        // The center key looks up a confirm button by id and runs its listener when one is
		        // set.
		        CompositeButton 			btnConfirm 			= (CompositeButton) view.findViewById(R.id.btn_confirm);
				OnClickListener 			ClickListener 		= btnConfirm.getOnClickListener();
				
				if(ClickListener != null)
				{
					ClickListener.onClick(btnConfirm);
				}
			}
			break;
            default :
            {
            	isResult = super.onKeyPressed(keyCode, event);
            }
            break;
        } // end switch
    	
        return isResult;
    }
}
