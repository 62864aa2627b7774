/*
 * Queries a web service for newer program, map, bus, routing and voice-control data and moves the
 * user to the matching result screen. checkNewVersion builds an exec runnable that fills the
 * static mDownloadList while holding a one-permit semaphore. In the foreground it hands exec,
 * postExec and cancel to the UIInternetConnecting screen; in the background it runs exec on its
 * own thread. Results reach the UI as messages to the static mUpdateHandler, which picks the yes
 * or no screen through parseQueryUpdateData or, for a voice-control-only check, starts the
 * download after a free-space test. A background result found while another screen is current
 * waits in mIsUpdateChecked until showVersionUpdate is called.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIVersionUpdateCheck extends UIControl
{
	/**
	 * Message codes for mUpdateHandler: postExec sends the first after a foreground check, exec
	 * sends the second after a background check that found items, and postExec sends the third
	 * after a foreground voice-control-only check.
	 */
	public static final int MSG_CHECK_NAVIKING_UPDATE = 1;
	public static final int MSG_CHECK_NAVIKING_UPDATE_BACKGROUD = 2;
	public static final int MSG_DOWNLOAD_VR_DB = 3;
	
	/**
	 * The active group records where a check started; UIVersionUpdateNo reads it to choose its
	 * back destination, and onEnter resets it to this value.
	 */
	static final int ACTIVE_GROUP_FROM_UPDATE_CHECK = 1;
	
	public static final int ACTIVE_GROUP_FROM_HOME = 0;
	public static final int ACTIVE_GROUP_FROM_NAVI_MAIN = 2;
	public static final int ACTIVE_GROUP_FROM_NAVI_MENU = 3;
	
	private static String mSwVersionName;
	private static String mDataVersionName; // "map;bus;routing"
	
	/**
	 * These are copied from checkNewVersion's arguments so that the runnables, which run later,
	 * see the options of the latest call.
	 */
	private boolean mCheckMainUpdate, mCheckVRUpdate;
	/**
	 * The list is static so the handler and the result screens share it; exec clears it at the
	 * start of every check, so items from an earlier check never mix in.
	 */
	private static ArrayList<ListItem> mDownloadList = new ArrayList<ListItem>();
	private static boolean mIsUpdateChecked = false; // Result is pending until the home screen is shown
	/**
	 * With one permit, a second check waits in exec until the first one releases it, so two checks
	 * never fill mDownloadList at once.
	 */
	private static Semaphore mSp = new Semaphore(1);
	private boolean mOnBackground; // Check on background
	/**
	 * Holds the most recent syncStart result. When both checks run, the voice-control call's
	 * result replaces the main one before postExec reads it.
	 */
	private byte mbWsResult;
	/**
	 * Static, so UIVersionUpdateNo can read it through getActiveGroup.
	 */
	private static int mActiveGroup = ACTIVE_GROUP_FROM_UPDATE_CHECK;
	private static String mWSResult = null;
	
	UIInternetConnecting mWebConn;
	
	@Override
	protected void init()
	{
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		CompositeButton btnUpdate = (CompositeButton) view.findViewById(R.id.update_btn_check);

		btnHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.setting_main);
			}
		});
		
		btnUpdate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				NaviKingService.beepValneVelHome();
				
				// A manual check always asks for the main update, and asks for the voice-control
				// one only when AuthManager.CheckVoiceNavi returns true for this activity.
				checkNewVersion(true, AuthManager.CheckVoiceNavi(activity), false); // Check main and VR version update
			}
		});
	}
	
	/**
	 * Static, so exec and showVersionUpdate can post to it; handleMessage makes the screen changes
	 * the check requests.
	 */
	private static Handler mUpdateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			UIMessage msgDialog;
			Activity act;
			Context context;
			
			switch (msg.what)
			{
				case MSG_CHECK_NAVIKING_UPDATE:
					SceneManager.setUIView(parseQueryUpdateData());
					break;
					
				case MSG_CHECK_NAVIKING_UPDATE_BACKGROUD:
					// If home is current, the result is shown at once; otherwise it is only
					// flagged, so showVersionUpdate can post it again later.
					if (SceneManager.getCurrentViewLayoutResId() == R.layout.home)
					{
						mIsUpdateChecked = false;
						SceneManager.setUIView(parseQueryUpdateData());
					}
					else
					{
						mIsUpdateChecked = true;
					}
					break;
					
				case MSG_DOWNLOAD_VR_DB:
					if(mDownloadList.size() >0)
					{
						// Whole megabytes of the first item, rounded down by integer division:
						// 52,428,800 bytes gives 50, so 150 MB of free space is needed.
						int dSize = mDownloadList.get(0).getDownloadSize()/(1024*1024);
						//檢查容量是否足夠
						if(CheckAvailSpaceEnough(dSize)){
							//下載連結
							UIUpdateDownloadProcess control = (UIUpdateDownloadProcess) SceneManager.getController(R.layout.update_download_process);
							// Only the fit case reaches the download screen; otherwise a dialog
							// names the data path and the space needed, dSize times three.
							control.setDownloadList(mDownloadList);
							SceneManager.setUIView(R.layout.update_download_process);
						}else{
							//跳容量不足對話框
							act = SceneManager.getActivity();				
							context = act;
							msgDialog = new UIMessage(context);
							msgDialog.setMessageTitle(act.getString(R.string.vr_txt_msg_available_space_not_enough_title));
							msgDialog.setMessageBody(	String.format(act.getString(R.string.version_update_check_msg_available_space_not_enough1), DataDirectoryHelper.GetDataPath())+"\n\n"+
									String.format(act.getString(R.string.version_update_check_msg_available_space_not_enough2),dSize*3));
							msgDialog.getPositiveBtn().setVisibility(View.INVISIBLE);
							msgDialog.getNegativeBtn().setLabelString(act.getString(R.string.close));
							final UIMessage msgDialog1 = msgDialog;
							msgDialog.show();
							
							// A close action is set only when VRUtils.activelayoutID holds a
							// layout; it returns to that layout and resets the id to -1.
							if(VRUtils.activelayoutID!=-1){
								msgDialog.setNegativeButtonListener(new View.OnClickListener(){
									public void onClick(View v) {
										NaviKingService.beepValneVelHome();
										SceneManager.setUIView(VRUtils.activelayoutID);
										VRUtils.activelayoutID = -1;
										msgDialog1.hide();
									}
								});
							}
						}
					}
					break;
					
				default:
					break;
			}
		}
	};
	
	/**
	 * Checks for program, data and voice control database updates.
	 */
	public void checkNewVersion(boolean checkMainUpdate, boolean checkVRUpdate, boolean onBackground)
	{
		
		mCheckMainUpdate = checkMainUpdate;
		mCheckVRUpdate = checkVRUpdate;
		mOnBackground = onBackground;
		
		// Voice-control checks are dropped when VRUtils.IsNotShowVR returns true, whatever the
		// caller asked for.
		if (VRUtils.IsNotShowVR(activity))
		{
			mCheckVRUpdate = false;
		}
		
		// Marks the check as started from home, so UIVersionUpdateNo's back button leads to the
		// home layout.
		if (onBackground)
		{
			mActiveGroup = ACTIVE_GROUP_FROM_HOME;
		}
		
		final Runnable exec = new Runnable()
		{	
			@Override
			public void run()
			{
				try 
				{
					// Taken before mDownloadList is touched and released in the finally block.
					mSp.acquire();
					mDownloadList.clear();
					mIsUpdateChecked = false;
					
					if (mCheckMainUpdate)
					{
						GeoBotWSClient client = new GeoBotWSClient();
						WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GEOBOT_UPDATE_NEW);

						// Reads the versions again on the worker thread, so the request carries
						// the versions on disk at that moment.
						getVersionString(activity);
						
						cmd.setProgramVersion(mSwVersionName);
						cmd.setDataVersion(mDataVersionName);

						client.setCommand(cmd);
						
						mbWsResult = client.syncStart();
						// Only a result of 1 is parsed; any other value adds no main items, and
						// postExec compares it with WS_FAILED.
						if (mbWsResult == 1)
						{
							JSONObject jsonObj;
							try 
							{
								JSONArray jsonArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("Table_Version");
								
								for (int i = 0; i < jsonArray.length(); i++)
								{
									jsonObj = jsonArray.getJSONObject(i);
									int size = jsonObj.getInt("Size");
									// Example: 5,000,000 bytes gives 4882 KB by integer division,
									// which is over 1024 and becomes "4.77" MB; 500,000 bytes
									// stays "488" KB.
									double dSize = size/1024;
									String strSize, strUnit, strWifi = "";
									final boolean defaultCheck = true;
									if (dSize > 1024)
									{
										dSize = dSize/1024;
										strSize = String.format("%4.2f", dSize); 										
										strUnit = "   MB";
										// Items over 100 MB get the Wi-Fi-only note appended to
										// their title.
										if (dSize > 100)
										{
											strWifi = activity.getResources().getString(R.string.version_update_check_wifi_only);
										}
									}
									else
									{
										strSize = String.format("%d", (int)dSize); 
										strUnit = "   KB";
									}
									
									ArrayList<String> urlList = new ArrayList<String>();
									
									String url = jsonObj.getString("Website");
									url = url.trim();
									urlList.add(url);
									
									// The category picks the item title: 1 program, 2 map, 4 bus,
									// 6 routing. Any other category hits continue, which also
									// skips the debug block below.
									int cate = jsonObj.getInt("Cate");

									switch (cate)
									{
										case 1: // Main Program
											mDownloadList.add(new ListItem("主程式" + strWifi, jsonObj.getString("Version").trim(), strSize, strUnit, defaultCheck, size, urlList)); 
											break;
										case 2: // Map Data
											mDownloadList.add(new ListItem("地圖資料庫" + strWifi, jsonObj.getString("Version").trim(), strSize, strUnit, defaultCheck, size, urlList)); 
											break;
										case 4: // Bus Data
											mDownloadList.add(new ListItem("公車資料庫" + strWifi, jsonObj.getString("Version").trim(), strSize, strUnit, defaultCheck, size, urlList)); 
											break;
										case 6: // Routing & Guidance Data
											mDownloadList.add(new ListItem("導航資料庫" + strWifi, jsonObj.getString("Version").trim(), strSize, strUnit, defaultCheck, size, urlList)); 
											break;
										default:
											continue;
									}
									
									// FOR FAKE TESTING
									if (DebugHelper.checkFakeDownload())
									{
										urlList.add("http://download.cds.hinet.net/?937CF9C48BFEBD3597A51F786AE6EE344579");
										mDownloadList.add(new ListItem("地圖資料庫Fake", "20120720", "640837233", "Mb", defaultCheck, 640837233, urlList));
									}
								}
				            }
							catch (JSONException e) 
				            {
				                e.printStackTrace();
				            }
						}
					}

					if (mCheckVRUpdate)
					{
						GeoBotWSClient client = new GeoBotWSClient();
						WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.VR_UPDATE);
						cmd.setVRDBVersion(VRUtils.GetAllVrEngineDataVersion(activity));

						client.setCommand(cmd);
						
						mbWsResult = client.syncStart();
						if (mbWsResult == 1)
						{
							JSONObject jsonObj;
							try 
							{
								// All rows merge into one voice-control item: their sizes are
								// summed and every Website URL goes into a single list.
								JSONArray jsonArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("Table_Version");

								int VRDBSize = 0;
								String ver = "";
								ArrayList<String> urlList = new ArrayList<String>();
								for (int i = 0; i < jsonArray.length(); i++)
								{
									jsonObj = jsonArray.getJSONObject(i);
									int size = jsonObj.getInt("Size");
									
									if (i == 0)
									{
										ver = jsonObj.getString("Version").trim();
										// Only the first row's version is used, cut down to its
										// last six characters.
										ver = ver.substring(ver.length() - 6);
									}
									
									// Construct URL
									String url = jsonObj.getString("Website").trim();
									urlList.add(url);
									VRDBSize += size;
								}	
								
								// An empty table adds no item, so a voice-control-only check with
								// nothing new leaves the list empty.
								if (jsonArray.length() > 0)
								{
									String strSize, strUnit, strWifi = "";
									// Dividing by 1024.0 keeps the fraction: rows of 3,000,000 and
									// 2,000,000 bytes give 4882.81 KB, then "4.77" MB.
									double dSize = VRDBSize/1024.0;
									final boolean defaultCheck = true;
									if (dSize > 1024)
									{
										dSize = dSize/1024;
										strSize = String.format("%4.2f", dSize); 										
										strUnit = "   MB";
										if (dSize > 100)
										{
											strWifi = activity.getResources().getString(R.string.version_update_check_wifi_only);
										}
									}
									else
									{
										strSize = String.format("%4.2f", dSize); 
										strUnit = "   KB";
									}
									mDownloadList.add(new ListItem("聲控資料庫" + strWifi, ver, strSize, strUnit, defaultCheck, VRDBSize, urlList));
								}
				            }
							catch (JSONException e) 
				            {
				                e.printStackTrace();
				            }
						}
					}
					// A background check reports only when something can be downloaded; with an
					// empty list it shows nothing.
					if (mOnBackground && mDownloadList.size() > 0)
					{
						Message msg = new Message();
						msg.what = MSG_CHECK_NAVIKING_UPDATE_BACKGROUD;

						mUpdateHandler.sendMessage(msg);
					}
				}
				catch (InterruptedException e) 
	            {
	                e.printStackTrace();
	            }
	            finally
	            {
	            	mSp.release();
	            }
			}
		};
		
		// Used only in the foreground. A failed call shows the connection error; a
		// voice-control-only check goes to the space check and download, and any other check goes
		// to the yes or no result screen.
		final Runnable postExec = 	new Runnable()
		{
			@Override
			public void run()
			{				
				// A failed web service call reports the connection failure instead of a result.
				if (mbWsResult == GeoBotWSClient.WS_FAILED)
				{
					mWebConn.showConnFailedMsg();
					return;
				}
				Message msg = new Message();
				if (!mCheckMainUpdate && mCheckVRUpdate)
				{
					msg.what = MSG_DOWNLOAD_VR_DB;
				}
				else
				{
					msg.what = MSG_CHECK_NAVIKING_UPDATE;
				}
				mUpdateHandler.sendMessage(msg);
			}
		};
		
		// Used only in the foreground: goes to the settings menu when the main update was
		// requested, otherwise returns to the previous screen.
		final Runnable cancel = 	new Runnable()
		{
			@Override
			public void run()
			{	
				if (mCheckMainUpdate)
				{
					SceneManager.setUIView(R.layout.setting_main);
				}
				else
				{
					returnToPrevious();
				}
			}
	    };
		
		// The background path runs exec alone, so postExec and cancel are not used and the result
		// arrives only as MSG_CHECK_NAVIKING_UPDATE_BACKGROUD.
		if (onBackground)
		{
			String threadName = "GeoBotUpdate";
			Thread thread = new Thread(exec, threadName);
			thread.start();
		}
		else
		{
			mWebConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
			getVersionString(activity);
			mWebConn.setRunnables(exec, postExec, cancel);
			mWebConn.start();
		}
	}
	
	private static boolean CheckAvailSpaceEnough(int mFileSize)
	{
		// Free space (MB) in the data directory must be at least three times the download size
		File root=new File(DataDirectoryHelper.GetDataPath());
		StatFs sf = new StatFs(root.getPath());
		long blockSize = sf.getBlockSize();
		long availCount= sf.getAvailableBlocks();
		// Free bytes are the available blocks times the block size, cut to whole megabytes: 20,000
		// blocks of 4096 bytes give 78 MB.
		long availSpcae = (availCount*blockSize)/(1024*1024);
		
		// The free space must be three times the download: a 30 MB download needs 90 MB, so the 78
		// MB above fails. The long factor keeps the product in long arithmetic.
		if(availSpcae>=mFileSize*3L)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static void setUpdateString(String strResult)
	{
		mWSResult = strResult;
	}
	
	/**
	 * When a background result is pending, this posts MSG_CHECK_NAVIKING_UPDATE_BACKGROUD again
	 * after 1000 ms; the handler shows it then only if home is current, and otherwise keeps it
	 * pending.
	 */
	public static void showVersionUpdate()
	{
		if (mIsUpdateChecked)
		{
			// The user has browsed other screen, set update check UI waiting to show when return to main screen
			Message msg = new Message();
			msg.what = MSG_CHECK_NAVIKING_UPDATE_BACKGROUD;
			mUpdateHandler.sendMessageDelayed(msg, 1000);
		}
	}
	
	private void getVersionString(Context context)
	{
		try 
		{			
			mSwVersionName = NaviKing.getAppVersionName(context);

			byte[] getVersion;
			String mapVersion, busVersion, routingVer;
			
		    getVersion = BusNtvEngine.GetDataBaseVersion(DataDirectoryHelper.GetNaviKingDataPath() + "BUS.BIN");
		    busVersion = "1.0.0.0";
		    if (getVersion != null)
		    {
		    	busVersion = ((int) getVersion[0]) + "." + ((int) getVersion[1]) + "." + ((int)getVersion[2]) + "." + ((int) getVersion[3]);
		    }
		    
			mapVersion = RouteNtvEngine.GetMapVersion(DataDirectoryHelper.GetNaviKingDataPath());
			// An empty map or routing version is replaced by a fixed default, so the data version
			// always has three parts.
			if (mapVersion.length() == 0)
			{
				// Use fake version
				mapVersion = "20110101";
			}

			routingVer = RouteNtvEngine.GetVersionInfoInText(DataDirectoryHelper.GetNaviKingDataPath() + "routing_rule_ver.txt");
			if (routingVer.length() == 0)
			{
				// Use fake version
				routingVer = "1.0.0.0";
			}
			
			mDataVersionName = mapVersion + ";" + busVersion.toString() + ";" + routingVer;
		} 
		catch (Exception e) 
		{
			// On an exception, any field not yet assigned keeps its earlier value.
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses the result screen: an empty list gives version_update_no; otherwise the list goes to
	 * the UIVersionUpdateYes1 controller before its layout id is returned.
	 */
	private static int parseQueryUpdateData()
	{
		int resultLayout;
		
		if (mDownloadList.size() == 0)
		{
			resultLayout = R.layout.version_update_no;
		}
		else
		{
			UIVersionUpdateYes1 control = (UIVersionUpdateYes1) SceneManager.getController(R.layout.version_update_yes1);
			control.setCheckResult(mDownloadList);
			resultLayout = R.layout.version_update_yes1;
		}
		
		return resultLayout;
	}
	
	@Override
	protected void loadSubViews() 
	{
	}

	@Override
	protected void unloadSubViews() 
	{
	}
	
	@Override
	protected void onEnter()
	{
		super.onEnter();
		
		// Entering this screen resets the group, so a check started from here sends the no-update
		// screen's back button to the settings menu.
		mActiveGroup = ACTIVE_GROUP_FROM_UPDATE_CHECK;
	}

	public static int getActiveGroup()
	{
		return mActiveGroup;
	}
	
	public static int setActiveGroup(int activeGroup)
	{
		return mActiveGroup = activeGroup;
	}
	
	@Override
	protected void onExit() 
	{
		super.onExit();
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean result;
		
		switch (keyCode)
		{
		// The back key replays btn_back's listener, which always goes to the settings menu, and is
		// reported as handled.
		case KeyEvent.KEYCODE_BACK:
			if (true)
			{
				CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				
				if (ClickListener != null)
				{
					ClickListener.onClick(btnBack);
				}
				
				result = true;
			}
			break;
		default:
			result = super.onKeyPressed(keyCode, event);
			break;
		}
		
		return (result);
	}

}
