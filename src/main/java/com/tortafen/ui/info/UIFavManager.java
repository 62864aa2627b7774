/*
 * Drives the favorites management screen. It wires the home, back, backup, recovery and delete-all
 * buttons, and moves favorites between the local FavoriteDBAdapter and a web service. Backup and
 * recovery both first pass CheckAndroidVersion and then isFBaccountExist, which loads and
 * tokenizes the stored login id or switches to the login screen. Upload exports the database to
 * JSON and sends it with WebServiceCommand 80. Recovery fetches with command 81, parses the
 * "Favorites" array and writes it back only after the user confirms. Each web call goes through
 * the UIInternetConnecting controller as Exec, postExec and cancel runnables that share mWsResult
 * and the captured cmd.
 */
package com.tortafen.ui.info;

import android.content.res.Resources;
import android.graphics.Typeface;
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
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIFavManager extends UIControl 
{
	
	/**
	 * Response string that, together with a syncStart result of 1, counts as an accepted upload in
	 * uploadFavlist.
	 */
	private final String RESP_SUCCESS = "1";
	/**
	 * Constant true, so isFBaccountExist always replaces the stored id with the result of
	 * FBToken.stringTokenWithFBID before any request uses it.
	 */
	private final boolean bEncryptFBID = true;
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnFavBackup;
	private CompositeButton mBtnFavRecovery;
	private CompositeButton mBtnFavDelete;
	
	private FavoriteDBAdapter mAdapter;
	
	/**
	 * Favorites parsed from the recovery response. recoveryFavlist sets it first and recoveryFavDB
	 * parses it again from the same object. The confirm button later hands it to the adapter.
	 */
	private JSONArray mJsonArrayFav;
	
	
	/**
	 * Holds the tokenized id once isFBaccountExist or setFacebookId succeeds. The Exec runnables
	 * read it when they run, not when they are built.
	 */
	private String m_FacebookId = "";
	/**
	 * Written by each Exec runnable and read by the matching postExec runnable. Upload and
	 * recovery share it, so it only reflects the most recent call.
	 */
	private byte mWsResult;
	
	/**
	 * JSON from getUploadFavJson; uploadFavlist sends no request while it is empty.
	 */
	private String m_uploadstring = "";
	/**
	 * Upload time of the first recovered entry, which is also saved through
	 * SettingsManager.setFavUploadtime.
	 */
	private String m_uploadtime = "";
	private String m_uploadtimelocal = "";
	
	private final static String TAG = "UIFavManager";
	
	/**
	 * Returns false below SDK level 8. Both backup and recovery then show an unsupported dialog
	 * instead of going on.
	 */
	protected boolean CheckAndroidVersion()
	{
		boolean bRet = true;
		if(Utils.GetSdkVersion() < 8 )
		{
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Dialog text sizes, loaded in initMsgTextSize().
	 */
	private int msgBodyTitleSize = 1, msgBodyTextSize = 1;
	
	@Override
	protected void init() 
	{
		Log.d(TAG, "init");
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		mBtnFavBackup = (CompositeButton) view.findViewById(R.id.btn_fav_backup);	
		mBtnFavRecovery = (CompositeButton) view.findViewById(R.id.btn_fav_recovery);
		mBtnFavDelete = (CompositeButton) view.findViewById(R.id.btn_fav_delete);
		
		// On valneVel raw-GPS devices only the delete button stays visible, so backup and recovery
		// can't be started there.
		if(DeviceHelper.IsValneVelRawGPSVersion(activity))
		{
			mBtnFavBackup.setVisibility(View.GONE);
			mBtnFavRecovery.setVisibility(View.GONE);
		}
		
		// The adapter is not kept open: every use below wraps its work in open() and close().
		mAdapter = new FavoriteDBAdapter(activity);
	
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				Log.d(TAG, "mBtnHome");
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				Log.d(TAG, "mBtnBack");				 
				SceneManager.setUIView(R.layout.info_fav_list);					
			}
		});
		
		mBtnFavBackup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				Log.i(TAG, "Start to backup favorit list");
				if(CheckAndroidVersion() == false)
				{
					UIMessage msgDialog = new UIMessage(activity, 3);
					msgDialog.setMessageTitle(activity.getString(R.string.info_fav_backup));
					msgDialog.setMessageBody(activity.getString(R.string.android_sdk_version_trip_not_support), Gravity.CENTER);
					msgDialog.setNegativeButtonListener(new View.OnClickListener() {
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							msgDialog.dismiss();
						}
					});
					msgDialog.show();					
				}
				else if(isFBaccountExist(2)==true)
				{
					// Only reached when a login id exists and tokenizing it worked; otherwise
					// isFBaccountExist has already switched to the login screen with action 2.
					uploadFavlist();
				}
			}
		});
		
		mBtnFavRecovery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				Log.i(TAG, "Start to recovery favorit list");
				
				if(CheckAndroidVersion() == false)
				{
					UIMessage msgDialog = new UIMessage(activity, 3);
					msgDialog.setMessageTitle(activity.getString(R.string.info_fav_recovery));
					msgDialog.setMessageBody(activity.getString(R.string.android_sdk_version_trip_not_support), Gravity.CENTER);
					msgDialog.setNegativeButtonListener(new View.OnClickListener() {
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							msgDialog.dismiss();
						}
					});
					msgDialog.show();					
				}
				else if(isFBaccountExist(1)==true)
				{
					// Same gate as backup, but the login screen gets action 1.
					recoveryFavlist();	
				}
			}
		});
		
		// Delete stays wired on every device, including those where backup and recovery are
		// hidden.
		mBtnFavDelete.setOnClickListener(onClickDelAll);
		
		// Sizes are read only when a dialog is built, so loading them here has them ready before
		// any click.
		initMsgTextSize();
	}
	
	@Override
	protected void loadSubViews() 
	{
		Log.d(TAG, "loadSubViews");
	}

	@Override
	protected void unloadSubViews() 
	{
		Log.d(TAG, "unloadSubViews");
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
	
	/**
	 * Loads the dialog text sizes from resources.
	 */
	protected void initMsgTextSize() {
		Resources res = this.activity.getResources();
		msgBodyTitleSize = res.getDimensionPixelSize(R.dimen.px_title_size);
		msgBodyTextSize = res.getDimensionPixelSize(R.dimen.px_content_size);
	}
	
	/**
	 * Returns true only when a non-empty id is stored and tokenizing it throws nothing. A null or
	 * empty id records the given action on UIFBLogin, switches to the login screen and returns
	 * false. A tokenizing failure only logs and returns false, leaving m_FacebookId holding the
	 * raw id.
	 */
	protected boolean isFBaccountExist(int action)
	{
		boolean result = false;
		m_FacebookId = SettingsManager.GetFBLogInId(activity);
		if ((m_FacebookId != null) && (m_FacebookId.length() > 0))
		{
			if(DebugHelper.DEBUG)
				Log.d(TAG, "m_FacebookId" +m_FacebookId);
			
			try
			{
				if(bEncryptFBID == true)
					m_FacebookId = FBToken.stringTokenWithFBID(m_FacebookId);
				result = true;
			}
			catch(Exception e)
			{
				Log.e(TAG, "Facebook encrypt Fail! "+e);
			}
		}
		else //switch to Facebook login screen	
		{
			Log.i(TAG, "UIFBLogin");
			UIFBLogin controller = (UIFBLogin)SceneManager.getController(R.layout.info_fb_login);
			// Records which flow of this screen sent the user to login: 1 from recovery, 2 from
			// backup.
			UIFBLogin.setCallActive(action);
			
			SceneManager.setUIView(R.layout.info_fb_login);
		}

		return result;
	}
	
	/**
	 * Fills m_uploadstring from the database. The adapter must be open for getUploadFavJson and is
	 * closed again before returning.
	 */
	protected void updateUploadInfo()
	{
		//get json string
		m_uploadstring = "";
		mAdapter.open();
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd hh:mm:ss");  
		m_uploadtimelocal = formatter.format(new Date(System.currentTimeMillis()));
		
		
		m_uploadstring = mAdapter.getUploadFavJson();
		if(DEBUG)
		{
			Log.d(TAG, "Upload JsonFav:" +m_uploadstring);
		}		
		mAdapter.close();
	}
	
	/**
	 * Exports the favorites, then, unless the export is empty, hands three runnables to the
	 * UIInternetConnecting controller and starts it. An empty export silently does nothing.
	 */
	protected void uploadFavlist()
	{
		updateUploadInfo();
		if(m_uploadstring.equals("") == false)
		{
			UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
			
			final GeoBotWSClient client = new GeoBotWSClient();
			// cmd and client are final so the runnables can capture them; postExec reads the
			// response back from this same cmd.
			final WebServiceCommand cmd = new WebServiceCommand(80);
			//send upload string to webservice
			Runnable Exec = new Runnable() {
				public void run() {
					// Both fields are read at run time, after updateUploadInfo and
					// isFBaccountExist have set them.
					cmd.setJUploadFavstring(m_uploadstring, m_FacebookId);
					client.setCommand(cmd);
					mWsResult = client.syncStart();
				}
			};
			
			Runnable postExec = new Runnable() {
				public void run() {
					// Success needs both a transport result of 1 and a response equal to
					// RESP_SUCCESS. Any other combination falls through to the connection-error
					// dialog.
					if (mWsResult == 1 
						&& cmd.getRespString().equals(RESP_SUCCESS))
					{
						SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
						Resources res = activity.getResources();
						UIMessage msgDialog = new UIMessage(activity, 4);
						msgDialog.setMessageTitle(res.getString(R.string.info_fav_backup_fav_title));
						msgDialog.setMessageBody(res.getString(R.string.info_fav_backup_fav_success), 
								Gravity.CENTER, Typeface.NORMAL, res.getColor(R.color.header_title_color), msgBodyTitleSize);
						msgDialog.setMessageBodyText(res.getString(R.string.info_fav_backup_fav_success_tip), 
								Gravity.CENTER, Typeface.NORMAL, res.getColor(R.color.header_title_color), msgBodyTextSize);
						msgDialog.setNegativeButtonListener(new View.OnClickListener() {
							public void onClick(View v) {
								NaviKingService.beepValneVelHome();
								msgDialog.dismiss();
								SceneManager.setUIView(R.layout.info_fav_list);
							}
						});
						msgDialog.show();
					}
					else
					{
						// The connecting view is hidden in both branches before a dialog is shown.
						SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
						Resources res = activity.getResources();
						UIMessage msgDialog = new UIMessage(activity, 4);
						msgDialog.setMessageTitle(res.getString(R.string.web_internet_name));
						msgDialog.setMessageBody(res.getString(R.string.web_connecting_title));
						msgDialog.setMessageBodyText(res.getString(R.string.web_connecting_des), Gravity.CENTER, Typeface.NORMAL);
						msgDialog.show();
					}

				}
			};
		
			Runnable cancel = new Runnable() {
				public void run() {
					// Cancelling returns to this manager screen.
					SceneManager.setUIView(R.layout.info_fav_manager);
				}
			};	
		
			webConn.setRunnables(Exec, postExec, cancel);
			webConn.start();						
		}
		
	}
	
	
	/**
	 * Parses the "Favorites" string of a response object and asks for confirmation before anything
	 * is written; an empty array shows nothing. Throws JSONException when the key is missing or
	 * the array is malformed.
	 */
	private void recoveryFavDB(JSONObject JSonRecoveryFav) throws JSONException
	{
			String respJsonArraystring = JSonRecoveryFav.getString("Favorites");
			mJsonArrayFav = new JSONArray(respJsonArraystring);
			int size = mJsonArrayFav.length();
			if(size > 0)
			{
				Resources res = activity.getResources();
				
				m_uploadtime = mJsonArrayFav.getJSONObject(0).getString("UploadTime");
				String strRecoveryTip = res.getString(R.string.info_fav_recovery_fav_confirm_time) + m_uploadtime;
				// Drops the last three characters, which come from the time. Example: a tip ending
				// in "10:30:45" ends in "10:30" after the cut.
				strRecoveryTip =  strRecoveryTip.substring(0, strRecoveryTip.length()-3);
				
				m_uploadtime = mJsonArrayFav.getJSONObject(0).getString("UploadTime");
				// Saved to settings as soon as the confirmation is prepared, before the user
				// accepts.
				SettingsManager.setFavUploadtime(activity, m_uploadtime);

				UIMessage msgDialog = new UIMessage(activity, 0);
				msgDialog.setMessageTitle(res.getString(R.string.info_fav_recovery_fav_title));
				msgDialog.setMessageBody(strRecoveryTip, Gravity.CENTER, Typeface.NORMAL, res.getColor(R.color.header_title_color), msgBodyTitleSize);
				msgDialog.setMessageBodyText(res.getString(R.string.info_fav_recovery_fav_tip), Gravity.CENTER, Typeface.NORMAL, res.getColor(R.color.nDarkYellow), msgBodyTextSize);
				msgDialog.setPositiveButtonListener(new View.OnClickListener() {
					public void onClick(View v) {
						NaviKingService.beepValneVelHome();
						msgDialog.dismiss();
						// The local favorites are only changed here, after the positive button,
						// using the array parsed above.
						mAdapter.open();
						mAdapter.recoveryFavDB(mJsonArrayFav);
						mAdapter.close();
						
						Resources resFinish = activity.getResources();
						UIMessage msgDialogFinish = new UIMessage(activity, 4);
						msgDialogFinish.setMessageTitle(resFinish.getString(R.string.info_fav_recovery));
						msgDialogFinish.setMessageBody(resFinish.getString(R.string.info_fav_recovery_fav_success), Gravity.CENTER, Typeface.NORMAL, 
								resFinish.getColor(R.color.header_title_color), msgBodyTitleSize);
						// The finish dialog leads to the favorites list through the negative
						// button, or back to this manager through the positive one.
						msgDialogFinish.setNegativeButtonListener(new View.OnClickListener() {
							public void onClick(View v) {
								NaviKingService.beepValneVelHome();
								msgDialogFinish.dismiss();
								SceneManager.setUIView(R.layout.info_fav_list);
							}
						});
						msgDialogFinish.setPositiveButtonListener(new View.OnClickListener() {
							public void onClick(View v) {
								NaviKingService.beepValneVelHome();
								msgDialogFinish.dismiss();
								SceneManager.setUIView(R.layout.info_fav_manager);
							}
						});
						msgDialogFinish.show();
					}
				});
				msgDialog.show();
			}
	}
	
	/**
	 * Stores an id supplied from outside and tokenizes it unconditionally. Unlike
	 * isFBaccountExist, an exception from FBToken reaches the caller.
	 */
	public void setFacebookId(String facebookId)
	{
		m_FacebookId = facebookId;					
		m_FacebookId = FBToken.stringTokenWithFBID(m_FacebookId);
	}
	/**
	 * Requests the backup with command 81 and the current m_FacebookId, which isFBaccountExist or
	 * setFacebookId must have set beforehand.
	 */
	public void recoveryFavlist()
	{
		UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
		
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(81);
		//request the backed-up favorites from webservice
		Runnable Exec = new Runnable() {
			public void run() {
				cmd.setFacebookID(m_FacebookId);
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}
		};
		
		Runnable postExec = new Runnable() {
			public void run() {
				if (mWsResult == 1)
				{
					int fav_size = 0;
					try 
				    {
						// The response is read as an array whose first object holds the favorites
						// as a JSON string. Any parse error leaves fav_size at 0, so it is
						// reported as "no backup".
						String respJsonArraystring = cmd.getRespJsonArray().getJSONObject(0).getString("Favorites");
						
						mJsonArrayFav = new JSONArray(respJsonArraystring);
						fav_size = mJsonArrayFav.length();
					}
					catch (JSONException e)
					{		
						Log.e("TAG",
								"Get recovery favorite response error! " + e);
					}
		
					if(fav_size == 0)
					{
						Resources res = activity.getResources();
						UIMessage msgDialog = new UIMessage(activity, 4);
						msgDialog.setMessageTitle(res.getString(R.string.info_fav_recovery));
						msgDialog.setMessageBody(res.getString(R.string.info_fav_no_backup_fav_file), Gravity.CENTER);
						msgDialog.setNegativeButtonListener(new View.OnClickListener() {
							public void onClick(View v) {
								NaviKingService.beepValneVelHome();
								// In this branch the connecting view is hidden only when the
								// dialog is dismissed.
								SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
								msgDialog.dismiss();
								SceneManager.setUIView(R.layout.info_fav_manager);
							}
						});
						msgDialog.show();
					}
					else
					{
						try
						{
							SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
							// recoveryFavDB parses the same first object again and shows the
							// confirmation dialog.
							recoveryFavDB(cmd.getRespJsonArray().getJSONObject(0));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
				else
				{
					SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
					Resources res = activity.getResources();
					UIMessage msgDialog = new UIMessage(activity, 4);
					msgDialog.setMessageTitle(res.getString(R.string.web_internet_name));
					msgDialog.setMessageBody(res.getString(R.string.web_connecting_title));
					msgDialog.setMessageBodyText(res.getString(R.string.web_connecting_des), Gravity.CENTER, Typeface.NORMAL);
					msgDialog.show();
				}
			}
		};
	
		Runnable cancel = new Runnable() {
			public void run() {				
				SceneManager.setUIView(R.layout.info_fav_manager);				
			}
		};	
	
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}
	
	/**
	 * Asks for confirmation, then removes all favorites and shows the empty list screen.
	 */
	private View.OnClickListener onClickDelAll =
		new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			NaviKingService.beepValneVelHome();
			Log.d(TAG, "onClickDelAll");
			Resources res = activity.getResources();
			final UIMessage dialog = new UIMessage(activity, 0);
			dialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));
			dialog.setMessageBody(activity.getString(R.string.share_delete_all), Gravity.CENTER, Typeface.NORMAL, 
				res.getColor(R.color.header_title_color), msgBodyTitleSize);
			dialog.setPositiveButtonListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v)
				{
					NaviKingService.beepValneVelHome();
		
					// open() returns the adapter, so the removal chains onto it; the adapter is
					// closed before the dialog goes away.
					mAdapter.open().removeAllEntries();
					mAdapter.close();
					dialog.dismiss();
					
					UIFBLogin controller = (UIFBLogin)SceneManager.getController(R.layout.info_fb_login);
					// Records action 3 on the login screen, matching how the backup and recovery
					// flows record theirs.
					UIFBLogin.setCallActive(3);
					
					SceneManager.showUIView(R.layout.info_fav_empty);
				}
			});
			dialog.show();
		}
	};
}
