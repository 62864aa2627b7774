/*
 * Shown when the favorites list is empty, it offers to restore favorites from a server backup tied
 * to the user's Facebook id. The recovery button passes three gates in order: an SDK level of at
 * least 8, a stored Facebook id (without one the Facebook login scene opens), and conversion of
 * that id to a token by FBToken. recoveryFavlist then sends web command 81 through the
 * internet-connecting scene and parses the Favorites string of the reply. recoveryFavDB asks for
 * confirmation before writing the entries into the favorites database.
 */
package com.tortafen.ui.info;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.tortafen.R;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.jni.FBToken;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIFavEmpty extends UIControl
{
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnFavRecovery;
	private static final String TAG = "UIFavEmpty";
	/**
	 * Written by the work step and read by the post step of recoveryFavlist; only 1 is treated as
	 * success.
	 */
	private byte mWsResult;
	private JSONArray mJsonArrayFav;
	
	private String m_FacebookId = "";
	/**
	 * Fixed true, so a found id is always replaced by its token before it is sent.
	 */
	private final boolean bEncryptFBID = true;
	
	private FavoriteDBAdapter mAdapter;
	/**
	 * Pixel text sizes for the dialogs; they stay 1 until initMsgTextSize runs at the end of init.
	 */
	private int msgBodyTitleSize=1,msgBodyTextSize=1;
	
	@Override
	protected void init()
	{
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mBtnFavRecovery = (CompositeButton)view.findViewById(R.id.btn_fav_recovery);
		
		// On devices that report the raw GPS build, the recovery tip and button are hidden, so
		// recovery cannot start from this scene.
		if(DeviceHelper.IsValneVelRawGPSVersion(activity) == true )
		{
			View txv = view.findViewById(R.id.info_fav_recovery_tip);
			txv.setVisibility(View.GONE);
			mBtnFavRecovery.setVisibility(View.GONE);
		}
		
		mAdapter = new FavoriteDBAdapter(activity);
		mBtnHome.setOnClickListener(new View.OnClickListener() { @Override
		public void onClick(View v) 
		{	NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home); }});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() { @Override
		public void onClick(View v) 
		{	NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.info_main); }});
		
		mBtnFavRecovery.setOnClickListener(new View.OnClickListener() { @Override
		public void onClick(View v) 
		{	NaviKingService.beepValneVelHome();
			Log.i(TAG, "Start to recovery favorit list");
			// Below the required SDK level only an information dialog is shown and nothing is
			// fetched.
			if(CheckAndroidVersion()==false)
			{
				final UIMessage msgDialog = new UIMessage(activity,3);
				msgDialog.setMessageTitle(activity.getString(R.string.info_fav_recovery));
				msgDialog.setMessageBody(activity.getString(R.string.android_sdk_version_trip_not_support), Gravity.CENTER);
				msgDialog.setNegativeButtonListener(new View.OnClickListener() { @Override
				public void onClick(View v){	NaviKingService.beepValneVelHome();
					msgDialog.dismiss(); }});
				msgDialog.show();
			}
			else if(isFBaccountExist()==true)
			{
				// Reached only when isFBaccountExist returned true; when no id is stored, that
				// call has already switched to the login scene.
				recoveryFavlist();
			}
			
		}
		});
		initMsgTextSize();
	}
	
	protected boolean CheckAndroidVersion()
	{
		 return Utils.GetSdkVersion() >= 8; // 2.2
	}
	/**
	 * Returns true only when a stored id exists and was turned into a token. With no id, it sets
	 * the login scene's call-active value to 3, opens that scene and returns false. A tokenizing
	 * exception is logged and also gives false, leaving m_FacebookId holding the plain id.
	 */
	protected boolean isFBaccountExist()
	{
		boolean result=false;
		
		m_FacebookId = SettingsManager.GetFBLogInId(activity);
		if (m_FacebookId == null || m_FacebookId.length() <= 0) {
			Log.i(TAG, "UIFBLogin");
			UIFBLogin controller = (UIFBLogin)SceneManager.getController(R.layout.info_fb_login);
			UIFBLogin.setCallActive(3);
			SceneManager.setUIView(R.layout.info_fb_login);
			
		} else {

			if (bEncryptFBID) {
				try {
					m_FacebookId = FBToken.stringTokenWithFBID(m_FacebookId);
					result=true;
				} catch (Exception e) {
					Log.e(TAG, "Facebook encrypt Fail! " + e);
				}
			}
			else {
				result=true;
			}
		}
		
		return result;
	}

	@Override
	protected void loadSubViews()
	{
		Log.d(TAG, "loadSubViews");
	}

	@Override
	protected void unloadSubViews()
	{
		
	}

	@Override
	protected void onEnter()
	{
		super.onEnter();
		 Log.d(TAG, "onEnter");
	}

	@Override
	protected void onExit()
	{
		super.onExit();
		 Log.d(TAG, "onExit");
	}
	
	protected void initMsgTextSize()
	{
		 Resources res = activity.getResources();
		 msgBodyTitleSize=res.getDimensionPixelSize(R.dimen.px_title_size);
		 msgBodyTextSize=res.getDimensionPixelSize(R.dimen.px_content_size);
	}
	
	/**
	 * Parses the Favorites string into mJsonArrayFav and, only when it holds entries, asks for
	 * confirmation showing the first entry's UploadTime. Confirming writes the whole array through
	 * the adapter and then offers two buttons: one opens the favorites list and the other returns
	 * here. Declining also returns here.
	 */
	private void recoveryFavDB(JSONObject JSonRecoveryFav) throws JSONException
	{
		String respJsonArraystring =JSonRecoveryFav.getString("Favorites") ;
		JSonRecoveryFav.getString("Favorites");
		
		mJsonArrayFav = new JSONArray(respJsonArraystring);
		int size = mJsonArrayFav.length();
		if(size > 0){
		final Resources res = activity.getResources();
		final UIMessage msgDialog = new UIMessage(activity,0);
		msgDialog.setMessageTitle(res.getString(R.string.info_fav_recovery_fav_title));
		String strTemp=res.getString(R.string.info_fav_recovery_fav_confirm_time)+this.mJsonArrayFav.getJSONObject(0).getString("UploadTime");
		// Drops the last three characters of the combined title-and-time text.
		strTemp=strTemp.substring(0, strTemp.length()-3);
		msgDialog.setMessageBody(strTemp, Gravity.CENTER, Color.TRANSPARENT, res.getColor(R.color.header_title_color), msgBodyTitleSize);
		msgDialog.setMessageBodyText(res.getString(R.string.info_fav_recovery_fav_tip), Gravity.CENTER, Color.TRANSPARENT, res.getColor(R.color.nDarkYellow), msgBodyTextSize);
		msgDialog.setPositiveButtonListener(new View.OnClickListener() { @Override
		public void onClick(View v){ NaviKingService.beepValneVelHome();
			msgDialog.dismiss();
			mAdapter.open();
			mAdapter.recoveryFavDB(mJsonArrayFav);
			mAdapter.close();
			
			final Resources resFinish = activity.getResources();
			final UIMessage msgDialogFinish = new UIMessage(activity,4);
			msgDialogFinish.setMessageTitle(resFinish.getString(R.string.info_fav_recovery));
			msgDialogFinish.setMessageBody(resFinish.getString(R.string.info_fav_recovery_fav_success), Gravity.CENTER, Color.TRANSPARENT, resFinish.getColor(R.color.header_title_color), msgBodyTitleSize);
			msgDialogFinish.setNegativeButtonListener(new View.OnClickListener() { @Override
			public void onClick(View v){ NaviKingService.beepValneVelHome();
				msgDialogFinish.dismiss();
				SceneManager.setUIView(R.layout.info_fav_list); }
			});
			msgDialogFinish.setPositiveButtonListener(new View.OnClickListener() { @Override
			public void onClick(View v){ NaviKingService.beepValneVelHome();
				msgDialogFinish.dismiss();
				SceneManager.setUIView(R.layout.info_fav_empty); }
			});
			msgDialogFinish.show();
		}});
		msgDialog.setNegativeButtonListener(new View.OnClickListener() { @Override
		public void onClick(View v){ NaviKingService.beepValneVelHome();
			msgDialog.dismiss(); 
			SceneManager.setUIView(R.layout.info_fav_empty); }
		});
		msgDialog.show();
		}
	}
	
	/**
	 * Stores the token form of the given id, the same form isFBaccountExist produces, for the next
	 * recoveryFavlist call.
	 */
	public void setFacebookId(String facebookId)
	{
		m_FacebookId = facebookId;
		m_FacebookId = FBToken.stringTokenWithFBID(m_FacebookId);
	}
	
	/**
	 * Hands three steps to the connecting scene. The work step sends command 81 with the current
	 * m_FacebookId and records the sync result. The post step branches on that result, and the
	 * cancel step returns here. The post step relies on mWsResult having been set by the work
	 * step.
	 */
	public void recoveryFavlist()
	{
		UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(81);	
        Runnable Exec = new Runnable()
        {
            public void run()
            {
            	cmd.setFacebookID(m_FacebookId);

            	client.setCommand(cmd);
                mWsResult = client.syncStart();
            }
        };
        
        Runnable postExec = new Runnable()
        {
            public void run()
            {
            	if (mWsResult == 1)
				{
					//download fav complete
            		int fav_size = 0;
					try 
					{
						// The first object of the reply carries the backup as a JSON string under
						// Favorites, so that string is parsed a second time.
						String respJsonArraystring = cmd.getRespJsonArray().getJSONObject(0).getString("Favorites");
						mJsonArrayFav = new JSONArray(respJsonArraystring);
						fav_size = mJsonArrayFav.length();
					}
					catch (JSONException e) 
					{
						Log.e("TAG", "Get recovery favorite response error! " + e);
					}
					
					// A parse failure leaves fav_size at 0, so a broken reply shows the same
					// no-backup message as an empty one.
					if(fav_size == 0)
					{
						Resources res = activity.getResources();
						final UIMessage msgDialog = new UIMessage(activity,4);
						msgDialog.setMessageTitle(res.getString(R.string.info_fav_recovery));
						msgDialog.setMessageBody(res.getString(R.string.info_fav_no_backup_fav_file));
						msgDialog.setNegativeButtonListener(new View.OnClickListener() { @Override
						public void onClick(View v){ NaviKingService.beepValneVelHome();	
							SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
							msgDialog.dismiss(); 
							SceneManager.setUIView(R.layout.info_fav_empty); }
						});
						msgDialog.show();
					}
					else
					{
					//download fav complete call recoveryFavDB function
					try
					{					
						//update UI and recovery
						SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
						// recoveryFavDB parses the same Favorites string again; the size check
						// above means it will find entries and show its confirmation.
						recoveryFavDB(cmd.getRespJsonArray().getJSONObject(0));	
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
				
				}
            	else	//download fav incomplete
            	{
                	// Any result other than 1 hides the connecting scene and shows a connection
                	// message; no button listener is set for it here.
                	SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
					
            		final Resources res = activity.getResources();
    				final UIMessage msgDialog = new UIMessage(activity,4);
    				msgDialog.setMessageTitle(res.getString(R.string.web_internet_name));
    				msgDialog.setMessageBody(res.getString(R.string.web_connecting_title));
    				msgDialog.setMessageBodyText(res.getString(R.string.web_connecting_des), Gravity.CENTER, Color.TRANSPARENT);
    				msgDialog.show();  
            	}
            }
        };
        Runnable cancel = new Runnable()
        {
            public void run()
            {
				// Cancel sets the login scene's call-active value to 3, as the no-id path does,
				// and then returns to this scene.
				UIFBLogin controller = (UIFBLogin)SceneManager.getController(R.layout.info_fb_login);
				UIFBLogin.setCallActive(3);
				SceneManager.setUIView(R.layout.info_fav_empty);            	
            }
        };
        
        webConn.setRunnables(Exec, postExec, cancel);
        webConn.start();
	}
}
