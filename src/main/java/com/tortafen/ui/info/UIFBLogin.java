/*
 * Runs a Facebook login screen for several callers and, once logged in, hands the Facebook ID to
 * whichever feature asked for it. The caller is stored in the static mActiveGroup through
 * setCallActive, and both the back button and the post-login dispatch branch on it. The login
 * button checks the network, then starts authorize. On success, saveLogInData fetches the profile
 * fields on a background thread, saves them through SettingsManager and posts the follow-up work
 * back to the UI thread. preFacebookLogIn runs the same network check through the shared
 * connecting screen, passing the result between its runnables in mInternetState.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class UIFBLogin extends UIControl {


    private static final String TAG = "UIFBLogin";

    private static final boolean DEBUG = DebugHelper.checkOpen();
    
    private CompositeButton mBtnBack;
    private CompositeButton mBtnLogin;
    TextView mTvFbHint;
    
    /**
     * Caller codes held in mActiveGroup; each one picks where back goes and what runs after a
     * successful login.
     */
    public static final int ACTIVE_TRIP=0;
    static final int ACTIVE_FAV_MANAGER_RECOVERY=1;
    static final int ACTIVE_FAV_MANAGER_UPLOAD=2;
    public static final int ACTIVE_FAV_EMPTY=3;
    public static final int ACTIVE_SEETING=4;
    
    static final int INTERNETNOTEXIST = 0;
    static final int INTERNETCONNECTED = 1;
    /**
     * Written by the Exec runnable and read by postExec in preFacebookLogIn, so the network result
     * passes from the check to the follow-up.
     */
    private int mInternetState = INTERNETNOTEXIST;

    /**
     * Static, so the caller code is shared across instances and stays set between visits; its
     * default of 1 equals ACTIVE_FAV_MANAGER_RECOVERY.
     */
    private static int mActiveGroup = 1;
    
    String m_FacebookId = "";
    String m_FacebookName = "";
    String m_FacebookEmail = "";

    Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    boolean bHasLogIn = false;
    
    @Override
    protected void init() {
        mTvFbHint = (TextView)view.findViewById(R.id.fb_hint);
        mBtnLogin = (CompositeButton)view.findViewById(R.id.btn_facebook_login);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviKingService.beepValneVelHome();
                // The network check comes before authorize; when offline, a message dialog with
                // only a close button appears and no login is tried.
                if (NaviKingUtils.IsNetworkConnected(activity)) {
                    onClickFacebookLogIn();
                } else {
                    Activity act = SceneManager.getActivity();
                    UIMessage msgDialog = new UIMessage(act);

                    msgDialog.setMessageTitle(act.getString(R.string.web_internet_name));
                    msgDialog.setMessageBodyText(act.getString(R.string.web_connecting_title)
                            + "\n" + act.getString(R.string.web_connecting_des)
                            , Gravity.CENTER, 0);

                    msgDialog.getPositiveBtn().setVisibility(View.INVISIBLE);
                    msgDialog.getNegativeBtn().setLabelString(act.getString(R.string.close));
                    msgDialog.show();
                }
            }
        });
        
        mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back); 

        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NaviKingService.beepValneVelHome();
                
                // Each caller code returns to its own screen; any other value falls back to
                // returnToPrevious.
                if(getCallActive()==ACTIVE_FAV_MANAGER_RECOVERY || getCallActive()==ACTIVE_FAV_MANAGER_UPLOAD){
                    SceneManager.setUIView(R.layout.info_fav_manager);
                }else if(getCallActive()==ACTIVE_FAV_EMPTY){
                	SceneManager.setUIView(R.layout.info_fav_empty);        
                }else if(getCallActive()==UIFBLogin.ACTIVE_SEETING){
                	SceneManager.setUIView(R.layout.setting_main);
                }else if(getCallActive()==UIFBLogin.ACTIVE_TRIP){
                	SceneManager.setUIView(R.layout.home);                	
                }else{
                    returnToPrevious();
                }
                
            }
        });

        CompositeButton mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
        mBtnHome.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                NaviKingService.beepValneVelHome();
                SceneManager.setUIView(R.layout.home);
            }
        });

    }
    
    @Override
    protected void loadSubViews() {
    }

    @Override
    protected void unloadSubViews() {
    }

    @Override
    protected void onEnter() {
        super.onEnter();
    }

    @Override
    protected void onExit() {
        super.onExit();
    }
    
    protected void preFacebookLogIn() {
        // The connecting screen is given three runnables: Exec tests the network, postExec acts on
        // the result, and cancel shows this login screen again.
        UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);

        Runnable Exec = new Runnable() {
            @Override
            public void run() {
                if (NaviKingUtils.IsNetworkConnected(activity)) {
                    mInternetState = INTERNETCONNECTED;
                } else {
                    mInternetState = INTERNETNOTEXIST;
                }
            }
        };

        Runnable postExec = new Runnable() {
            @Override
            public void run() {
                // Online: the connecting screen is hidden and login begins. Offline: the same
                // no-network dialog as the login button appears.
                if (mInternetState == INTERNETCONNECTED) {
                    SceneManager.hideUIView(R.layout.weblocation_internet_connecting);

                    onClickFacebookLogIn();
                } else {
                    Activity act = SceneManager.getActivity();
                    UIMessage msgDialog = new UIMessage(act);

                    msgDialog.setMessageTitle(act.getString(R.string.web_internet_name));
                    msgDialog.setMessageBodyText(act.getString(R.string.web_connecting_title)
                            + "\n" + act.getString(R.string.web_connecting_des)
                            , Gravity.CENTER, 0);

                    msgDialog.getPositiveBtn().setVisibility(View.INVISIBLE);
                    msgDialog.getNegativeBtn().setLabelString(act.getString(R.string.close));

                    msgDialog.show();
                }
            }
        };

        Runnable cancel = new Runnable() {

            @Override
            public void run() {
                SceneManager.setUIView(R.layout.info_fb_login);
            }
        };

        webConn.setRunnables(Exec, postExec, cancel);
        webConn.start();
    }
    
    private void onClickFacebookLogIn() {
        // Asks for the email and publish_stream permissions. Only onComplete acts; an error or
        // cancel leaves the button visible and the hint unchanged, so the user can tap again.
        facebook.authorize(activity,
                new String[] {"email", "publish_stream"},
                -1,
                new Facebook.DialogListener() {
                    public void onComplete(Bundle values) {

                        // The button is hidden and a loading hint shown while the profile is
                        // fetched, so the button cannot be tapped again meanwhile.
                        mBtnLogin.setVisibility(View.INVISIBLE);
                        mTvFbHint.setText(activity.getText(R.string.info_fb_login_loading));
                        
                        saveLogInData();
                    }

                    public void onFacebookError(FacebookError e) {

                    }

                    public void onError(DialogError e) {

                    }

                    public void onCancel() {

                    }
        });
    }
    
    String getFacebookId() {
        return SettingsManager.GetFBLogInId(activity);
    }
    
    /**
     * Read by the back button and by the dispatch in saveLogInData; setCallActive returns the
     * value it just stored.
     */
    public static int getCallActive(){
         return mActiveGroup;
    }

    public static int setCallActive(int callactive){
    	mActiveGroup = callactive;
        return mActiveGroup;
   }
    
    /**
     * Only a null stored ID counts as not logged in.
     */
    boolean hasLogin() {
        return getFacebookId() != null;
    }
    
    void showLogIn() {
        
    }
    
    void saveLogInData() {
        
        // The profile requests are network calls, so they run on a new thread; every view change
        // and controller call goes back through runOnUiThread.
        Thread saveThread = new Thread(new Runnable() {

            public void run() {
                // Each field is a separate request to the me endpoint, so there are three round
                // trips, and any failing one yields an empty string for its field.
                m_FacebookId    = getJsonData("id");
                m_FacebookName  = getJsonData("name");
                m_FacebookEmail = getJsonData("email");

                // An empty ID, which getJsonData returns on any failure, saves nothing and starts
                // no follow-up, and the login button is shown again for another try.
                if (m_FacebookId != null && m_FacebookId.length() > 0) {
                	
                    // The ID, name and email are stored together before any follow-up runs.
                    SettingsManager.SetFBLogInId(activity, m_FacebookId, m_FacebookName, m_FacebookEmail);
  
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                        	// A trip caller gets the ID and a server sync of its trip list; a
                        	// favourites caller gets the ID plus an upload or a recovery, chosen
                        	// by the caller code.
                        	if(UIFBLogin.getCallActive()==UIFBLogin.ACTIVE_TRIP){	
                                UITripDownload mCtrl = (UITripDownload)SceneManager.getController(R.layout.info_trip_download);
                                mCtrl.setFacebookId(m_FacebookId);
                                mCtrl.setActiveGroup(0);
                                
                                mCtrl.syncTripListXmlFromServer();
                        	}else if(getCallActive()==ACTIVE_FAV_MANAGER_UPLOAD){
                                UIFavManager mCtrl = (UIFavManager)SceneManager.getController(R.layout.info_fav_manager);
                                mCtrl.setFacebookId(m_FacebookId);
                           	 	mCtrl.uploadFavlist();
                        	 }else if(getCallActive()==ACTIVE_FAV_MANAGER_RECOVERY){
                        		 UIFavManager mCtrl = (UIFavManager)SceneManager.getController(R.layout.info_fav_manager);
                        		 mCtrl.setFacebookId(m_FacebookId);
                        		 mCtrl.recoveryFavlist();
                        	 }else if(getCallActive()==ACTIVE_FAV_EMPTY){
                        		 UIFavEmpty mCtrl = (UIFavEmpty)SceneManager.getController(R.layout.info_fav_empty);
                        		 mCtrl.setFacebookId(m_FacebookId);
                        		 
                        		 mCtrl.recoveryFavlist();
                        	 }else if(getCallActive() == ACTIVE_SEETING){
                        		 // For the settings caller the login screen is reset: the button
                        		 // and first hint come back, and a new Facebook object replaces
                        		 // the logged-in one, so the next visit starts a fresh authorize.
                        		 SceneManager.setUIView(R.layout.trip_setting_confirm);
                         		
		             			mBtnLogin.setVisibility(View.VISIBLE);				
		            			mTvFbHint.setText(activity.getText(R.string.info_fb_login_detail_00));
		            			
		            		    facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
                            }
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mBtnLogin.setVisibility(View.VISIBLE);
                            mTvFbHint.setText(activity.getText(R.string.info_fb_login_detail_00));
                        }
                    });
                }
            }
        });

        saveThread.start();
    }
    
    String getJsonData(String param) {
        Bundle params = new Bundle();

        JSONObject json;
        String userData = "";
        
        try {
            // Each call makes its own me request and parses the JSON reply; a missing field raises
            // JSONException and so also returns the empty string.
            json = Util.parseJson(facebook.request("me", params));
            userData = json.getString(param);
        } catch (FacebookError e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // An empty string comes back after any of the caught errors; other runtime exceptions
        // still reach the caller.
        return userData;
    }
    
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
        boolean bResult = false;
        
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            {
                // Back replays the back button's listener only when the button is shown and
                // enabled, but the key is consumed in every case, so the base class never sees it.
                if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {	
                    View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
                    if (ClickListener != null) {
                        ClickListener.onClick(mBtnBack);
                    }
                }
                bResult = true;
            }
            break;
        }
        
        if (!bResult) {
            bResult = super.onKeyPressed(keyCode, event);
        }
        
        return bResult;
    }
    
}
